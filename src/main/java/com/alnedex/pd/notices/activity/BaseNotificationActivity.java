/*
 * Message centre activity that pairs a RadioGroup of two tabs with a ViewPager of the subclass's
 * fragments and keeps the two in step in both directions. initView wires up the pages and tabs,
 * then sends two mark-as-read requests. The title bar's right button sends the clear request for
 * the page on screen, and onSuccess turns each clear reply into a toast and an
 * EventTypeClearNotification on the EventBus. Nothing in this class calls initView, so a subclass
 * must call it once the views are bound.
 */
package com.alnedex.pd.notices.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.alnedex.common.adapter.FragmentPagerAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.notices.event.EventTypeClearNotification;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The message centre's two pages, notifications and private letters (the subclass's
 * initFragments, in that order), under two tabs. Opening it marks both as read; the title bar's
 * "清空" clears the page shown (EventTypeClearNotification tells the lists and the badges).
 */
@EActivity
public abstract class BaseNotificationActivity extends PDBaseActivity {

    /** role and platform of the notifications: a patient, on Android. */
    public static final int ROLE_PATIENT     = 2;
    public static final int PLATFORM_ANDROID = 2;

    @ViewById
    public RadioGroup mRadioGroupTab;
    @ViewById
    public ViewPager mViewPager;

    /** The notification page, then the private letter page. */
    public abstract List<Fragment> initFragments();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pd_notification);
    }

    /** Sets up the title bar, the tabs and the pages, and marks everything read. */
    public void initView() {
        initActionBar();
        mActionBar.setNavTitle("消息");
        mActionBar.setTextNavRight("清空");
        // Pager positions follow the list order, so the notification fragment must come first for
        // the tab mapping below to hold.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), initFragments()));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Any page other than 0 checks the private letter tab. The two listeners drive
                // each other, so a swipe and a tap both end with the tab and the page in
                // agreement.
                mRadioGroupTab.check(position == 0 ? R.id.mRadioNotification : R.id.mRadioPrivateLetter);
            }
        });
        mRadioGroupTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the notification tab maps to page 1.
                mViewPager.setCurrentItem(checkedId == R.id.mRadioNotification ? 0 : 1);
            }
        });
        // Checks the first tab explicitly so that the tab state matches page 0 from the start.
        mRadioGroupTab.check(R.id.mRadioNotification);

        Params params = NetUtility.getJSONPutMap();
        params.put("role", ROLE_PATIENT);
        params.put("platform", PLATFORM_ANDROID);
        // Both mark-read requests pass false as their last argument, unlike the clear requests.
        // Their reply tags, request_1 and request_2, get no handling in onSuccess.
        mRequestInterceptor.request(activity, "/weitang/notices/users/mark_all_is_read", params, this, R.id.request_1, false);
        mRequestInterceptor.request(activity, "/weitang/users/mark_all_notice_is_read", NetUtility.getJSONPutMap(), this, R.id.request_2, false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ll_nav_right) {
            // Clearing applies to the page on screen: page 0 clears the notifications, and any
            // other page clears the private letters, each with its own path and request tag.
            if (mViewPager.getCurrentItem() == 0) {
                mRequestInterceptor.request(activity, "/weitang/notices/users/delete_notice", NetUtility.getJSONPutMap(), this, R.id.request_3);
            } else {
                mRequestInterceptor.request(activity, "/weitang/users/clear_business_notice", NetUtility.getJSONDeleteMap(), this, R.id.request_4);
            }
        }
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        // Only the two clear replies are handled. The posted event carries the list type, so only
        // the matching list empties.
        switch (event.getTag()) {
            case R.id.request_3:
                CommonUtility.UIUtility.toast(activity, "通知已清空");
                EventBus.getDefault().post(new EventTypeClearNotification(EventTypeClearNotification.TYPE_NOTIFICATION));
                break;
            case R.id.request_4:
                CommonUtility.UIUtility.toast(activity, "私信已清空");
                EventBus.getDefault().post(new EventTypeClearNotification(EventTypeClearNotification.TYPE_PRIVATE_LETTER));
                break;
        }
    }
}
