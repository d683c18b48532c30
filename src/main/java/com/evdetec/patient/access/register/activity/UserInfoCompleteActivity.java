/*
 * Hosts an eight-step profile wizard in one activity, swapping fragments in a container and moving
 * a step indicator with them. next, called by the fragments through NextListener, advances the
 * position, and the nav-left button calls prev to go back. From position 4, a patient whose
 * diagnosis is not a diabetes type jumps over positions 5 and 6, and prev undoes that jump from
 * position 7. Passing the last step sends the improve_profile request, posts score-update and
 * login events, opens a web page when the source type is 1, and finishes.
 */
package com.evdetec.patient.access.register.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.access.register.fragment.UserInfoComplete1Fragment_;
import com.evdetec.patient.access.register.fragment.UserInfoComplete2Fragment_;
import com.evdetec.patient.access.register.fragment.UserInfoComplete3Fragment_;
import com.evdetec.patient.access.register.fragment.UserInfoComplete4Fragment_;
import com.evdetec.patient.access.register.fragment.UserInfoComplete5Fragment_;
import com.evdetec.patient.access.register.fragment.UserInfoComplete6Fragment_;
import com.evdetec.patient.access.register.fragment.UserInfoComplete7Fragment_;
import com.evdetec.patient.access.register.fragment.UserInfoComplete8Fragment_;
import com.evdetec.patient.access.register.fragment.UserInfoCompleteBaseFragment;
import com.evdetec.patient.access.register.view.UserInfoCompleteStepView;
import com.alnedex.common.event.EventTypeLoginOrLogout;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.receiver.event.EventTypeUpdateScore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_userinfo_complete)
public class UserInfoCompleteActivity extends WBaseActivity implements UserInfoCompleteBaseFragment.NextListener {

    @ViewById
    FrameLayout mLayoutContainer;
    @ViewById
    UserInfoCompleteStepView mStepView;

    /**
     * A value of 1 opens the sugar-control web page once the last step is passed.
     */
    @Extra
    public int mSourceType = 0;

    /**
     * The extra is reset to 0 in afterView, so the wizard starts at the first step whatever value
     * is passed in.
     */
    @Extra
    public int mCurrentPosition = 0;

    /**
     * The list index is the step position. The skip logic in next and prev relies on this order.
     */
    List<Fragment> mFragments = new ArrayList<>();

    @AfterViews
    public void afterView() {
        initActionBar();
        mActionBar.setNavTitle("完善资料");

        mFragments.add(UserInfoComplete1Fragment_.builder().build());
        mFragments.add(UserInfoComplete2Fragment_.builder().build());
        mFragments.add(UserInfoComplete3Fragment_.builder().build());
        mFragments.add(UserInfoComplete4Fragment_.builder().build());
        mFragments.add(UserInfoComplete5Fragment_.builder().build());
        mFragments.add(UserInfoComplete6Fragment_.builder().build());
        mFragments.add(UserInfoComplete7Fragment_.builder().build());
        mFragments.add(UserInfoComplete8Fragment_.builder().build());

        mCurrentPosition = 0;
        // The step count comes from the list size, so the indicator shows eight steps.
        mStepView.setComplectingPosition(mCurrentPosition)
                .setStepNum(mFragments.size())
                .setCompletedLineColor(Color.parseColor("#cccccc"))
                .setUnCompletedLineColor(Color.parseColor("#cccccc"))
                .setCompleteIcon(ContextCompat.getDrawable(activity, R.drawable.icon_userinfo_complete_step_default))
                .setDefaultIcon(ContextCompat.getDrawable(activity, R.drawable.icon_userinfo_complete_step_default))
                .setAttentionIcon(ContextCompat.getDrawable(activity, R.drawable.icon_userinfo_complete_step_current));
        addFragment(mFragments.get(mCurrentPosition));
    }

    @Override
    public void next() {
        // At position 4, a non-diabetes diagnosis gives 4 + 3 = 7. A diabetes diagnosis gives 5.
        // The patient is reloaded so the answer saved by the current fragment is seen.
        if (mCurrentPosition == 4) {
            mPatient = mUserUtility.getUserEntity();
            if (!mPatient.isDiagnoseByDiabetesType()) {//如果不是糖尿病类型，就跳过中间两步
                mCurrentPosition += 3;
            } else {
                mCurrentPosition++;
            }
        } else {
            mCurrentPosition++;
        }

        // Reaching 8, one past the last index, means every step is done.
        if (mCurrentPosition == mFragments.size()) {
            improveProfile();//完善资料
            EventBus.getDefault().post(new EventTypeUpdateScore());//更新积分
            EventBus.getDefault().post(new EventTypeLoginOrLogout(1));//登录
            if (mSourceType == 1) {//用户从控糖方案过来
                // Chooses the "www" or "stage" host from the release flag.
                String htmlAddress = String.format("http://%s.health-app.example/webapp/app/index.html#/report/control-sugar", mApplication.isRelease() ? "www" : "stage");
                WebViewHelpActivity.go2Page(activity, "控糖方案", htmlAddress);
            }
            finish();
        } else {
            mStepView.setComplectingPosition(mCurrentPosition);
            addFragment(mFragments.get(mCurrentPosition));
        }
    }

    public void prev() {
        // Going back from the first step closes the wizard.
        if (mCurrentPosition == 0) {
            finish();
        } else {
            // Mirrors next: from 7, a non-diabetes patient goes back to 4, and everyone else goes
            // to 6.
            if (mCurrentPosition == 7) {
                mPatient = mUserUtility.getUserEntity();
                if (!mPatient.isDiagnoseByDiabetesType()) {//如果不是糖尿病类型，就跳过中间两步
                    mCurrentPosition -= 3;
                } else {
                    mCurrentPosition--;
                }
            } else {
                mCurrentPosition--;
            }
            mStepView.setComplectingPosition(mCurrentPosition);
            addFragment(mFragments.get(mCurrentPosition));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_nav_left:
                prev();
                break;
            default:
                break;
        }
    }

    /**
     * Does not call super, so no activity or fragment state is written to the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    /**
     * 完善资料
     */
    public void improveProfile() {
        HashMap<String, Object> params = NetUtility.getJSONPostMap();
        // The credit request's reply goes to this activity's request callback.
        mRequestInterceptor.request(activity, "/weitang/credits/patients/improve_profile", params, this);
    }

    /**
     * 添加Fragment
     *
     * @param fragment
     */
    public void addFragment(Fragment fragment) {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        // replace drops the previous step's fragment, and nothing is added to the back stack, so
        // going back happens only through prev.
        mFragmentManager.beginTransaction().replace(R.id.mLayoutContainer, fragment).commit();
    }
}
