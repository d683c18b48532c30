/*
 * Shows a province list that slides up, lets the user pick an entry, passes the chosen name to the
 * registered listeners, and then hides itself. AndroidAnnotations binds the views, and initData
 * then builds the adapter and the item click handler. updateList must come after binding, because
 * mAdapter is null until then. The picked row's data is read from the SpecialityAndCity object
 * stored in the row's tag, and the last chosen name is kept for getCurrentChooseProvince.
 */
package com.evdetec.patient.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.ProvinceDao;
import com.alnedex.pd.patient.adapter.LocationDataAdapter;
import com.alnedex.pd.patient.entity.SpecialityAndCity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_doctor_filter)
public class DoctorFilterView extends LinearLayout
{
	@App
	WApplication mApplication;
	@ViewById(R.id.list_doctor_filter)
	ListView mListDoctorFilter;

	ArrayList mProvinceList = new ArrayList();
	ProvinceDao mProvinceDao;
	private LocationDataAdapter mAdapter;

	private String mCurrentChooseProvince;
	Context mContext;
	private List<OnProvinceSelectedListener> mListeners = new ArrayList<OnProvinceSelectedListener>();

	public DoctorFilterView(Context context, ArrayList<SpecialityAndCity> specialityList)
	{
		super(context);
	}

	public DoctorFilterView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@AfterViews
	void initData()
	{
		mContext = getContext();
		// The DAO comes from the application's database session, so mApplication must be injected
		// before this method runs.
		mProvinceDao = mApplication.getDaoSession().getProvinceDao();
		mProvinceList = (ArrayList) mProvinceDao.loadAll();
		// The adapter starts with no data; rows appear only after updateList hands it a list.
		mAdapter = new LocationDataAdapter(mContext);
		mListDoctorFilter.setAdapter(mAdapter);
		mListDoctorFilter.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The row's object is read from its R.id.tag_obj tag rather than looked up by
				// position, so a row without that tag is ignored by the null check below.
				SpecialityAndCity specialityAndCity = (SpecialityAndCity) view.getTag(R.id.tag_obj);
				if (CommonUtility.Utility.isNull(specialityAndCity)) return;
				for (OnProvinceSelectedListener listener : mListeners)
				{
					// The name is stored only inside the loop. With no listeners registered,
					// mCurrentChooseProvince keeps its old value, but the view still hides.
					mCurrentChooseProvince = specialityAndCity.name;
					listener.onProvinceSelected(specialityAndCity.name);
				}
				dismiss();
			}
		});
	}

	public void updateList(ArrayList listData)
	{
		mAdapter.updateData(listData);
	}

	/**
	 * Tapping the ll_other area hides the list without choosing anything and without calling any
	 * listener.
	 */
	@Click(R.id.ll_other)
	public void onClick(View view)
	{
		dismiss();
	}

	/**
	 * Listeners are only ever added. Registering the same listener twice makes it run twice for
	 * each selection.
	 */
	public void setOnProvinceSelectedListener(OnProvinceSelectedListener listener)
	{
		mListeners.add(listener);
	}

	public void show()
	{
		// Shows the view with the push_up_in animation; dismiss hides it with push_up_out.
		CommonUtility.AnimationUtility.show(this, R.anim.push_up_in);
	}

	public void dismiss()
	{
		CommonUtility.AnimationUtility.hide(this, R.anim.push_up_out);
	}

	public interface OnProvinceSelectedListener
	{
		public void onProvinceSelected(String province);
	}

	/**
	 * Returns null until an item has been picked while at least one listener was registered.
	 */
	public String getCurrentChooseProvince()
	{
		return mCurrentChooseProvince;
	}
}
