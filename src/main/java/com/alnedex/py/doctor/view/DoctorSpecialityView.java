/*
 * A popup list of specialities: choosing a row, or clicking a view that carries an item, passes
 * the item's name to every registered listener and stores it as the current choice. inject
 * inflates the layout into this LinearLayout. initData runs after the list field is bound: it
 * creates the adapter with this view, attaches the row click handler, and makes a click on the
 * container dismiss the popup given to setPopupWindow. updateList relies on the adapter, so it is
 * valid only after initData has run.
 */
package com.alnedex.py.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.patient.adapter.LocationDataAdapter;
import com.alnedex.pd.patient.entity.SpecialityAndCity;
import com.alnedex.py.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class DoctorSpecialityView extends LinearLayout implements View.OnClickListener {
	@ViewById
	ListView				mListDoctorSpeciality;
	Context					mContext;
	private LocationDataAdapter	mAdapter;
	private PopupWindow mPopupWindow;
	/**
	 * Listeners are only ever appended, never replaced or removed. Registering the same listener
	 * twice makes it fire twice per selection.
	 */
	private List<OnSpecialitySelectedListener> mListeners = new ArrayList<OnSpecialitySelectedListener>();
	private String mCurrentChooseGoodAt;
    
    public DoctorSpecialityView(Context context) {
        super(context);
    }
    
    public DoctorSpecialityView(Context context, AttributeSet attr) {
        super(context, attr);
    }
    
    public DoctorSpecialityView(Context context, ArrayList<SpecialityAndCity> listData) {
        super(context);
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        mPopupWindow = popupWindow;
    }
    
    @AfterInject
    void inject() {
        CommonUtility.UIUtility.inflate(R.layout.view_doctor_specliaty, this);
    }

    @AfterViews
    void initData() {
        // The context is taken here rather than in the constructors, because this method runs once
        // the views are bound.
        mContext = getContext();
        mAdapter = new LocationDataAdapter(mContext, this);
		mListDoctorSpeciality.setAdapter(mAdapter);
		mListDoctorSpeciality.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row's item is read from the row view's tag_obj tag rather than fetched from
                // the adapter by position. A row without that tag is ignored.
                SpecialityAndCity specialityAndCity = (SpecialityAndCity) view.getTag(R.id.tag_obj);
                if(!CommonUtility.Utility.isNull(specialityAndCity)) {
                    for(OnSpecialitySelectedListener listener : mListeners) {
                        listener.onSpecialitySelected(specialityAndCity.name);
                        mCurrentChooseGoodAt = specialityAndCity.name;
                    }
                }
            }
		});
		
		// A click on the container itself, outside the list rows, closes the popup when one has
		// been set. With no popup set, the click does nothing.
		setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CommonUtility.Utility.isNull(mPopupWindow)) {
                    mPopupWindow.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Reads the item attached to the clicked view. A null item is ignored; otherwise it is
        // handled the same way as a row click.
        SpecialityAndCity specialityAndCity = (SpecialityAndCity) CommonUtility.UIUtility.getObjFromView(v);
        if(!CommonUtility.Utility.isNull(specialityAndCity)) {
            for(OnSpecialitySelectedListener listener : mListeners) {
                listener.onSpecialitySelected(specialityAndCity.name);
                mCurrentChooseGoodAt = specialityAndCity.name;
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    public void updateList(ArrayList listData) {
        mAdapter.updateData(listData);
    }

    public interface OnSpecialitySelectedListener {
        void onSpecialitySelected(String speciality);
    }
    
    public void setOnSpecialitySelectedListener(OnSpecialitySelectedListener listener) {
        mListeners.add(listener);
    }

    /**
     * Returns the name last passed to the listeners, or null if no name has been passed yet.
     */
    public String getCurrentChooseGoodAt() {
        return mCurrentChooseGoodAt;
    }
}
