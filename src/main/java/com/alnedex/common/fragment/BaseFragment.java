package com.alnedex.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alnedex.common.R;
import com.alnedex.common.activity.BaseActivity;
import com.alnedex.common.event.EventTypeLoginOrLogout;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetManager;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.net.ApiProcess;
import com.alnedex.common.net.ApiProcess_;
import com.alnedex.common.struct.FunctionManager;
import com.alnedex.common.task.net.OnRequestListener;
import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ActionBar;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * What every fragment shares: its activity (and the activity's named callbacks,
 * mFunctionManager), the request helpers and their answers
 * (onSuccess / onFail), the title bar of its own layout (initActionBar), registration on EventBus
 * for its onEvent methods (log in or out reaches onLoginOrLogout), and onBackPressed for a host
 * that lets the fragment handle the back key first.
 */
@EFragment
public abstract class BaseFragment extends Fragment implements View.OnClickListener, OnRequestListener {

    /** The host activity, set once attached. */
    public FragmentActivity activity;
    /** This fragment (for inner classes and callbacks that need it). */
    public Fragment fragment = this;
    public ActionBar mActionBar;
    /** The host screen's named callbacks, null when the host is no BaseActivity. */
    public FunctionManager mFunctionManager;

    @Bean
    public RequestInterceptor mRequestInterceptor;
    @Bean
    public ApiProcess mApiProcess;
    @Bean
    public NetManager mNetManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        if (activity instanceof BaseActivity) {
            mFunctionManager = ((BaseActivity) activity).mFunctionManager;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the checked-in generated fragments of the first commit don't inject these helpers
        if (mRequestInterceptor == null) {
            mRequestInterceptor = RequestInterceptor_.getInstance_(getActivity());
            mApiProcess = ApiProcess_.getInstance_(getActivity());
            mNetManager = NetManager_.getInstance_(getActivity());
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Looks up the title bar (id mActionBar) in this fragment's view; its buttons report to onClick.
     */
    public void initActionBar() {
        mActionBar = (ActionBar) getView().findViewById(R.id.mActionBar);
        mActionBar.getNavLeftLayout().setOnClickListener(this);
        mActionBar.getNavRightLayout().setOnClickListener(this);
    }

    /**
     * The back button of the title bar (ll_nav_left) closes the host screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_nav_left) {
            CommonUtility.UIUtility.hideKeyboard(activity);
            activity.finish();
        }
    }

    /**
     * The back key, offered to the fragment by its host first.
     *
     * @return true when the fragment used it
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onSuccess(EventTypeRequest eventTypeRequest) {
    }

    @Override
    public void onFail(EventTypeRequest eventTypeRequest) {
    }

    public void onEventMainThread(EventTypeLoginOrLogout event) {
        onLoginOrLogout(event);
    }

    /** The user logged in or out. */
    public void onLoginOrLogout(EventTypeLoginOrLogout event) {
    }
}
