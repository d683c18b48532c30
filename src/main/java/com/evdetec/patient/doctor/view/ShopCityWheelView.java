/*
 * Drives a three-level cascading picker over ShopCity rows, where level 1 rows are the top choices
 * and each level 2 and level 3 row points to its parent through ParentId. After view injection,
 * initData loads level 1 and cascades through the first entry of each level, filling all three
 * wheels. When a wheel stops scrolling, its listener reloads every wheel below it from the
 * database and resets those wheels to their first item. The chosen rows live in mProvince, mCity
 * and mArea, and the OK button hands them to the registered OnOKClickListener, where any of them
 * may be null.
 */
package com.evdetec.patient.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.wheel.OnWheelScrollListener;
import com.alnedex.common.widget.wheel.WheelView;
import com.alnedex.common.widget.wheel.adapter.AbstractWheelTextAdapter;
import com.alnedex.common.widget.wheel.adapter.ArrayWheelAdapter;
import com.alnedex.common.widget.wheel.bean.WheelEntity;
import com.alnedex.pd.db.entity.ShopCity;
import com.alnedex.pd.db.entity.ShopCityDao;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_shop_city)
public class ShopCityWheelView extends LinearLayout {
    @ViewById(R.id.wheelView_1)
    WheelView mWheelView1;
    @ViewById(R.id.wheelView_2)
    WheelView mWheelView2;
    @ViewById(R.id.wheelView_3)
    WheelView mWheelView3;

    WApplication mApplication;
    ShopCityDao mShopCityDao;

    /**
     * Each list holds rows in the same order as the items of its wheel, so a wheel's current index
     * is used directly as an index into its list.
     */
    List<ShopCity> mProvinceList;
    List<ShopCity> mCityList;
    List<ShopCity> mAreaList;

    private AbstractWheelTextAdapter mAdapter1;
    private AbstractWheelTextAdapter mAdapter2;
    private AbstractWheelTextAdapter mAdapter3;
    private OnOKClickListener mListener;

    /**
     * The current selection per level. Each stays null if its level was never filled and is set
     * back to null by showEmptyCity or showEmptyArea.
     */
    private ShopCity mProvince;
    private ShopCity mCity;
    private ShopCity mArea;

    public ShopCityWheelView(Context context) {
        super(context);
    }

    public ShopCityWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    public void initView() {
        // Assumes the Application object is a WApplication; any other application class makes this
        // cast throw.
        mApplication = (WApplication) getContext().getApplicationContext();
        mShopCityDao = mApplication.getDaoSession().getShopCityDao();

        mAdapter1 = new ArrayWheelAdapter(getContext());
        mAdapter2 = new ArrayWheelAdapter(getContext());
        mAdapter3 = new ArrayWheelAdapter(getContext());

        mWheelView1.setViewAdapter(mAdapter1);
        mWheelView2.setViewAdapter(mAdapter2);
        mWheelView3.setViewAdapter(mAdapter3);

        // The listeners are field initializers, so they already exist when this runs after
        // construction.
        mWheelView1.addScrollingListener(provinceOnWheelScrollListener);
        mWheelView2.addScrollingListener(cityOnWheelScrollListener);
        mWheelView3.addScrollingListener(areaOnWheelScrollListener);

        // Must come after the adapters are attached, because initData fills them through
        // updateItems.
        initData();
    }

