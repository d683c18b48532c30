package com.alnedex.common.application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.alnedex.common.R;
import com.alnedex.common.cookie.CookieStoreManager_;
import com.alnedex.common.event.EventTypeLoginOrLogout;
import com.alnedex.common.event.EventTypeNetWorkChange;
import com.alnedex.common.manager.net.NetManager;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.report.Report;
import com.evdetec.patient.BuildConfig;

import com.bumptech.glide.request.target.ViewTarget;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * The application core every layer shares:
 * <ul>
 * <li>the usage reporter {@link #mReport};</li>
 * <li>the stack of open screens (addActivity / removeActivity by the base activities,
 * finishActivity(Class), finishAll(), getActivityByKey(class name));</li>
 * <li>login gating: putFilterKey registers a view id whose click needs a login, doFilterLogin
 * sends a signed-out user to the login page instead (the login and main pages are app screens:
 * forward2LoginPage / forwardMainPage are filled by the app's application class);</li>
 * <li>the server settings (NetManager's base request paths), the response envelope helpers
 * (isRespSuccess / getRespCode / getRespMsg, see RequestInterceptor) and the request headers
 * (putInfo2Header / removeInfoFromHeader, initAccessIdSecretKey for the signature);</li>
 * <li>the date the record screens work on (get/setCurrentDateTime);</li>
 * <li>EventTypeNetWorkChange, posted when the connection changes.</li>
 * </ul>
 * onCreate runs initOnce() (the singletons and settings), then onApplicationCreate().
 */
public abstract class BaseApplication extends Application {

    static {
        // The screens keep their own objects in the tags of image views (a splash, a banner), so
        // Glide keeps its requests under an id of its own.
        ViewTarget.setTagId(R.id.glide_tag);
    }

    /** The usage reporter: mReport.saveOnClick(context, new ActionInfo(...)). */
    public static Report mReport;

    /** The date the record screens work on; today unless a screen picked another day. */
    public DateTime mGlobalDateTime;

    private final List<Activity> mActivities = new ArrayList<Activity>();
    private final Set<Integer>   mFilterKeys = new HashSet<Integer>();

    @Override
    public void onCreate() {
        super.onCreate();
        initOnce();
        onApplicationCreate();
    }

    /**
     * Sets up the singletons: the reporter, the request signing keys.
     */
    public void initOnce() {
        mReport = new Report(this);
        mGlobalDateTime = DateTime.now();
        initAccessIdSecretKey();
        registerNetworkReceiver();
    }

    /**
     * Posts EventTypeNetWorkChange (connected or not, and the network type) on every change of
     * the connection; the screens react in onNetChanged.
     */
    private void registerNetworkReceiver() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                boolean connected = info != null && info.isConnected();
                EventBus.getDefault().post(new EventTypeNetWorkChange(connected, connected ? info.getType() : -1));
            }
        };
        // A system broadcast only, so no export flag is needed.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Work done each time the application is created, after initOnce.
     */
    public void onApplicationCreate() {
    }

    // ------------------------------------------------------------------ open screens

    public void addActivity(Activity activity) {
        synchronized (mActivities) {
            mActivities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        synchronized (mActivities) {
            mActivities.remove(activity);
        }
    }

    /** Finishes every open screen of this class (e.g. ChatActivity_.class). */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : openActivities()) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /** Finishes every open screen whose class has this simple or full name. */
    public void finishActivity(String className) {
        for (Activity activity : openActivities()) {
            Class<?> cls = activity.getClass();
            if (cls.getSimpleName().equals(className) || cls.getName().equals(className)) {
                activity.finish();
            }
        }
    }

    /** Finishes every open screen. */
    public void finishAll() {
        for (Activity activity : openActivities()) {
            activity.finish();
        }
    }

    /**
     * The most recently opened screen whose class has this full name, or null.
     */
    public Activity getActivityByKey(String key) {
        List<Activity> activities = openActivities();
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass().getName().equals(key)) {
                return activities.get(i);
            }
        }
        return null;
    }

    private List<Activity> openActivities() {
        synchronized (mActivities) {
            return new ArrayList<Activity>(mActivities);
        }
    }

    // ------------------------------------------------------------------ login gating

    /**
     * Marks the view id (an R.id, unique in the app) of owner's screen as needing a login.
     */
    public void putFilterKey(Object owner, int viewId) {
        mFilterKeys.add(viewId);
    }

    /**
     * For a click on viewId: when it needs a login and nobody is signed in, opens the login page
     * and returns true (the click must go no further); otherwise returns false.
     */
    public boolean doFilterLogin(Object owner, int viewId) {
        if (mFilterKeys.contains(viewId) && !isLogin()) {
            forward2LoginPage();
            return true;
        }
        return false;
    }

    /** Whether a user is signed in: an access id is stored. */
    public boolean isLogin() {
        return !TextUtils.isEmpty(CookieStoreManager_.getInstance_(this).getAccessId());
    }

    public void forward2LoginPage() {
        forward2LoginPage(false);
    }

    /**
     * Opens the app's login page.
     *
     * @param back2Home after the login, go to the main page
     */
    public abstract void forward2LoginPage(boolean back2Home);

    /** Opens the app's main page from context. */
    public abstract void forwardMainPage(Context context);

    // ------------------------------------------------------------------ server settings

    public NetManager getNetManager() {
        return NetManager_.getInstance_(this);
    }

    /** The old API base path (NetManager). */
    public String getBaseRequestPath() {
        return getNetManager().getBaseRequestPath();
    }

    /** The new API base path (NetManager). */
    public String getNewApiBaseRequestPath() {
        return getNetManager().getBaseRequestNewPath();
    }

    public String getBuildType() {
        return BuildConfig.BUILD_TYPE;
    }

    public boolean isRelease() {
        return "release".equals(getBuildType());
    }

    // ------------------------------------------------------------------ the envelope

    public boolean isRespSuccess(JSONObject response) {
        return RequestInterceptor.isRespSuccess(response);
    }

    public String getRespCode(JSONObject response) {
        return RequestInterceptor.getRespCode(response);
    }

    public String getRespMsg(JSONObject response) {
        return RequestInterceptor.getRespMsg(response);
    }

    // ------------------------------------------------------------------ request headers and signing

    /** Reloads the stored session and access keys that requests carry and are signed with. */
    public void initAccessIdSecretKey() {
        NetManager netManager = getNetManager();
        netManager.initCookieManager();
        netManager.initAccessIdSecretKey();
    }

    /** Adds a header to every request from now on. */
    public void putInfo2Header(String name, String value) {
        getNetManager().getNetBuilder().header(name, value);
    }

    public void removeInfoFromHeader(String name) {
        getNetManager().getNetBuilder().removeHeader(name);
    }

    /**
     * A login or logout changes the keys requests are signed with; the reports queued meanwhile
     * are sent.
     */
    public void onEventMainThread(EventTypeLoginOrLogout event) {
        initAccessIdSecretKey();
        reportThread(true);
    }

    // ------------------------------------------------------------------ reports, dates

    /**
     * Sends the queued usage reports now (sendNow), or leaves them for the next report.
     */
    public void reportThread(boolean sendNow) {
        if (sendNow && mReport != null) {
            mReport.send();
        }
    }

    public DateTime getCurrentDateTime() {
        if (mGlobalDateTime == null) {
            mGlobalDateTime = DateTime.now();
        }
        return mGlobalDateTime;
    }

    public void setCurrentDateTime(DateTime dateTime) {
        mGlobalDateTime = dateTime;
    }
}
