/*
 * A list shown inside the province popup. During setup it loads all province rows from the
 * application's DAO session, and it shows whatever list updateList supplies through a
 * LocationDataAdapter. This view is passed to the adapter, and onClick reads the SpecialityAndCity
 * attached to the tapped view and passes its name to every registered listener. A tap on the view
 * itself closes the popup supplied through setPopupWindow.
 */
package com.alnedex.py.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.CommonUtility.UIUtility;
import com.alnedex.common.utility.CommonUtility.Utility;
import com.alnedex.pd.db.entity.ProvinceDao;
import com.alnedex.pd.patient.adapter.LocationDataAdapter;
import com.alnedex.pd.patient.entity.SpecialityAndCity;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class DoctorFilterView extends LinearLayout implements View.OnClickListener {

    @ViewById
    ListView mListDoctorFilter;

    /**
     * setOnProvinceSelectedListener appends without checking, so registering the same listener
     * twice makes it fire twice per tap.
     */
    private List<OnProvinceSelectedListener> mListeners = new ArrayList<>();

    private LocationDataAdapter mAdapter;
    PYApplication mApplication;

    ProvinceDao mProvinceDao;
    ArrayList mProvinceList;
    /**
     * Stays null until setPopupWindow is called, and until then a background tap does nothing.
     */
    private PopupWindow mPopupWindow;
    private String mCurrentChooseProvince;

    public DoctorFilterView(Context context) {
        super(context);
    }

    public DoctorFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        mPopupWindow = popupWindow;
    }

    @AfterInject
    void inject() {
        CommonUtility.UIUtility.inflate(R.layout.view_doctor_filter, this);
    }

    @AfterViews
    void initData() {
        mApplication = (PYApplication) getContext().getApplicationContext();
        mProvinceDao = mApplication.getDaoSession().getProvinceDao();
        // Reads every province row synchronously while the view is being set up.
        mProvinceList = (ArrayList) mProvinceDao.loadAll();

        mAdapter = new LocationDataAdapter(getContext(), this);
        mListDoctorFilter.setAdapter(mAdapter);

        // This listener is for the view itself; row taps go to onClick through the adapter.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utility.isNull(mPopupWindow)) {
                    mPopupWindow.dismiss();
                }
            }
        });
    }

    public void updateList(ArrayList listData) {
        mAdapter.updateData(listData);
    }

    public void setOnProvinceSelectedListener(OnProvinceSelectedListener onProvinceSelectedListener) {
        mListeners.add(onProvinceSelectedListener);
    }

    @Override
    public void onClick(View v) {
        SpecialityAndCity specialityAndCity = (SpecialityAndCity) UIUtility.getObjFromView(v);

        // A view with no attached entry gives null and is ignored.
        if (!Utility.isNull(specialityAndCity)) {
            for (OnProvinceSelectedListener listener : mListeners) {
                // Assigned inside the loop, so with no registered listener the choice is not
                // recorded.
                mCurrentChooseProvince = specialityAndCity.name;
                listener.onProvinceSelected(specialityAndCity.name);
            }
        }
    }

    /**
     * Returns the name from the last handled tap, or null before any tap.
     */
    public String getCurrentChooseProvince() {
        return mCurrentChooseProvince;
    }

    public interface OnProvinceSelectedListener {
        void onProvinceSelected(String location);
    }
}