    private void initData() {
        // Level 1 rows. The group by collapses rows that share a name into one item, and rows are
        // sorted by Seq ascending.
        mProvinceList = mShopCityDao.queryRaw("where " + ShopCityDao.Properties.Level.columnName + "=? " + " group by " + ShopCityDao.Properties.Name.columnName + " order by " + ShopCityDao.Properties.Seq.columnName + " asc"
                , "1");
        // With no level 1 rows, all three wheels stay empty and every selection stays null.
        if (mProvinceList != null && mProvinceList.size() > 0) {
            WheelEntity provinceEntity[] = new WheelEntity[mProvinceList.size()];
            for (int i = 0; i < mProvinceList.size(); i++) {
                ShopCity shopCity = mProvinceList.get(i);
                provinceEntity[i] = new WheelEntity(null, shopCity.getName(), shopCity);
            }
            // Wheel and selection are both set to index 0 so mProvince matches what the wheel
            // shows.
            mWheelView1.setCurrentItem(0);
            mAdapter1.updateItems(provinceEntity);
            mProvince = mProvinceList.get(0);
            // Children of the chosen province: level 2 rows whose ParentId equals the province id,
            // passed as a string argument.
            mCityList = mShopCityDao.queryRaw("where " + ShopCityDao.Properties.Level.columnName + "=? and " + ShopCityDao.Properties.ParentId.columnName + "=? group by " + ShopCityDao.Properties.Name.columnName + " order by " + ShopCityDao.Properties.Seq.columnName + " asc"
                    , "2", "" + mProvince.getId());
            if (null != mCityList && mCityList.size() > 0) {
                WheelEntity cityEntities[] = new WheelEntity[mCityList.size()];
                for (int i = 0; i < mCityList.size(); i++) {
                    ShopCity shopCity = mCityList.get(i);
                    cityEntities[i] = new WheelEntity(null, shopCity.getName(), shopCity);
                }
                mWheelView2.setCurrentItem(0);
                mAdapter2.updateItems(cityEntities);
                mCity = mCityList.get(0);
                // The same query one level down, for areas under the first city.
                mAreaList = mShopCityDao.queryRaw("where " + ShopCityDao.Properties.Level.columnName + "=? and " + ShopCityDao.Properties.ParentId.columnName + "=? group by " + ShopCityDao.Properties.Name.columnName + " order by " + ShopCityDao.Properties.Seq.columnName + " asc"
                        , "3", "" + mCity.getId());
                if (null != mAreaList && mAreaList.size() > 0) {
                    WheelEntity areaEntities[] = new WheelEntity[mAreaList.size()];
                    for (int i = 0; i < mAreaList.size(); i++) {
                        ShopCity shopCity = mAreaList.get(i);
                        areaEntities[i] = new WheelEntity(null, shopCity.getName(), shopCity);
                    }
                    mWheelView3.setCurrentItem(0);
                    mAdapter3.updateItems(areaEntities);
                    mArea = mAreaList.get(0);
                }
            }
        }
    }

