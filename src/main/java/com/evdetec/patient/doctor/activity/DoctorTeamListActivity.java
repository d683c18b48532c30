/*
 * Shows one of three team lists (types 1, 2 and 3) in a shared container and switches between them
 * by hiding every known fragment, then showing or adding the chosen one. The launch extra picks
 * the first list, and each radio click calls initFragment again, which records the visible type in
 * mType. The province and speciality filter panels load their lists from the server on first open
 * through asynchronous requests. Those results arrive in onSuccess, routed by request tag, and
 * later opens reuse the cached lists. Opening one panel closes the other, and switching lists or
 * starting a search closes both.
 */
package com.evdetec.patient.doctor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.doctor.adapter.DoctorTeamAdapter;
import com.evdetec.patient.doctor.fragment.DoctorTeamFragment;
import com.evdetec.patient.doctor.fragment.DoctorTeamFragment_;
import com.evdetec.patient.doctor.view.DoctorFilterView;
import com.evdetec.patient.doctor.view.DoctorSpecialityView;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.effect.layout.EffectColorRelativeLayout;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.patient.entity.SpecialityAndCity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_doctor_team_list)
public class DoctorTeamListActivity extends WBaseActivity implements DoctorFilterView.OnProvinceSelectedListener, DoctorSpecialityView.OnSpecialitySelectedListener
{
    @ViewById(R.id.radioBtn_doctor)
    RadioButton                 mRadioDoctor;

    @ViewById(R.id.radioBtn_dietician)
    RadioButton                 mRadioDietician;

    @ViewById(R.id.radioBtn_byb)
    RadioButton                 mRadioByb;

    @ViewById(R.id.ll_nav_right)
    View                        mLayoutNavRight;

    @ViewById(R.id.text_province)
    TextView                    mTextProvince;

    @ViewById(R.id.text_expertise)
    TextView                    mTextExpertise;

    @ViewById(R.id.image_city_up_down)
    ImageView                   mImageCity;

    @ViewById(R.id.image_special_up_down)
    ImageView                   mImageSpecial;

    @ViewById(R.id.linear_query)
    LinearLayout                mLinearQuery;

    @ViewById(R.id.left_view)
    DoctorFilterView            mLeftView;

    @ViewById(R.id.right_view)
    DoctorSpecialityView        mRightView;


    @ViewById(R.id.effectLayout_byb_team_header)
    EffectColorRelativeLayout mEffectBtnBybTeamHeader;

    /**
     * Filled from the launching intent, or 0 when absent, which initFragment maps to DOCTOR_TYPE.
     * After that it is overwritten with whichever list is showing.
     */
    @Extra
    int                         mType;
    /**
     * Holds every list fragment this activity knows of, whether built here or recovered by tag, so
     * hideFragments can hide them all before one is shown. restoreFragment checks contains first,
     * so a fragment is never listed twice.
     */
    private ArrayList<Fragment> mFragments                 = new ArrayList<Fragment>();

    List<Doctor>                mListData                  = new ArrayList<Doctor>();
    List<Doctor>                mListCondition             = new ArrayList<Doctor>();
    private DoctorTeamAdapter   mAdapter;

    /**
     * Cached per type so that repeated switches show the same instance instead of rebuilding it.
     * Each stays null until it is built or restored from the fragment manager.
     */
    private DoctorTeamFragment  mDoctorFragment;
    private DoctorTeamFragment  mDietitianFragment;

    private DoctorTeamFragment  mBybFragment;

    /**
     * These values are also the fragment tags, as the strings "1", "2" and "3", and the "type"
     * argument. Changing one changes how restored fragments are found.
     */
    public final static int     DOCTOR_TYPE            = 1;
    public final static int     DIETICIAN_TYPE         = 2;
    public final static int     BYB_TEAM               = 3;

    private FragmentManager     mFragmentManager;

    /**
     * Null until the first successful cities or tags response. Once set, opening the matching
     * panel reuses it without another request.
     */
    private ArrayList<SpecialityAndCity> mDataCityList;
    private ArrayList<SpecialityAndCity> mDataSpecialityList;


    /**
     * Order matters here: initFragment normalizes and stores mType before initData reads it to
     * check the matching radio button.
     */
    @AfterViews void initViews() {
        mLayoutNavRight.setVisibility(View.VISIBLE);

        ImageLoaderView view = (ImageLoaderView) mLayoutNavRight.findViewById(R.id.img_nav_right);
        view.loadLocalDrawable(R.drawable.icon_doctor_team_search);
        view.setVisibility(View.VISIBLE);

        mAdapter = new DoctorTeamAdapter(activity);
        mAdapter.updateData(mListData);

        initFragment(mType);
        initData();

        mLeftView.setOnProvinceSelectedListener(this);
        mRightView.setOnSpecialitySelectedListener(this);
    }

