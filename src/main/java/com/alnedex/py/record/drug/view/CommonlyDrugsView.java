/*
 * Shows medicines as tappable cells in a flow layout, and each cell keeps its Medicine as a tag
 * under R.id.tag_obj. A tap posts an EventTypeDrug with that Medicine on the default EventBus,
 * then calls the optional callback. A long press asks for confirmation, then removes the cell and
 * deletes the matching CommonlyUseDrug row by id. setData only appends cells and never clears the
 * earlier ones.
 */
package com.alnedex.py.record.drug.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.FlowLayout;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.CommonlyUseDrugDao;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.drug.event.EventTypeDrug;
import com.alnedex.py.R;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.EViewGroup;

/**
 * 常用药
 */
@EViewGroup
public class CommonlyDrugsView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

	FlowLayout mContainerLayout;
	TextView mUseDrug;
	PDApplication mApplication;
	public ICommonlyUseDrugCallBack mCallBack;
	private int mNextCellId;

	public CommonlyDrugsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CommonlyDrugsView(Context context) {
		super(context);
		init();
	}

	/** 初始化控件 */
	void init() {
		// The application is cast to PDApplication so that onLongClick can reach the DAO session.
		mApplication = (PDApplication) getContext().getApplicationContext();
		CommonUtility.UIUtility.inflate(R.layout.view_commonly_use_drug, this);
		mContainerLayout = (FlowLayout) findViewById(R.id.container_flow_layout);
		mUseDrug = (TextView) findViewById(R.id.use_drug);
		mUseDrug.setVisibility(View.GONE);
	}

	public void setCallBack(ICommonlyUseDrugCallBack callBack) {
		this.mCallBack = callBack;
	}

	/**
	 * 显示数据
	 * 
	 * @param mList
	 */
	public void setData(List<Medicine> mList) {
		// A null or empty list returns early and leaves any existing cells in place.
		if (null == mList || mList.isEmpty())
			return;
		int i = 0;
		for (Medicine drug : mList) {
			ViewGroup cellView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_commonly_use_drug_cell_view,
					null);
			TextView cellTextView = (TextView) cellView.getChildAt(0);

			// This renames the Medicine object that was passed in, so the cell tag and any posted
			// event carry the name "其它" and an empty unit.
			if ("999".equals(drug.getId())) {
				drug.setName("其它");
				drug.setUnit("");
			}
			String shortStrength = "";
			if (!CommonUtility.Utility.isNull(drug.getShortStrength())) {
				// Each optional part adds its own two-space prefix and is left out when null. For
				// example, dose "2" with unit "片" gives "  2片".
				shortStrength += "  " + drug.getShortStrength();
			}
			String drugDose = "";
			if (!CommonUtility.Utility.isNull(drug.getDrugDose())) {
				drugDose += "  " + drug.getDrugDose() + drug.getUnit();
			}
			cellTextView.setText(CommonUtility.formatString(drug.getName(), shortStrength, drugDose));
			// Cell ids start at 0 and keep counting across setData calls. deleteCellById finds
			// cells by these ids, so each cell has its own id.
			cellView.setId(mNextCellId++);
			// onClick and onLongClick read this tag back to find the cell's Medicine.
			cellView.setTag(R.id.tag_obj, drug);
			cellView.setOnClickListener(this);
			cellView.setOnLongClickListener(this);
			mContainerLayout.addView(cellView);
			i++;
		}
	}

	/** 按id删除cell */
	public void deleteCellById(int id) {
		// The search covers only the flow layout, and an id with no matching view is ignored.
		View cellView = mContainerLayout.findViewById(id);
		if (null != cellView) {
			mContainerLayout.removeView(cellView);
		}
	}

	@Override
	public boolean onLongClick(final View view) {
		// The long press returns true at once, so the cell is consumed. Removal and the database
		// delete happen only when the dialog's listener fires.
		final DialogExt dialog = CommonUtility.DialogUtility.confirm(getContext(), "确定要删除吗?");
		dialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view1) {
				Medicine drug = (Medicine) view.getTag(R.id.tag_obj);
				deleteCellById(view.getId());

				// The row is deleted with raw SQL through the DAO's database, and the Medicine id
				// is bound as the parameter.
				CommonlyUseDrugDao commonlyUseDrugDao = mApplication.getDaoSession().getCommonlyUseDrugDao();
				SQLiteDatabase sqLiteDatabase = commonlyUseDrugDao.getDatabase();
				String where = " where id = ?";
				/** 此处把表名写错就完蛋了 */
				sqLiteDatabase.execSQL("delete from CommonlyUseDrug" + where, new Object[] { drug.getId() });
				// The dialog is dismissed only after the cell and the row are both gone.
				dialog.dismiss();
			}
		});
		return true;
	}

	@Override
	public void onClick(View view) {
		Object tag = view.getTag(R.id.tag_obj);
		// A tag that is null or not a Medicine posts no event.
		if (null != tag && tag instanceof Medicine) {
			Medicine drug = (Medicine) tag;
			EventTypeDrug eventTypeDrug = new EventTypeDrug();
			eventTypeDrug.setObject(drug);
			EventBus.getDefault().post(eventTypeDrug);
		}
		// The callback still runs when the tag is not a Medicine.
		if (null != mCallBack) {
			mCallBack.onCellTextViewClick(view);
		}
	}

	/** 需要使用常用用药的时候实现此回调接口，实现需要做的事情 */
	public interface ICommonlyUseDrugCallBack {
		public void onCellTextViewClick(View parent);

		public void onCellTextViewLongClick(View view);
	}
}