    public OnWheelScrollListener provinceOnWheelScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Uses the stopped wheel's index directly, relying on mProvinceList matching the first
            // wheel's items.
            mProvince = mProvinceList.get(wheel.getCurrentItem());
            mCityList = mShopCityDao.queryRaw("where " + ShopCityDao.Properties.Level.columnName + "=? and " + ShopCityDao.Properties.ParentId.columnName + "=? group by " + ShopCityDao.Properties.Name.columnName + " order by " + ShopCityDao.Properties.Seq.columnName + " asc"
                    , "2", "" + mProvince.getId());
            if (null != mCityList && mCityList.size() > 0) {
                WheelEntity cityEntities[] = new WheelEntity[mCityList.size()];
                for (int i = 0; i < mCityList.size(); i++) {
                    ShopCity shopCity = mCityList.get(i);
                    cityEntities[i] = new WheelEntity(null, shopCity.getName(), shopCity);
                }
                // A province change always resets the city wheel to its first item, and mCity
                // follows it.
                mWheelView2.setCurrentItem(0);
                mAdapter2.updateItems(cityEntities);
                mCity = mCityList.get(0);
                mAreaList = mShopCityDao.queryRaw("where " + ShopCityDao.Properties.Level.columnName + "=? and " + ShopCityDao.Properties.ParentId.columnName + "=? group by " + ShopCityDao.Properties.Name.columnName + " order by " + ShopCityDao.Properties.Seq.columnName + " asc"
                        , "3", "" + mCity.getId());
                if (null != mAreaList && mAreaList.size() > 0) {
                    WheelEntity areaEntities[] = new WheelEntity[mAreaList.size()];
                    for (int i = 0; i < mAreaList.size(); i++) {
                        ShopCity shopCity = mAreaList.get(i);
                        areaEntities[i] = new WheelEntity(null, shopCity.getName(), shopCity);
                    }
                    mWheelView3.setCurrentItem(0);
                    mAdapter3.updateItems(areaEntities);
                    mArea = mAreaList.get(0);
                } else {
                    // The province has cities but the first city has none, so the area wheel is
                    // cleared and mArea becomes null.
                    showEmptyArea();
                }
            } else {
                // No cities: both lower wheels are cleared, so an OK click then reports null city
                // and area.
                showEmptyCity();
                showEmptyArea();
            }
        }
    };

    public OnWheelScrollListener cityOnWheelScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // The list can be empty after showEmptyCity, and then the wheel has no valid index to
            // read.
            if (null != mCityList && mCityList.size() > 0) {
                mCity = mCityList.get(wheel.getCurrentItem());
                mAreaList = mShopCityDao.queryRaw("where " + ShopCityDao.Properties.Level.columnName + "=? and " + ShopCityDao.Properties.ParentId.columnName + "=? group by " + ShopCityDao.Properties.Name.columnName + " order by " + ShopCityDao.Properties.Seq.columnName + " asc"
                        , "3", "" + mCity.getId());
                if (null != mAreaList && mAreaList.size() > 0) {
                    WheelEntity areaEntities[] = new WheelEntity[mAreaList.size()];
                    for (int i = 0; i < mAreaList.size(); i++) {
                        ShopCity shopCity = mAreaList.get(i);
                        areaEntities[i] = new WheelEntity(null, shopCity.getName(), shopCity);
                    }
                    // Assigned before the wheel update, but with the same result as the province
                    // listener's order.
                    mArea = mAreaList.get(0);
                    mWheelView3.setCurrentItem(0);
                    mAdapter3.updateItems(areaEntities);
                } else {
                    showEmptyArea();
                }
            } else {
                showEmptyArea();
            }
        }
    };

    public OnWheelScrollListener areaOnWheelScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Guards against the empty list left by showEmptyArea.
            if (null != mAreaList && mAreaList.size() > 0) {
                mArea = mAreaList.get(wheel.getCurrentItem());
            }
        }
    };

    /**
     * One handler serves both buttons and dispatches on the clicked view's id.
     */
    @Click(value = {R.id.effectBtn_ok, R.id.effectBtn_cancel})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.effectBtn_ok:
                // The listener is optional; without one, both buttons do nothing.
                if (!CommonUtility.Utility.isNull(mListener)) {
                    mListener.onChoose(mProvince, mCity, mArea);
                }
                break;
            case R.id.effectBtn_cancel:
                if (!CommonUtility.Utility.isNull(mListener)) {
                    mListener.cancel();
                }
                break;
        }
    }

    /**
     * Replaces the list with an empty one and gives the adapter a zero-length array, so the wheel
     * shows nothing and later scroll guards see size 0.
     */
    private void showEmptyCity() {
        mCity = null;
        mCityList = new ArrayList<ShopCity>();
        WheelEntity cityEntities[] = new WheelEntity[mCityList.size()];
        mAdapter2.updateItems(cityEntities);
    }

    private void showEmptyArea() {
        mArea = null;
        mAreaList = new ArrayList<ShopCity>();
        WheelEntity areaEntities[] = new WheelEntity[mAreaList.size()];
        mAdapter3.updateItems(areaEntities);
    }

    /**
     * Holds a single listener; each call replaces the previous one.
     */
    public void setOnOKClickListener(OnOKClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Callback for the OK and cancel buttons; onChoose receives the current selections, any of
     * which may be null.
     */
    public interface OnOKClickListener {

        void onChoose(ShopCity province, ShopCity city, ShopCity area);

        void cancel();
    }

}
