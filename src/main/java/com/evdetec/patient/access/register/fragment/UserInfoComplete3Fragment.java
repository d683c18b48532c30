/*
 * Profile-completion step for province and city, chosen on two linked wheels fed from the local
 * database DAOs. afterView sets up the adapters and listeners, and initData then loads all
 * provinces, selects the first and fills the city wheel with that province's cities. Scrolling the
 * province wheel reloads the cities, while scrolling the city wheel only updates mCity. go2Next
 * sends names, ids and a combined address only when both are set, and on request_0 onSuccess
 * copies them into mPatient and saves locally.
 */
package com.evdetec.patient.access.register.fragment;

import com.evdetec.patient.R;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.wheel.OnWheelScrollListener;
import com.alnedex.common.widget.wheel.WheelView;
import com.alnedex.common.widget.wheel.adapter.AbstractWheelTextAdapter;
import com.alnedex.common.widget.wheel.adapter.ArrayWheelAdapter;
import com.alnedex.common.widget.wheel.bean.WheelEntity;
import com.alnedex.pd.db.entity.City;
import com.alnedex.pd.db.entity.CityDao;
import com.alnedex.pd.db.entity.Province;
import com.alnedex.pd.db.entity.ProvinceDao;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 完善资料 地址
 */
@EFragment(R.layout.fragment_userinfo_complete_3)
public class UserInfoComplete3Fragment extends UserInfoCompleteBaseFragment {
    @ViewById(R.id.wheelView_1)
    WheelView mWheelView1;

    @ViewById(R.id.wheelView_2)
    WheelView mWheelView2;

    private AbstractWheelTextAdapter mAdapter1;
    private AbstractWheelTextAdapter mAdapter2;
    /**
     * Kept from go2Next until onSuccess so the address saved locally matches the one sent.
     */
    private String mAddress;

    @AfterViews
    public void afterView() {
        mAdapter1 = new ArrayWheelAdapter(getContext());
        mAdapter2 = new ArrayWheelAdapter(getContext());
        mWheelView1.setViewAdapter(mAdapter1);
        mWheelView2.setViewAdapter(mAdapter2);
        mWheelView1.addScrollingListener(provinceOnWheelScrollListener);
        mWheelView2.addScrollingListener(cityOnWheelScrollListener);
        // The DAOs must be assigned before initData, because it queries them straight away.
        mProvinceDao = mApplication.getDaoSession().getProvinceDao();
        mCityDao = mApplication.getDaoSession().getCityDao();
        initData();
    }

    private void initData() {
        mProvinceList = mProvinceDao.loadAll();

        // With an empty province table both wheels stay empty and mProvince and mCity stay null,
        // so go2Next does nothing.
        if (mProvinceList == null || mProvinceList.size() <= 0)
            return;
        WheelEntity[] provinceEntity = new WheelEntity[mProvinceList.size()];
        for (int i = 0; i < mProvinceList.size(); i++) {
            Province province = mProvinceList.get(i);
            // Each entry shows the name and carries the Province. Wheel index i matches
            // mProvinceList index i, which the province scroll listener relies on.
            provinceEntity[i] = new WheelEntity(null, province.getName(), province);
        }

        mWheelView1.setCurrentItem(0);
        mAdapter1.updateItems(provinceEntity);

        mProvince = mProvinceList.get(0);
        // Cities are filtered by the selected province's id.
        mCityList = mCityDao.queryBuilder().where(CityDao.Properties.ProvinceId.eq(mProvince.getId())).list();
        // If the first province has no cities, mProvince is set but mCity stays null, so go2Next
        // returns without sending.
        if (mCityList == null || mCityList.size() <= 0)
            return;
        WheelEntity[] cityEntities = new WheelEntity[mCityList.size()];
        for (int i = 0; i < mCityList.size(); i++) {
            City city = mCityList.get(i);
            cityEntities[i] = new WheelEntity(null, city.getName(), city);
        }
        mWheelView2.setCurrentItem(0);
        mAdapter2.updateItems(cityEntities);
        // The initial selection matches wheel position 0 on both wheels.
        mCity = mCityList.get(0);
    }

    private City mCity;
    private Province mProvince;

    @Override
    public void go2Next() {
        // Stops silently; the user gets no message.
        if (mProvince == null || mCity == null)
            return;
        // Built from the province name, a dash and the city name, and kept in mAddress for
        // onSuccess.
        mAddress = CommonUtility.formatString(mProvince.getName(), "-", mCity.getName());
        mParams.put("address", mAddress);
        mParams.put("city", mCity.getName());
        mParams.put("province", mProvince.getName());
        mParams.put("cityId", mCity.getId());
        mParams.put("provinceId", mProvince.getId());
        updatePatientProfile();
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_0:
                mPatient.setAddress(mAddress);
                mPatient.setCity(mCity.getName());
                mPatient.setProvince(mProvince.getName());
                // A failure in the id setters is printed and the names already set stay, so the
                // local save below still runs.
                try {
                    mPatient.setCityId(mCity.getId());
                    mPatient.setProvinceId(mProvince.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unlike the other steps, the local save here happens only for request_0.
                mUserUtility.updateLocalUser(mPatient);
                break;
        }
    }

    List<Province> mProvinceList;
    ProvinceDao    mProvinceDao;
    CityDao        mCityDao;

    public OnWheelScrollListener provinceOnWheelScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        // When the province wheel stops, the city list is reloaded and the city wheel resets to
        // its first entry. If the new province has no cities, the city wheel is cleared and mCity
        // is unset.
        @Override
        public void onScrollingFinished(WheelView wheel) {
            // The wheel index maps straight into mProvinceList, because both were built in the
            // same order in initData.
            mProvince = mProvinceList.get(wheel.getCurrentItem());
            mCityList = mCityDao.queryBuilder().where(CityDao.Properties.ProvinceId.eq(mProvince.getId())).list();
            if (mCityList == null || mCityList.size() <= 0) {
                mAdapter2.updateItems(new WheelEntity[0]);
                mCity = null;
                return;
            }
            WheelEntity[] cityEntities = new WheelEntity[mCityList.size()];
            for (int i = 0; i < mCityList.size(); i++) {
                City city = mCityList.get(i);
                cityEntities[i] = new WheelEntity(null, city.getName(), city);
            }
            mWheelView2.setCurrentItem(0);
            mAdapter2.updateItems(cityEntities);
            mCity = mCityList.get(0);
        }
    };

    List<City> mCityList;
    public OnWheelScrollListener cityOnWheelScrollListener     = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // The bounds check covers an index past a city list that was swapped for a shorter or
            // empty one; in that case mCity keeps what the province listener set.
            if (mCityList != null && wheel.getCurrentItem() < mCityList.size())
                mCity = mCityList.get(wheel.getCurrentItem());
        }
    };
}
