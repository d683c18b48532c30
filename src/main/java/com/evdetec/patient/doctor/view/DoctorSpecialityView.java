/*
 * Shows a speciality list that slides up, passes the picked name to each registered listener, and
 * then hides itself. After AndroidAnnotations binds the list, initData installs an empty adapter
 * and the item click handler, so updateList works only after binding. Each row's SpecialityAndCity
 * object comes from its tag, and the latest chosen name is kept for getCurrentChooseGoodAt.
 */
package com.evdetec.patient.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.patient.adapter.LocationDataAdapter;
import com.alnedex.pd.patient.entity.SpecialityAndCity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_doctor_specliaty)
public class DoctorSpecialityView extends LinearLayout
{
	@ViewById(R.id.list_doctor_speciality)
	ListView mListDoctorSpeciality;

	private LocationDataAdapter mAdapter;

	private String mCurrentChooseGoodAt;

	Context mContext;

	private List<OnSpecialitySelectedListener> mListeners = new ArrayList<OnSpecialitySelectedListener>();

	public DoctorSpecialityView(Context context, ArrayList<SpecialityAndCity> specialityList)
	{
		super(context);
	}

	public DoctorSpecialityView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@AfterViews
	void initData()
	{
		mContext = getContext();
		// The adapter starts empty; rows appear only after updateList.
		mAdapter = new LocationDataAdapter(mContext);
		mListDoctorSpeciality.setAdapter(mAdapter);
		mListDoctorSpeciality.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The row's object is read from its R.id.tag_obj tag, so a row without that tag is
				// skipped by the null check below.
				SpecialityAndCity specialityAndCity = (SpecialityAndCity) view.getTag(R.id.tag_obj);
				if (CommonUtility.Utility.isNull(specialityAndCity)) return;
				for (OnSpecialitySelectedListener listener : mListeners)
				{
					listener.onSpecialitySelected(specialityAndCity.name);
					// The name is stored after each listener call. The first listener therefore
					// still sees the previous choice in getCurrentChooseGoodAt, and with no
					// listeners the stored value never changes.
					mCurrentChooseGoodAt = specialityAndCity.name;
				}
				// The view hides after every tagged selection, even when no listener is
				// registered.
				dismiss();
			}
		});
	}

	public void updateList(ArrayList listData)
	{
		mAdapter.updateData(listData);
	}

	/**
	 * Tapping ll_other hides the list without selecting anything.
	 */
	@Click(R.id.ll_other)
	public void onClick(View view)
	{
		dismiss();
	}

	/**
	 * Listeners are only added; the same listener added twice is called twice per selection.
	 */
	public void setOnSpecialitySelectedListener(OnSpecialitySelectedListener listener)
	{
		mListeners.add(listener);
	}

	public void show()
	{
		CommonUtility.AnimationUtility.show(this, R.anim.push_up_in);
	}

	public void dismiss()
	{
		CommonUtility.AnimationUtility.hide(this, R.anim.push_up_out);
	}

	public interface OnSpecialitySelectedListener
	{
		public void onSpecialitySelected(String province);
	}

	/**
	 * Returns null until an item has been picked while a listener was registered.
	 */
	public String getCurrentChooseGoodAt()
	{
		return mCurrentChooseGoodAt;
	}
}
