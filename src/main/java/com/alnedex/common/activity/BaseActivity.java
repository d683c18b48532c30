package com.alnedex.common.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alnedex.common.R;
import com.alnedex.common.application.BaseApplication;
import com.alnedex.common.event.EventTypeLoginOrLogout;
import com.alnedex.common.event.EventTypeNetWorkChange;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetManager;
import com.alnedex.common.managergoal.ManageGoal;
import com.alnedex.common.net.ApiProcess;
import com.alnedex.common.secret.UserSecret;
import com.alnedex.common.struct.FunctionManager;
import com.alnedex.common.task.net.OnRequestListener;
import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ActionBar;
import com.alnedex.common.widget.wheel.utility.WheelViewUtility;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

/**
 * What every screen shares: the request helpers (mRequestInterceptor, mApiProcess ...) and their
 * answers (onSuccess / onFail), named callbacks for its fragments (mFunctionManager), the title
 * bar (initActionBar, whose back button closes the screen through onClick), registration on
 * EventBus for the screen's onEvent methods (log in or out reaches onLoginOrLogout, a network
 * change onNetChanged), and the application's list of open screens. onAppActive runs when the app
 * comes to the front, setReport each time the screen does.
 */
@EActivity
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, OnRequestListener {

    /** Screens started and not stopped, over the whole app: 0 means the app is in the background. */
    private static int sStartedCount;

    /** This screen (for inner classes and callbacks that need the activity). */
    public BaseActivity activity;
    public BaseApplication mApplication;
    public ActionBar mActionBar;
    /** Callbacks of this screen that its fragments call by name. */
    public FunctionManager mFunctionManager = new FunctionManager();

    @Bean
    public RequestInterceptor mRequestInterceptor;
    @Bean
    public ApiProcess mApiProcess;
    @Bean
    public NetManager mNetManager;
    @Bean
    public UserSecret mUserSecret;
    @Bean
    public WheelViewUtility mWheelViewUtility;
    @Bean
    public ManageGoal mManagerGoal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        mApplication = (BaseApplication) getApplication();
        mApplication.addActivity(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (sStartedCount++ == 0) {
            onAppActive();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setReport();
    }

    /** Reports the visit of this screen (each time it comes to the front); none by default. */
    public void setReport() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        sStartedCount--;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        mApplication.removeActivity(this);
        super.onDestroy();
    }

    /**
     * The app came to the front (first screen started, or back from the background).
     */
    public void onAppActive() {
    }

    /**
     * Looks up the title bar (id mActionBar); its back button and right button report to onClick.
     */
    public void initActionBar() {
        mActionBar = (ActionBar) findViewById(R.id.mActionBar);
        mActionBar.getNavLeftLayout().setOnClickListener(this);
        mActionBar.getNavRightLayout().setOnClickListener(this);
    }

    /**
     * For a screen without a title bar: its own back button (id ll_nav_left) reports to onClick.
     */
    public void setNavBack() {
        findViewById(R.id.ll_nav_left).setOnClickListener(this);
    }

    /**
     * The back button (ll_nav_left) closes the screen; subclasses add their own buttons.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_nav_left) {
            CommonUtility.UIUtility.hideKeyboard(activity);
            finish();
        }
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

    public void onEventMainThread(EventTypeNetWorkChange event) {
        onNetChanged(event.isConnect, event.netType);
    }

    /** The user logged in or out. */
    public void onLoginOrLogout(EventTypeLoginOrLogout event) {
    }

    /**
     * The network changed.
     *
     * @param type a ConnectivityManager.TYPE_* value (1 is Wi-Fi), -1 when none
     */
    public void onNetChanged(boolean isConnect, int type) {
    }
}
