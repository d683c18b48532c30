/*
 * Two-wheel medicine picker that adds itself to an activity. setDrugType loads the medicines for a
 * drug type into the first wheel, then shows the view. When the first wheel stops scrolling, the
 * second wheel is filled from the DAO with every visible medicine that shares the selected tag
 * name. OK hands the listener either a new "other" Medicine built from the typed name, or the
 * second wheel's selection, and then removes the view. setDrugType must run after afterViews, and
 * it also sets mActivity, which addViews and removeViews use.
 */
package com.alnedex.py.record.drug.wheel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.wheel.OnWheelScrollListener;
import com.alnedex.common.widget.wheel.WheelView;
import com.alnedex.common.widget.wheel.adapter.AbstractWheelTextAdapter;
import com.alnedex.common.widget.wheel.adapter.ArrayWheelAdapter;
import com.alnedex.common.widget.wheel.bean.WheelEntity;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.MedicineDao;
import com.alnedex.pd.db.entity.MedicineType;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class DrugChooseWheelView extends LinearLayout implements OnWheelScrollListener, View.OnClickListener {

	@ViewById
	WheelView mWheelView1, mWheelView2;
	@ViewById
	EditText mEditDrugName;

	private AbstractWheelTextAdapter mAdapter1, mAdapter2;
	private OnOKClickListener mListener;
	private List<Medicine> mDrugs;
	/**
	 * This is the previous choice, used to preselect both wheels by label.
	 */
	private Medicine mHistoryChooseDrug;
	private Activity mActivity;
	PYApplication mApplication;
	MedicineDao mDrugDao;

	/**
	 * Each drug type sets this category, and onClick passes it to setOther when the user types a
	 * name.
	 */
	private int mCategory;
	/**
	 * The first onScrollingFinished after setDrugType only sets this flag, so a name filled in by
	 * setDrugType survives. Later scrolls clear the typed name.
	 */
	private boolean mFlag = false;

	public DrugChooseWheelView(Context context) {
		super(context);
	}

	public DrugChooseWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@AfterInject
	void inject() {
		// This inflates the layout in @AfterInject, which runs from the subclass constructor
		// before the views are bound.
		CommonUtility.UIUtility.inflate(R.layout.view_drug_choose, this);
	}

	@AfterViews
	void afterViews() {
		mApplication = (PYApplication) getContext().getApplicationContext();
		mAdapter1 = new ArrayWheelAdapter(getContext());
		mAdapter2 = new ArrayWheelAdapter(getContext());
		mWheelView1.setViewAdapter(mAdapter1);
		mWheelView2.setViewAdapter(mAdapter2);
		// Only the first wheel has a scroll listener, so scrolling the second wheel changes
		// nothing else.
		mWheelView1.addScrollingListener(this);
		mDrugDao = mApplication.getDaoSession().getMedicineDao();
		findViewById(R.id.effectBtn_ok).setOnClickListener(this);
		findViewById(R.id.effectBtn_cancel).setOnClickListener(this);
	}

	public void setDrugType(Activity activity, DrugTypeEnum drugTypeEnum, Medicine chooseDrug) {
		mFlag = false;
		mEditDrugName.setText(null);
		// The name box is filled only for an "other" drug whose name is not the "其它" placeholder.
		if (!CommonUtility.Utility.isNull(chooseDrug) && chooseDrug.isOther() && !chooseDrug.getName().equals("其它")) {
			mEditDrugName.setText(chooseDrug.getTagName());
		}

		mActivity = activity;
		mHistoryChooseDrug = chooseDrug;
		switch (drugTypeEnum) {
			case JIANGTANG:
				mDrugs = Medicine.getMedicinesByCategories(activity,
						MedicineType.getCategoryIdsForSql(MedicineType.getHypoglycemicMedicineTypeList(activity)));
				mCategory = 1;
				break;

			case JIANGYA:
				mDrugs = Medicine.getMedicinesByCategories(activity,
						MedicineType.getCategoryIdsForSql(MedicineType.getStepDownMedicineTypeList(activity)));
				mCategory = 2;
				break;

			case JIANGZHI:
				mDrugs = Medicine.getMedicinesByCategories(activity,
						MedicineType.getCategoryIdsForSql(MedicineType.getLipidMedicineTypeList(activity)));
				mCategory = 5;
				break;

			case INSULIN:
				mDrugs = Medicine.getMedicinesByCategories(activity,
						MedicineType.getCategoryIdsForSql(MedicineType.getInsulinMedicineTypeList(activity)));
				mCategory = 16;
				break;
			case OTHER:
				mDrugs = Medicine.getMedicinesByCategories(activity,
						MedicineType.getCategoryIdsForSql(MedicineType.getOtherMedicineTypeList(activity)));
				mCategory = 999;
				break;
			default:
				break;
		}

		List<WheelEntity> wheelEntities = new ArrayList<>();
		for (int i = 0; i < mDrugs.size(); i++) {
			Medicine drug = mDrugs.get(i);
			// Medicines with an empty tag name are skipped, so the positions in adapter1 do not
			// line up with the positions in mDrugs.
			if (TextUtils.isEmpty(drug.getTagName()))
				continue;

			WheelEntity wheelEntity = new WheelEntity(null, drug.getTagName(), drug);
			wheelEntities.add(wheelEntity);
		}

		mAdapter1.updateItems(wheelEntities.toArray(new WheelEntity[] {}));

		// mHistoryChooseDrug has just been set to chooseDrug, so the first wheel is positioned on
		// that drug's tag name whenever one was passed.
		if (!CommonUtility.Utility.isNull(mHistoryChooseDrug) && mHistoryChooseDrug.getId().equals(chooseDrug.getId())) {
			mWheelView1.setCurrentItemStr(mHistoryChooseDrug.getTagName());
		} else {
			mWheelView1.setCurrentItem(0);
		}

		// The view is removed before it is added, so a view that is already showing is not added
		// twice. The direct call then fills the second wheel for the current first-wheel item.
		removeViews();
		addViews();
		onScrollingFinished(mWheelView1);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.effectBtn_ok) {
			if (!CommonUtility.Utility.isNull(mListener) && !CommonUtility.Utility.isNull(mAdapter2)) {
				String drugName = CommonUtility.UIUtility.getText(mEditDrugName);
				Medicine drug;
				// A typed name takes priority over the wheel selection.
				if (!CommonUtility.Utility.isNull(drugName)) {
					drug = new Medicine();
					drug.setOther(drugName, mCategory);
				} else {
					WheelEntity wheelEntity = mAdapter2.getItemEntity(mWheelView2.getCurrentItem());
					drug = (Medicine) wheelEntity.getObject();
				}
				mListener.onChoose(drug);
			}
			// The view closes after OK even when no listener or adapter exists.
			removeViews();
		} else if (id == R.id.effectBtn_cancel) {
			removeViews();
		}
	}

	private void addViews() {
		CommonUtility.UIUtility.addView(mActivity, this, R.anim.push_bottom_in);
	}

	public void removeViews() {
		CommonUtility.UIUtility.removeView(mActivity, this);
	}

	public interface OnOKClickListener {
		public void onChoose(Medicine medicine);
	}

	public void setOnOKClickListener(OnOKClickListener onOKClickListener) {
		this.mListener = onOKClickListener;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {

	}

	/** 滚动结束后绑定第二滚轮数据 */
	@Override
	public void onScrollingFinished(WheelView wheel) {
		if (mFlag) {
			mEditDrugName.setText("");
		} else {
			mFlag = true;
		}

		// An empty first wheel clears the second wheel and stops there.
		if (mAdapter1.getItemsCount() == 0) {
			mAdapter2.updateItems(new WheelEntity[] {});
			return;
		}
		Medicine drug = (Medicine) mAdapter1.getItemEntity(wheel.getCurrentItem()).getObject();
		// The second wheel lists every medicine with the same tag name and IsView equal to 1,
		// labelled as name(strength).
		List<Medicine> drugs = mDrugDao.queryBuilder().where(MedicineDao.Properties.TagName.eq(drug.getTagName()),
				MedicineDao.Properties.IsView.eq(1)).list();
		WheelEntity[] wheelEntities = new WheelEntity[drugs.size()];
		for (int i = 0; i < drugs.size(); i++) {
			Medicine myDrug = drugs.get(i);
			WheelEntity wheelEntity = new WheelEntity(null,
					CommonUtility.formatString(myDrug.getName(), "(", myDrug.getShortStrength(), ")"), myDrug);
			wheelEntities[i] = wheelEntity;
		}
		mAdapter2.updateItems(wheelEntities);

		if (!CommonUtility.Utility.isNull(mHistoryChooseDrug)
				&& mHistoryChooseDrug.getTagName().equals(drug.getTagName())) {
			// The previous choice is matched by building the same name(strength) label used for
			// the items.
			mWheelView2.setCurrentItemStr(CommonUtility.formatString(mHistoryChooseDrug.getName(), "(",
					mHistoryChooseDrug.getShortStrength(), ")"));
		} else {
			mWheelView2.setCurrentItem(0);
		}
	}
}
