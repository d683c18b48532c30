/*
 * Hosts either the notification list or the private-letter list in a single container, chosen by
 * the mType extra. During setup it logs a page view, asks the server to mark every item of that
 * kind as read, and adds the matching fragment. The dustbin button asks the server to clear the
 * current kind. onSuccess then shows a toast and posts an EventTypeClearNotification carrying that
 * kind, and for private letters it also resets a stored flag to 0. Each request carries its own
 * tag, and only the two clear tags get a response in onSuccess.
 */
package com.evdetec.patient.personal.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.personal.fragment.MyPrivateLetterFragment_;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.notices.event.EventTypeClearNotification;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.personal.fragment.MyNotificationFragment_;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_my_notification)
public class MyNotificationActivity extends WBaseActivity {

    /** 消息通知类型：通知 */
    public static final int EXTRA_NOTIFICATION = 0;
    /** 消息通知类型:私信 */
    public static final int EXTRA_PRIVATE_LETTER = EXTRA_NOTIFICATION + 1;

    public static final int CURRENT_POSITION_ZERO = 0;
    public static final int CURRENT_POSITION_ONE = CURRENT_POSITION_ZERO + 1;
    public static final int ACTION_CLEAN = 1;
    /**
     * PLATFORM_ANDROID and ROLE_PATIENT both equal 2, but they are separate fields, sent as
     * platform and role when marking notices read.
     */
    public static final int PLATFORM_ANDROID = 2;
    public static final int ACTION_MARK = ACTION_CLEAN + 1;
    public static final int ROLE_PATIENT = 2;

    /**
     * Read from the launching intent. Expected to be EXTRA_NOTIFICATION or EXTRA_PRIVATE_LETTER,
     * and the field keeps 0, meaning notifications, when the extra is absent.
     */
    @Extra
    public int mType;

    @AfterViews
    public void initData() {
        initActionBar();
        mActionBar.setImageNavRightResource(R.drawable.icon_dustbin);

        // The fragment is added rather than replaced, and committed with state loss allowed, so
        // setup does not throw if the state has already been saved.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = null;
        switch (mType) {
            case EXTRA_NOTIFICATION:
                mActionBar.setNavTitle("系统通知");
                PYApplication.mReport.saveOnClick(activity, new ActionInfo("10134", "1000", 88));        //通知页面
                // The mark-as-read request is sent as the screen opens, before the list fragment
                // is built.
                putNoticesAllIsRead();
                fragment = MyNotificationFragment_.builder().build();
                break;
            case EXTRA_PRIVATE_LETTER:
                PYApplication.mReport.saveOnClick(activity, new ActionInfo("10133", "1000", 88));        //私信页面
                mActionBar.setNavTitle("私信");
                putPrivateMessageAllIsRead();
                fragment = MyPrivateLetterFragment_.builder().build();
                break;
        }
        fragmentTransaction.add(R.id.frame_container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only the action-bar right button is handled. The clear request differs by mType in its
        // path, in the parameter map (put or delete) and in the response tag.
        switch (view.getId()) {
            case R.id.ll_nav_right:
                switch (mType) {
                    case EXTRA_NOTIFICATION:
                        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10134", "1002", 227));        //点击 清空
                        // Passes activity as the listener, so the reply reaches onSuccess under
                        // tag request_2.
                        mRequestInterceptor.request (activity, "/weitang/notices/users/delete_notice"
                                , NetUtility.getJSONPutMap(), activity, R.id.request_2);
                        break;
                    case EXTRA_PRIVATE_LETTER:
                        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10133", "1001", 227));        //点击 清空
                        // Uses the delete map, and its reply is matched by tag request_3.
                        mRequestInterceptor.request (activity, "/weitang/users/clear_business_notice",
                                NetUtility.getJSONDeleteMap(), activity, R.id.request_3);
                        break;
                }
        }
    }

    private void putNoticesAllIsRead() {
        HashMap<String, Object> params = NetUtility.getJSONPutMap();
        // Role and platform are added to the put map. The trailing false is passed to request
        // unchanged, and onSuccess has no branch for tag request_4.
        params.put("role", ROLE_PATIENT);
        params.put("platform", PLATFORM_ANDROID);
        mRequestInterceptor.request (activity, "/weitang/notices/users/mark_all_is_read", params, this, R.id.request_4, false);
    }

    private void putPrivateMessageAllIsRead() {
        // Sends the bare put map with no extra fields, under tag request_5, which onSuccess does
        // not handle either.
        mRequestInterceptor.request (activity, "/weitang/users/mark_all_notice_is_read", NetUtility.getJSONPutMap(), this, R.id.request_5, false);
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        // The base handler runs first; after that only the clear replies are acted on here, so
        // mark-as-read replies bring no visible change.
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_2:
                CommonUtility.UIUtility.toast(activity, "通知已清空");
                // Carries the cleared kind, so listeners can tell a notification clear from a
                // private-letter clear.
                EventBus.getDefault().post(new EventTypeClearNotification(EXTRA_NOTIFICATION));
                break;
            case R.id.request_3:
                CommonUtility.UIUtility.toast(activity, "私信已清空");
                EventBus.getDefault().post(new EventTypeClearNotification(EXTRA_PRIVATE_LETTER));
                // After private letters are cleared, the stored new-message flag is set to 0.
                CommonUtility.SharedPreferencesUtility.put(activity, "PREFKEY_IS_NEED_SHOW_NEW_PRIVATE_MSG", 0);
                break;
        }
    }
}
