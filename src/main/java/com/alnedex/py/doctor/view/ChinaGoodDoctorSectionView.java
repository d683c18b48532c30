/*
 * A filter bar with two radio buttons for the doctor type and two tappable rows that open popup
 * lists of provinces and of specialities just below the bar. The lists and both popup windows are
 * stored on the hosting ChinaGoodDoctorActivity, so the view's context must be that activity. On
 * the first tap of a row with no list loaded, the list is fetched over the network, and the
 * success callback builds the popup and shows it. Later taps reuse the stored list and popup, only
 * resizing and reshowing it. A selection reaches the activity, which is registered as listener on
 * the popup content, and the activity then calls setProvince or setSpeciality here to update the
 * label and close the popup.
 */
package com.alnedex.py.doctor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.CommonUtility.JSONObjectUtility;
import com.alnedex.common.utility.CommonUtility.SharedPreferencesUtility;
import com.alnedex.common.utility.CommonUtility.UIUtility;
import com.alnedex.common.utility.CommonUtility.Utility;
import com.alnedex.pd.patient.entity.SpecialityAndCity;
import com.alnedex.py.R;
import com.alnedex.py.doctor.activity.ChinaGoodDoctorActivity;

import java.util.HashMap;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EViewGroup
public class ChinaGoodDoctorSectionView extends LinearLayout implements View.OnClickListener {

    @ViewById   RadioButton mRadioDoctor, mRadioDietician;
    @Bean       RequestInterceptor mRequestInterceptor;
    @ViewById   TextView mTextProvince, mTextExpertise;

    /**
     * Screen height minus bar height, set once in initData and used for every popup height. For
     * example, a 1920 px screen with a 75 px bar gives 1845.
     */
    private int mScreenHeight;

    /**
     * The host activity, which owns the city and speciality lists and both popup windows that this
     * view reads and replaces.
     */
    ChinaGoodDoctorActivity mChinaGoodDoctorActivity;
    /**
     * Must be set through setOnDoctorTypeChangedListener before a radio button is tapped, because
     * onClick calls it without a null check.
     */
    private ChinaGoodDoctorSectionView.OnDoctorTypeChangedListener mOnDoctorTypeChangedListener;

    public ChinaGoodDoctorSectionView(Context context) {
        super(context);
    }

    public ChinaGoodDoctorSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterInject
    void inject() {
        // Inflates the layout with this view as its parent. It runs from the subclass constructor,
        // before the @ViewById fields are bound.
        CommonUtility.UIUtility.inflate(R.layout.view_good_doctor_section, this);
    }

