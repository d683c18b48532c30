/*
 * Shared base for the profile-completion pages. It holds the request parameter map that each page
 * fills, posts that map to the profile-update endpoint and, when the request succeeds, asks the
 * host activity to move on. A click on the next button calls go2Next, which subclasses override to
 * put their field into mParams and call updatePatientProfile; onSuccess for tag request_0 then
 * calls NextListener.next.
 */
package com.evdetec.patient.access.register.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseFragment;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.utility.IntentUtility;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment
public class UserInfoCompleteBaseFragment extends WBaseFragment {

    public HashMap<String, Object> mParams = null;
    public NextListener mNextListener = null;

    public interface NextListener {
        void next();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement NextListener, otherwise this cast throws
        // ClassCastException on attach.
        mNextListener = (NextListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each fragment instance gets its own map here, which its go2Next then fills.
        mParams = NetUtility.getJSONPostMap();
        // Without a login, the page shows a toast, opens the login screen and finishes its
        // activity.
        if (!mUserUtility.isLogin()) {
            CommonUtility.UIUtility.toast(activity, "请先登录");
            IntentUtility.go2Login(activity);
            activity.finish();
        }
    }

    @Click
    public void mBtnNext(View v) {
        CommonUtility.DebugLog.e("mark", "next click.....................");
        go2Next();
    }

    /**
     * Empty here, so a page that does not override it does nothing when the button is pressed.
     */
    public void go2Next() {

    }

    public void doChangeMainPosition() {
        if (mNextListener != null) {
            mNextListener.next();
        }
    }

    public void updatePatientProfile() {
        // The tag request_0 is the value that every onSuccess in these pages switches on.
        mRequestInterceptor.request(activity, "/weitang/patients/update_profile", mParams, this, R.id.request_0);
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_0:
                // Only the request_0 tag advances the flow; other tags are ignored here.
                doChangeMainPosition();
                break;
            default:
                break;
        }
    }
}