    private void initFragment(int type)
    {
        // No type passed: fall back to the doctor list
        type = type == 0 ? 1 : type;

        // Looking fragments up by tag recovers any that the fragment manager kept, for example
        // after the activity is recreated. They are then reused rather than added to the container
        // a second time.
        mFragmentManager = getSupportFragmentManager();
        if (mDoctorFragment == null) mDoctorFragment = restoreFragment(DOCTOR_TYPE);
        if (mDietitianFragment == null) mDietitianFragment = restoreFragment(DIETICIAN_TYPE);
        if (mBybFragment == null) mBybFragment = restoreFragment(BYB_TEAM);

        // The bundle is read only when a new fragment is built. Cached or restored fragments keep
        // the arguments they were created with.
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // Every known fragment is hidden first, so after commit only the chosen one is visible.
        hideFragments(fragmentTransaction);

        // A type outside 1 to 3, such as 4, matches no case. All lists stay hidden, mType is
        // unchanged, and the header and query bar keep their visibility.
        switch (type)
        {
            case DOCTOR_TYPE:
                if (mDoctorFragment == null)
                {
                    mDoctorFragment = DoctorTeamFragment_.builder().arg(bundle).build();
                    fragmentTransaction.add(R.id.fl_container, mDoctorFragment, String.valueOf(DOCTOR_TYPE));
                    mFragments.add(mDoctorFragment);
                }
                else
                {
                    fragmentTransaction.show(mDoctorFragment);
                }
                mType = DOCTOR_TYPE;

                mEffectBtnBybTeamHeader.setVisibility(View.GONE);
                mLinearQuery.setVisibility(View.VISIBLE);
                break;
            case DIETICIAN_TYPE:
                if (mDietitianFragment == null)
                {
                    mDietitianFragment = DoctorTeamFragment_.builder().arg(bundle).build();
                    fragmentTransaction.add(R.id.fl_container, mDietitianFragment, String.valueOf(DIETICIAN_TYPE));
                    mFragments.add(mDietitianFragment);
                }
                else
                {
                    fragmentTransaction.show(mDietitianFragment);
                }
                mType = DIETICIAN_TYPE;

                mEffectBtnBybTeamHeader.setVisibility(View.GONE);
                mLinearQuery.setVisibility(View.VISIBLE);
                break;
            case BYB_TEAM:
                if (mBybFragment == null)
                {
                    mBybFragment = DoctorTeamFragment_.builder().arg(bundle).build();
                    fragmentTransaction.add(R.id.fl_container, mBybFragment, String.valueOf(BYB_TEAM));
                    mFragments.add(mBybFragment);
                }
                else
                {
                    fragmentTransaction.show(mBybFragment);
                }
                mType = BYB_TEAM;

                // Type 3 shows the team header link and hides the province and speciality query
                // bar; types 1 and 2 do the reverse.
                mEffectBtnBybTeamHeader.setVisibility(View.VISIBLE);
                mLinearQuery.setVisibility(View.GONE);
                break;
        }

        // commitAllowingStateLoss lets the switch proceed even after the activity state has been
        // saved. The cost is that this change may be lost if the activity is later restored from
        // that saved state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Returns null when no fragment carries that tag. The cast assumes anything stored under these
     * tags is a DoctorTeamFragment.
     */
    private DoctorTeamFragment restoreFragment(int type)
    {
        DoctorTeamFragment fragment = (DoctorTeamFragment) mFragmentManager.findFragmentByTag(String.valueOf(type));
        if (fragment != null && !mFragments.contains(fragment))
        {
            mFragments.add(fragment);
        }
        return fragment;
    }

    private void hideFragments(FragmentTransaction fragmentTransaction)
    {
        if (!CommonUtility.Utility.isNull(mFragments))
        {
            for (Fragment fragment : mFragments)
            {
                if (!CommonUtility.Utility.isNull(fragment))
                {
                    fragmentTransaction.hide(fragment);
                }
            }
        }
    }

    /**
     * Brings the radio buttons into line with mType. Any value other than 1, 2 or 3 leaves their
     * checked states as they were.
     */
    private void initData()
    {
        switch (mType)
        {
            case 1:
                mRadioDoctor.setChecked(true);
                mRadioDietician.setChecked(false);
                mRadioByb.setChecked(false);
                break;
            case 2:
                mRadioDoctor.setChecked(false);
                mRadioDietician.setChecked(true);
                mRadioByb.setChecked(false);
                break;
            case 3:
                mRadioDoctor.setChecked(false);
                mRadioDietician.setChecked(false);
                mRadioByb.setChecked(true);
                break;
        }
    }

    @Override
    @Click({R.id.radioBtn_doctor, R.id.radioBtn_dietician, R.id.radioBtn_byb, R.id.linear_province, R.id.linear_expertise, R.id.ll_nav_left, R.id.ll_nav_right,
            R.id.effectLayout_byb_team_header}) public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            // Both filter panels are closed before switching, so a panel left open over one list
            // does not stay over the next.
            case R.id.radioBtn_doctor:
                allDismiss();
                initFragment(DOCTOR_TYPE);
                break;

            case R.id.radioBtn_dietician:
                allDismiss();
                initFragment(DIETICIAN_TYPE);
                break;

            case R.id.radioBtn_byb:
                allDismiss();
                initFragment(BYB_TEAM);
                break;

            case R.id.effectLayout_byb_team_header:
                // Opens a help page with a fixed title and address; only the team header shown for
                // type 3 can trigger it.
                WebViewHelpActivity.go2Page(activity, "团队介绍", "http://www.team-site.example/m/clinic.php?id=1");
                break;

            // On the first tap this only sends the cities request, and the panel opens later in
            // onSuccess. Later taps use mDataCityList directly, and because leftViewShow toggles,
            // tapping while the panel is open closes it.
            case R.id.linear_province:
                if(CommonUtility.Utility.isNull(mDataCityList)) {
                    getCityData();
                } else {
                    mLeftView.updateList(mDataCityList);
                    leftViewShow();
                    rightDismiss();
                }
                break;
            case R.id.linear_expertise:
                if(CommonUtility.Utility.isNull(mDataSpecialityList)) {
                    getSpeciality();
                } else {
                    mRightView.updateList(mDataSpecialityList);
                    rightViewShow();
                    leftDismiss();
                }
                break;

            case R.id.ll_nav_left:
                finish();
                break;

            case R.id.ll_nav_right:
                allDismiss();
                // Both panels are closed before the search screen starts, so none is left open on
                // return.
                DoctorSearchActivity_.intent(activity).start();
                break;
        }
    }

    private void getCityData()
    {
        HashMap<String, Object> param = CommonUtility.Utility.getJSONGetMap();
        // The activity passes itself as the callback, and the response comes back to onSuccess
        // under tag request_3.
        mRequestInterceptor.request(activity, "/weitang/users/public/cities", param, this, R.id.request_3);
    }

    private void getSpeciality()
    {
        HashMap<String, Object> param = CommonUtility.Utility.getJSONGetMap();
        // The tags request sends type 1 and is answered under tag request_4.
        param.put("type", 1);
        mRequestInterceptor.request(activity, "/weitang/users/public/tags", param, this, R.id.request_4);
    }

    @Override
    public void onSuccess(EventTypeRequest eventTypeRequest)
    {
        super.onSuccess(eventTypeRequest);

        // Each response is routed by the tag given when its request was sent. request_2 only
        // stores the parsed doctors in mListCondition and touches no views.
        switch (eventTypeRequest.getTag())
        {
            case R.id.request_2:
                List<Doctor> tempListTwo = CommonUtility.JSONObjectUtility.convertJSONArray2Array(eventTypeRequest.getData().optJSONArray("itemList"),
                        Doctor.class);
                mListCondition = tempListTwo;
                break;

            case R.id.request_3:
                mDataCityList = CommonUtility.JSONObjectUtility.convertJSONArray2Array(
                        eventTypeRequest.getData().optJSONArray("itemList"), SpecialityAndCity.class);
                // An extra entry with a fixed name is inserted at index 0, ahead of the server
                // entries, so 5 returned cities give 6 rows. Because the list is cached
                // afterwards, this happens once per successful request.
                SpecialityAndCity entityProvince = new SpecialityAndCity();
                entityProvince.name = "全部";
                mDataCityList.add(0, entityProvince);
                mLeftView.updateList(mDataCityList);
                // The panel opens the same way as in the cached branch of onClick: this panel
                // toggles and the other one closes.
                leftViewShow();
                rightDismiss();
                break;

            case R.id.request_4:
                mDataSpecialityList = CommonUtility.JSONObjectUtility.convertJSONArray2Array(
                        eventTypeRequest.getData().optJSONArray("itemList"), SpecialityAndCity.class);
                // The speciality list gets the same leading fixed-name entry as the city list, so
                // its first row is never a server item.
                SpecialityAndCity entityGoodAt = new SpecialityAndCity();
                entityGoodAt.name = "全部";
                mDataSpecialityList.add(0, entityGoodAt);
                mRightView.updateList(mDataSpecialityList);
                rightViewShow();
                leftDismiss();
                break;
        }
    }

    /**
     * Each side is dismissed only if it is currently shown, so calling this with both panels
     * closed does nothing.
     */
    private void allDismiss() {
        rightDismiss();
        leftDismiss();
    }

    private void leftDismiss()
    {
        if(mLeftView.isShown()){
            mLeftView.dismiss();
        }
    }

    private void rightDismiss() {
        if(mRightView.isShown()) {
            mRightView.dismiss();
        }
    }

    /**
     * Acts as a toggle rather than a plain show: if the panel is already visible, it is dismissed.
     */
    private void leftViewShow()
    {
        if(mLeftView.isShown()){
            mLeftView.dismiss();
        } else {
            mLeftView.show();
        }
    }

    private void rightViewShow() {
        if(mRightView.isShown()) {
            mRightView.dismiss();
        } else {
            mRightView.show();
        }
    }

    /**
     * Only the header label changes here; the displayed list is not filtered by this activity.
     */
    @Override
    public void onProvinceSelected(String province)
    {
        mTextProvince.setText(province);
    }

    @Override
    public void onSpecialitySelected(String recordTypes)
    {
        mTextExpertise.setText(recordTypes);
    }

}