    @AfterViews
    void initData() {
        // Throws ClassCastException if the view is hosted by any other context.
        mChinaGoodDoctorActivity = (ChinaGoodDoctorActivity) getContext();
        mScreenHeight = CommonUtility.UIUtility.getScreenHeight(getContext()) - CommonUtility.UIUtility.getBarHeight(getContext());

        findViewById(R.id.linear_province).setOnClickListener(this);
        findViewById(R.id.linear_expertise).setOnClickListener(this);
        mRadioDoctor.setOnClickListener(this);
        mRadioDietician.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.linear_province) {
            // With no cached city list, the tap only starts the request, and the popup appears
            // from its success callback.
            if (Utility.isNull(mChinaGoodDoctorActivity.mDataCityList)) {
                getCityData();
            } else {
                // Show the popup directly below this view, or below the title bar when scrolled under it
                int y, height;
                int[] location = UIUtility.getLocation(ChinaGoodDoctorSectionView.this);
                // Example: with a 75 px bar and 50 dp = 150 px, the threshold is 225. A top of 100
                // with a view height of 120 gives y = 120 + 75 + 150 = 345. A top of 400 gives y =
                // 400 + 120 = 520.
                if (location[1] < CommonUtility.UIUtility.getBarHeight(getContext()) + getResources().getDimensionPixelSize(R.dimen.size_dp_50)) {
                    y = getHeight() + UIUtility.getBarHeight(getContext()) + getResources().getDimensionPixelSize(R.dimen.size_dp_50);
                } else {
                    y = location[1] + getHeight();
                }
                // Because mScreenHeight already subtracts the bar, this equals the full screen
                // height minus y. For example, 1920 - 345 = 1575 px fills the rest of the screen.
                height = mScreenHeight - y + CommonUtility.UIUtility.getBarHeight(getContext());

                // The popup is created lazily the first time the list exists. After that only its
                // height changes, so the current list content is kept.
                if (Utility.isNull(mChinaGoodDoctorActivity.mProvinceListWindow)) {
                    initProvincePopWindow(height);
                } else {
                    mChinaGoodDoctorActivity.mProvinceListWindow.setHeight(height);
                }

                // The decor view serves only as the window token. The offset is absolute, with x =
                // 0 and y measured from the top of the screen.
                mChinaGoodDoctorActivity.mProvinceListWindow.showAtLocation(((Activity) getContext()).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, y);
            }
            return;
        }
        if (id == R.id.linear_expertise) {
            if (Utility.isNull(mChinaGoodDoctorActivity.mDataSpecialityList)) {
                getSpeciality();
            } else {
                int y, height;
                int[] location = UIUtility.getLocation(ChinaGoodDoctorSectionView.this);
                if (location[1] < CommonUtility.UIUtility.getBarHeight(getContext()) + getResources().getDimensionPixelSize(R.dimen.size_dp_50)) {
                    y = getHeight() + UIUtility.getBarHeight(getContext()) + getResources().getDimensionPixelSize(R.dimen.size_dp_50);
                } else {
                    y = location[1] + getHeight();
                }
                height = mScreenHeight - y + CommonUtility.UIUtility.getBarHeight(getContext());

                // Relies on mExpertiseListWindow having been created in the same callback that
                // filled mDataSpecialityList.
                mChinaGoodDoctorActivity.mExpertiseListWindow.setHeight(height);
                mChinaGoodDoctorActivity.mExpertiseListWindow.showAtLocation(((Activity) getContext()).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, y);
            }
            return;
        }
        if (id == R.id.mRadioDoctor) {
            // The type codes are 1 for doctor and 2 for dietician, the same mapping
            // setRadioButtonPosition uses.
            mOnDoctorTypeChangedListener.doctorTypeChanged(1);
            return;
        }
        if (id == R.id.mRadioDietician) {
            mOnDoctorTypeChangedListener.doctorTypeChanged(2);
            return;
        }
    }

    private void getCityData() {
        HashMap<String, Object> params = NetUtility.getJSONGetMapWithoutEncryptAndCache();
        mRequestInterceptor.requestByHandler("/weitang/users/public/cities", params, false, true, new RequestHandler(getContext(), new HandlerCallback() {
            @Override
            public void onSuccess(Object response) {
                // Expects the response to be a JSONObject whose "itemList" holds the city entries.
                JSONArray cityArray = ((JSONObject) response).optJSONArray("itemList");
                mChinaGoodDoctorActivity.mDataCityList = JSONObjectUtility.convertJSONArray2Array(cityArray, SpecialityAndCity.class);
                // Stores the raw array in shared preferences under this key, apart from the
                // in-memory list kept on the activity.
                SharedPreferencesUtility.put(getContext(), "share_pref_data_city_array", cityArray);
                // Prepends an entry at index 0 whose name is the same constant setProvince
                // compares against, so picking it restores the placeholder label.
                SpecialityAndCity entityProvince = new SpecialityAndCity();
                entityProvince.name = "\u5168\u90e8";
                mChinaGoodDoctorActivity.mDataCityList.add(0, entityProvince);

                int y, height;
                int[] location = UIUtility.getLocation(ChinaGoodDoctorSectionView.this);
                if (location[1] < CommonUtility.UIUtility.getBarHeight(getContext()) + getResources().getDimensionPixelSize(R.dimen.size_dp_50)) {
                    y = getHeight() + UIUtility.getBarHeight(getContext()) + getResources().getDimensionPixelSize(R.dimen.size_dp_50);
                } else {
                    y = location[1] + getHeight();
                }
                height = mScreenHeight - y + CommonUtility.UIUtility.getBarHeight(getContext());

                // Builds a new popup on each successful load and replaces any window already
                // stored on the activity.
                initProvincePopWindow(height);

                mChinaGoodDoctorActivity.mProvinceListWindow.showAtLocation(
                        ((Activity) getContext()).getWindow().getDecorView(),
                        Gravity.NO_GRAVITY,
                        0,
                        y);
            }
        }));
    }

    private void getSpeciality() {
        HashMap<String, Object> params = NetUtility.getJSONGetMapNoErrorTipWithoutEncrypt(this);
        // The tag request is sent with type 1.
        params.put("type", 1);
        mRequestInterceptor.requestByHandler("/weitang/users/public/tags", params, false, true, new RequestHandler(getContext(), new HandlerCallback() {
            @Override
            public void onSuccess(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                mChinaGoodDoctorActivity.mDataSpecialityList = JSONObjectUtility.convertJSONArray2Array(jsonObject.optJSONArray("itemList"), SpecialityAndCity.class);
                // As with cities, an entry with the same constant that setSpeciality checks goes
                // first.
                SpecialityAndCity entityGoodAt = new SpecialityAndCity();
                entityGoodAt.name = "\u5168\u90e8";
                mChinaGoodDoctorActivity.mDataSpecialityList.add(0, entityGoodAt);
                // The content view is built through its AndroidAnnotations builder so its list is
                // bound before updateList is called.
                DoctorSpecialityView doctorSpecialityView = DoctorSpecialityView_.build(getContext());
                doctorSpecialityView.setOnSpecialitySelectedListener((ChinaGoodDoctorActivity) getContext());
                doctorSpecialityView.updateList(mChinaGoodDoctorActivity.mDataSpecialityList);

                int y, height;
                int[] location = UIUtility.getLocation(ChinaGoodDoctorSectionView.this);
                if (location[1] < CommonUtility.UIUtility.getBarHeight(getContext()) + getResources().getDimensionPixelSize(R.dimen.size_dp_50)) {
                    y = getHeight() + UIUtility.getBarHeight(getContext()) + getResources().getDimensionPixelSize(R.dimen.size_dp_50);
                } else {
                    y = location[1] + getHeight();
                }
                height = mScreenHeight - y + CommonUtility.UIUtility.getBarHeight(getContext());

                initProvincePopWindow(height);
                // A full-width, non-focusable window. An empty BitmapDrawable background together
                // with setOutsideTouchable lets a touch outside the popup dismiss it.
                mChinaGoodDoctorActivity.mExpertiseListWindow = new PopupWindow(
                        doctorSpecialityView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        height,
                        false);
                mChinaGoodDoctorActivity.mExpertiseListWindow.setBackgroundDrawable(new BitmapDrawable());
                mChinaGoodDoctorActivity.mExpertiseListWindow.setOutsideTouchable(true);

                mChinaGoodDoctorActivity.mExpertiseListWindow.showAtLocation(
                        ((Activity) getContext()).getWindow().getDecorView(),
                        Gravity.NO_GRAVITY,
                        0,
                        y);

                // Gives the content view its window so it can close itself.
                doctorSpecialityView.setPopupWindow(mChinaGoodDoctorActivity.mExpertiseListWindow);
            }
        }));
    }

    public void setOnDoctorTypeChangedListener(OnDoctorTypeChangedListener onDoctorTypeChangedListener) {
        mOnDoctorTypeChangedListener = onDoctorTypeChangedListener;
    }

    /**
     * A value of 1 checks the doctor button and 2 checks the dietician button. Any other value
     * leaves both buttons as they are.
     */
    public void setRadioButtonPosition(int type) {

        switch (type) {
            case 1:
                mRadioDoctor.setChecked(true);
                break;
            case 2:
                mRadioDietician.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * province must not be null, and the province popup must already exist, since it is dismissed
     * without a null check.
     */
    public void setProvince(String province) {

        String text;
        if (province.equals("\u5168\u90e8")) {
            text = "\u7701\u5e02";
        } else {
            text = province;
        }
        mTextProvince.setText(text);
        mChinaGoodDoctorActivity.mProvinceListWindow.dismiss();

    }


    /**
     * Same rule as setProvince: the sentinel name shows the placeholder label, and
     * mExpertiseListWindow must exist.
     */
    public void setSpeciality(String speciality) {

        String text;
        if (speciality.equals("\u5168\u90e8")) {
            text = "\u4e13\u957f";
        } else {
            text = speciality;
        }
        mTextExpertise.setText(text);
        mChinaGoodDoctorActivity.mExpertiseListWindow.dismiss();
    }

    /**
     * Builds the province list content, registers the activity for selections, fills it with the
     * current city list, and wraps it in a full-width popup of the given height. The popup is
     * stored on the activity and handed back to the content view.
     */
    private void initProvincePopWindow(int height) {
        DoctorFilterView doctorFilterView = DoctorFilterView_.build(getContext());
        doctorFilterView.setOnProvinceSelectedListener((ChinaGoodDoctorActivity) getContext());
        doctorFilterView.updateList(mChinaGoodDoctorActivity.mDataCityList);
        mChinaGoodDoctorActivity.mProvinceListWindow = new PopupWindow(
                doctorFilterView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                height,
                false);
        mChinaGoodDoctorActivity.mProvinceListWindow.setBackgroundDrawable(new BitmapDrawable());
        mChinaGoodDoctorActivity.mProvinceListWindow.setOutsideTouchable(true);
        doctorFilterView.setPopupWindow(mChinaGoodDoctorActivity.mProvinceListWindow);
    }

    /**
     * setChecked does not fire the click listener, so the type listener is not notified.
     */
    public void setSelectDietician() {
        mRadioDoctor.setSelected(false);
        mRadioDietician.setChecked(true);
    }

    /**
     * Receives 1 for doctor or 2 for dietician, and only from a user tap.
     */
    public interface OnDoctorTypeChangedListener {
        void doctorTypeChanged(int type);
    }
}
