/*
 * Hosts the patient app's main screen, a bottom bar whose tabs swap lazily created fragments in
 * one content container, and starts the background work the screen needs. After the views are
 * bound, initData wires the tab listener, selects the starting tab, and fires the banner, profile,
 * goal, sync, version, self-check, medicine-list and daily sign-in requests. Server replies come
 * back either through inline callbacks or through onSuccess, keyed by request id, and feed shared
 * preferences, EventBus posts and fields that fragments read back. A one-time merge pushes locally
 * kept profile values to the server after the profile fetch when a stored flag asks for it. After
 * each sync, a background query counts newly synced device blood-sugar records and shows a tip on
 * the record tab.
 */
package com.evdetec.patient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.event.EventTypeFlexibleBanner;
import com.evdetec.patient.fragment.PersonalFragment_;
import com.evdetec.patient.fragment.RcdMainPageFragment_;
import com.evdetec.patient.integral.entity.SignInIntegral;
import com.evdetec.patient.mainpage.fragment.HomeFragment_;
import com.evdetec.patient.mall.event.EventCouponTip;
import com.evdetec.patient.mall.fragment.MallHomePageFragment42;
import com.evdetec.patient.mall.fragment.MallHomePageFragment42_;
import com.evdetec.patient.receiver.PushReceiver;
import com.evdetec.patient.sns.fragment.PatientSNSMainPageFragment_;
import com.evdetec.patient.utility.BottomBarUtility;
import com.evdetec.patient.views.GuideViewHome;
import com.evdetec.patient.views.HomeSignInView;
import com.evdetec.patient.views.HomeSignInView_;
import com.alnedex.common.event.EventTypeAccountExpired;
import com.alnedex.common.event.EventTypeLoginOrLogout;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.fragment.BaseFragment;
import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.bottombar.BottomBar;
import com.alnedex.common.widget.bottombar.OnMenuTabClickListener;
import com.alnedex.common.widget.flexlayout.FlexLayout;
import com.alnedex.common.widget.searchview.SearchView;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.api.IBBSNetService;
import com.alnedex.pd.api.IBloodSugarService;
import com.alnedex.pd.api.ICreditsService;
import com.alnedex.pd.api.IMedicineLogicListService;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.entity.Banner;
import com.alnedex.pd.event.EventTypeGetUserInfo;
import com.alnedex.pd.event.EventTypeTabCount;
import com.alnedex.pd.fragment.AppUpdateView;
import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.alnedex.pd.goal.utility.ManageGoalUtility_;
import com.alnedex.pd.patient.event.EventTypeUpdatePatientInfo;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.sns.entity.SNSUnread;
import com.alnedex.pd.sns.fragment.SNSMainPageFragment;
import com.alnedex.pd.sns.i.IActivity;
import com.alnedex.pd.sync.event.EventTypeSync;
import com.alnedex.pd.sync.service.SyncService;
import com.alnedex.pd.sync.service.SyncService_;
import com.alnedex.pd.utility.PDUtility;
import com.alnedex.pd.utility.WebUtility;
import com.alnedex.pd.view.PushPopupWindow;
import com.alnedex.pd.view.PushPopupWindow_;
import com.alnedex.py.PYMainActivity;
import com.alnedex.py.record.bloodsugar.activity.BloodSugarChartMainActivity_;
import com.alnedex.report.ActionInfo;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_main_new)
public class MainActivity extends PYMainActivity implements IActivity, SearchView.OnOpenCloseListener, PDUtility.OnAppUpdateListener {
    /**
     * Optional launch action; onCreate opens it as a web page when it checks as a URL, otherwise
     * hands it to WebUtility to pick an activity.
     */
    @Extra
    public String mExtraAction;

    /**
     * Goods category passed to the mall fragment when it is first built, and updated from
     * onNewIntent; 0 means no category is set on the fragment.
     */
    @Extra
    public int mGoodCartId;

    /**
     * Profile parsed from the locally stored user secret during a merge; only its keys and values
     * are copied, it is not saved itself.
     */
    public JSONObject mLocalUserSecret;
    /**
     * Profile object from the last fetch_profile reply while a merge is pending; local values are
     * written into it and it is then saved as the user secret.
     */
    public JSONObject mServiceUserSecret;

    /**
     * Click-report record whose action code is set by each tab branch and sent with
     * mActionTabClick on every tab selection.
     */
    ActionInfo mActionInfo       = new ActionInfo("10037","1001");
    /**
     * Page report whose pageId is set per tab, both on tab selection and again in onResume from
     * mIndexID.
     */
    ActionInfo mActionTabClick       = new ActionInfo("","1000",88);
    @ViewById
    SearchView     mSearchView;
    private SNSMainPageFragment mSweetFragment;
    private BaseFragment        mMainPageFragment;

    private MallHomePageFragment42 mMallFragment;
    private BaseFragment        mPersonalFragment;

    private FragmentManager     mFragmentManager;

    @Bean
    public SyncService mSyncService;

    @ViewById
    public FlexLayout mLayoutNewBloodSugarTips;

    RcdDao  mRcdDao;
    @ViewById
    TextView mTextTipsCount;
    /**
     * 记录
     **/
    private BaseFragment mRecordFragment;
    /**
     * Every fragment ever added to the content container, one entry per tab, appended only when
     * that fragment is first created; hideFragments walks it so only the selected tab stays
     * visible.
     */
    private ArrayList<Fragment>   mFragments  = new ArrayList<>();
    /**
     * Single event instance reused for every banner post, so subscribers and getEventTypeFlexible
     * see the same object.
     */
    private EventTypeFlexibleBanner mEventTypeFlexible = new EventTypeFlexibleBanner();
    /**
     * Banners keyed by their page value, filled by getFlexibleBanner(); stays null until a
     * non-empty banner list arrives.
     */
    public  HashMap<Integer,Banner> mDonutsBanner;
    SNSUnread mSNSUnread;

    public ManageGoalEntity mManageGoalEntity;

    @ViewById(R.id.guideView)
    GuideViewHome mGuideView;

    private BottomBar mBottomBar;
    /**
     * Set from the PREFKEY_ISMERGER_USRESECRET preference before the profile request, so the
     * request_2 reply knows whether to merge or simply save.
     */
    private boolean                     isMerger;
    /**
     * Keys that a merge never copies from the local profile to the server profile.
     */
    public  List<String>                conFilterNames = new ArrayList<>();
    /**
     * Kept from onCreate because the bottom bar is attached later in initData and needs this
     * bundle to restore the state saved by onSaveInstanceState.
     */
    private Bundle                      savedInstanceState;
    /**
     * Update dialog registered through setAppUpdateView; onBackPressed closes it first when it is
     * showing.
     */
    private AppUpdateView               mAppUpdateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;

        // A URL opens the help web view with a fixed title; anything else is treated as an in-app
        // action name.
        if (!TextUtils.isEmpty(mExtraAction)) {
            if(CommonUtility.Utility.checkUrl(mExtraAction))
                WebViewHelpActivity.go2Page(activity,"康友",mExtraAction);
            else {
                if (WebUtility.go2SpecActivity(activity, mExtraAction)) {
                }
            }
        }
    }

    @AfterViews
    void initData() {
        // The DAO is needed by setNewTipsUI, which runs off the UI thread after each sync event.
        mRcdDao = mApplication.getDaoSession().getRcdDao();
        mFragmentManager = getSupportFragmentManager();

        // attachShy receives the saved bundle so the bar can restore its state after recreation.
        mBottomBar = BottomBar.attachShy((CoordinatorLayout) findViewById(R.id.myCoordinator), findViewById(R.id.content_layout), savedInstanceState);
        mBottomBar.setActiveTabColor(getResources().getColor(R.color.theme_color));
        mBottomBar.setNormalTextColor(getResources().getColor(R.color.c_666));
        mBottomBar.setItems(BottomBarUtility.getBottomBar());
        mBottomBar.initAnimation();
        mBottomBar.hideShadow();
        // Position 1 is also the tab whose unread badge getUnreadCount and logout update.
        mBottomBar.setHasRotatePosition(1);
        mBottomBar.setOnMenuTabClickListener(new OnMenuTabClickListener() {
            @Override
            public void onMenuTabSelected(@IdRes int menuItemId) {

                // Each selection builds one transaction that hides every known fragment, then adds
                // the tab's fragment the first time or shows it afterwards.
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                hideFragments(transaction);
                // The new-record tip belongs to the record tab only, so it is hidden on every
                // switch and re-shown by the record branch when a count is pending.
                if (mLayoutNewBloodSugarTips.isShown()) mLayoutNewBloodSugarTips.setVisibility(View.GONE);
                switch (menuItemId) {
                    case R.id.bb_menu_main://"首页"
                        mActionInfo.action_code=203;
                        mActionTabClick.pageId="10001";
                        // mIndexID tracks the main (0), mall (1) and record (2) tabs; the friends
                        // and personal branches leave it unchanged, so onResume keeps reporting
                        // the previous page for them.
                        mIndexID = 0;
                        if (mMainPageFragment == null) {
                            mMainPageFragment = HomeFragment_.builder().build();
                            mFragments.add(mMainPageFragment);

                            transaction.add(R.id.content_layout, mMainPageFragment);
                        } else {
                            transaction.show(mMainPageFragment);
                        }
                        break;
                    case R.id.bb_menu_friends://"糖友"
                        mActionInfo.action_code=205;
                        mActionTabClick.pageId="10019";
                        if (mSweetFragment == null) {
                            mSweetFragment = PatientSNSMainPageFragment_.builder().build();
                            mFragments.add(mSweetFragment);

                            transaction.add(R.id.content_layout, mSweetFragment);
                            // The friends fragment drives the activity's search view: it asks the
                            // activity to open search and receives the typed query text.
                            mSweetFragment.setOnSearchOpenListener(MainActivity.this);
                            mSearchView.setOnQueryTextListener(mSweetFragment);
                        } else {
                            transaction.show(mSweetFragment);
                        }
                        break;
                    case R.id.bb_menu_record://"记录"
                        // A non-empty tip text means setTipsCount stored a count that has not been
                        // viewed yet, so opening the record tab shows the tip banner and bar
                        // marker again.
                        if(!TextUtils.isEmpty(CommonUtility.UIUtility.getText(mTextTipsCount))){
                            mBottomBar.showNewRcdTipView();
                            mLayoutNewBloodSugarTips.setVisibility(View.VISIBLE);
                        }
                        mIndexID = 2;
                        mActionInfo.action_code=207;
                        mActionTabClick.pageId="10136";
                        if (mRecordFragment == null) {
                            mRecordFragment = RcdMainPageFragment_.builder().build();
                            mFragments.add(mRecordFragment);
                            transaction.add(R.id.content_layout, mRecordFragment);
                        } else {
                            transaction.show(mRecordFragment);
                        }
                        break;
                    case R.id.bb_menu_my://"我"
                        mActionInfo.action_code=206;
                        mActionTabClick.pageId="10004";
                        if (mPersonalFragment == null) {
                            mPersonalFragment = PersonalFragment_.builder().build();
                            mFragments.add(mPersonalFragment);
                            transaction.add(R.id.content_layout, mPersonalFragment);
                        } else {
                            transaction.show(mPersonalFragment);
                        }
                        break;
                    case R.id.bb_menu_mall : //"商城"
                        mActionInfo.action_code=204;
                        mActionTabClick.pageId="10053";
                        mIndexID =1;
                        if(mMallFragment ==null){
                            // The category goes in as a fragment argument and, when non-zero, is
                            // also set directly on the new instance.
                            mMallFragment= MallHomePageFragment42_.builder().arg(MallHomePageFragment42.KEY_GOODS_CATEGORY, mGoodCartId).build();
                            if(mGoodCartId !=0)mMallFragment.setCurrentClassify(mGoodCartId);
                            mFragments.add(mMallFragment);
                            transaction.add(R.id.content_layout,mMallFragment);
                        }else transaction.show(mMallFragment);
                        break;
                }
                WApplication.mReport.saveOnClick(MainActivity.this.activity,mActionTabClick);
                WApplication.mReport.saveOnClick(MainActivity.this.activity,mActionInfo);

                // Allowing state loss lets a tab switch commit even if it arrives after the
                // activity state was saved.
                transaction.commitAllowingStateLoss();
            }

            @Override
            public void onMenuTabReSelected(@IdRes int menuItemId) {
             }
        });

        // Selects the starting tab, 0 by default, which creates its fragment through the listener
        // above.
        mBottomBar.selectTabAtPosition(mIndexID, true);
        getFlexibleBanner();

        // Profile and goal requests need a logged-in user; the merge flag is read first so the
        // profile reply can act on it.
        if (mUserUtility.isLogin()) {
            isMerger = CommonUtility.SharedPreferencesUtility.getSharedPreferences(activity).getBoolean("PREFKEY_ISMERGER_USRESECRET",false);
            getUserProfile();
            requestManagerGoal();
        }
        boolean isShowGuide = CommonUtility.SharedPreferencesUtility.getBoolean(activity, "PREF_SHOW_GUIDE_HOME_1", true);
        // The home guide shows only on first use (preference default true) and only when the home
        // tab is the starting tab.
        if (isShowGuide && mIndexID == 0) mGuideView.setVisibility(View.VISIBLE);
        mSearchView.setVersion(1001);
        mSearchView.setVoice(false);
        mSearchView.setOnOpenCloseListener(this);
        // Record and blood-sugar data sync only on WiFi, while the reminder sync runs on any
        // connection.
        if (CommonUtility.NetTypeUtility.isHasWiFi(activity)) {
            mSyncService.syncRcdAndSGData();
        }
        mSyncService.syncRmd();
        PDUtility.syncVersion(activity, false, this);
        initSelfCheck();
        initMedicineLogic();
        //签到
        signIn();
    }

    //签到
    private void signIn() {
        // The last sign-in time is stored under the user id string as key, so each account keeps
        // its own daily check.
        long signTime = CommonUtility.SharedPreferencesUtility.getLong(activity, mPatient.getUserIdStr(), 0L);
        boolean isToday = CommonUtility.CalendarUtility.isToday(signTime);
        //不是今天才去请求
        if (!isToday) {
            // Errors and the progress dialog are suppressed; a failed request writes no timestamp,
            // so the next launch tries again.
            mApiProcess.executeWithoutShowErrorAndDialog(activity, ServiceManager.createService(activity, ICreditsService.class).signIn(), new OnApiCallBackListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject o) {
                    // The credit of the first returned item is shown; an empty item list stores no
                    // timestamp and the request repeats next time.
                    List<SignInIntegral> tempList = CommonUtility.JSONObjectUtility.convertJSONArray2Array(o.optJSONArray("itemList"), SignInIntegral.class);
                    if (!CommonUtility.Utility.isNull(tempList) && tempList.size() > 0) {
                        HomeSignInView homeSignInView = HomeSignInView_.build(activity, tempList.get(0).credit);
                        homeSignInView.show();
                        //当前时间
                        CommonUtility.SharedPreferencesUtility.put(activity, mPatient.getUserIdStr(), System.currentTimeMillis());
                    }
                }
            });
        }
    }

    /**
     * Hides every tracked fragment in the given transaction; nulls in the list are skipped and a
     * null list does nothing.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (!CommonUtility.Utility.isNull(mFragments)) {
            for (Fragment fragment : mFragments) {
                if (!CommonUtility.Utility.isNull(fragment)) transaction.hide(fragment);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the unread badge on every return to the screen, only when logged in.
        if (mUserUtility.isLogin()) getUnreadCount();

        // Re-sends the page report for the current tab each time the activity resumes, mapping
        // 0..3 to the four page ids; other values keep the last pageId.
        switch (mIndexID) {
            case 0:
                mActionTabClick.pageId="10001";
                break;
            case 1:
                mActionTabClick.pageId="10053";
                break;
            case 2:
                mActionTabClick.pageId="10136";
                break;
            case 3:
                mActionTabClick.pageId="10004";
                break;
        }
        WApplication.mReport.saveOnClick(activity,mActionTabClick);
    }

    /**
     * Fetches the community unread count, records the fetch time under PREFKEY_SNS_UNREAD,
     * converts the domain object and shows the count on the bar's position 1 badge.
     */
    public void getUnreadCount(){
        mApiProcess.executeWithoutShowErrorAndDialog(activity, ServiceManager.createService(this, IBBSNetService.class).getUnReadMsgCount(), new OnApiCallBackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject o) {
                CommonUtility.SharedPreferencesUtility.put(activity, "PREFKEY_SNS_UNREAD", System.currentTimeMillis());
                JSONObject result = o.optJSONObject("domain");
                mSNSUnread = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(result, SNSUnread.class);
                showSNSReadPoint(mSNSUnread.getCount(activity));
            }
        });
    }

    /**
     * Called from the unread request and from EventTypeTabCount posts; it does nothing before the
     * bar exists.
     */
    private void showSNSReadPoint(int unreadCount) {
        if (mBottomBar != null) {
            mBottomBar.showOrHideUnread(1,unreadCount);
        }
    }

    /**
     * Lets other screens push a new unread count to the bar badge through EventBus.
     */
    public void onEventMainThread(EventTypeTabCount event) {
        showSNSReadPoint(event.count);
    }

    /**
     * Loads the flexible banners through the cached GET request, stores them by page in
     * mDonutsBanner and posts the shared event so fragments can call getFlexibleBanner(int).
     */
    private void getFlexibleBanner() {
        mRequestInterceptor.requestByHandler("/weitang/notices/patients/fetch_flexible_banner", NetUtility.getJSONCacheGetMapNoErrorTip(activity).afterRefresh(14400000L),
                new RequestHandler(activity, new HandlerCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        JSONObject result = (JSONObject) o;
                        JSONArray bannersArray = result.optJSONArray("itemList");
                        if (!CommonUtility.Utility.isNull(bannersArray)) {
                            List<Banner> banners = CommonUtility.JSONObjectUtility.convertJSONArray2Array(bannersArray, Banner.class);
                            if (!CommonUtility.Utility.isNull(banners) && !banners.isEmpty()) {
                                mDonutsBanner = new HashMap<>();
                            }
                            for (int i = 0; i < banners.size(); i++) {
                                Banner banner = banners.get(i);
                                mDonutsBanner.put(banner.getPage(), banner);
                            }
                            EventBus.getDefault().post(mEventTypeFlexible);
                        }
                    }
                }));
    }

    @Override
    public void onNetChanged(boolean isConnect, int type) {
        super.onNetChanged(isConnect, type);
        // Type 1 is treated as WiFi, matching the WiFi-only record sync in initData.
        if (isConnect && type == 1) {//wifi
            SyncService_.getInstance_(activity).sync();
        }
    }

    /**
     * Re-entering the running activity re-reads the tab index and mall category from the new
     * intent, both defaulting to 0, so an intent without extras returns to the first tab.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mIndexID = intent.getIntExtra("mIndexID",0);
        mGoodCartId = intent.getIntExtra("mGoodCartId",0);
        if (mMallFragment !=null)mMallFragment.setCurrentClassify(mGoodCartId);
        mBottomBar.selectTabAtPosition(mIndexID, true);
        mBottomBar.hide();
        // Re-runs the medicine list check; it only requests when the stored timestamp has expired.
        initMedicineLogic();
    }

    @Override
    public void onBackPressed() {
        // Back closes the update dialog first, then gives the record fragment a chance to consume
        // it, and only then asks to confirm exit.
        if (mAppUpdateView != null && mAppUpdateView.isShown()) {
            mAppUpdateView.close();
        } else {
            boolean isInvoke = false;
            if (mRecordFragment != null) isInvoke = mRecordFragment.onBackPressed();
            if (!isInvoke) {
                final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "确认退出么？");
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Confirming exit closes every activity tracked by the application, then
                        // this one.
                        mApplication.finishAll();
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public void onLoginOrLogout(EventTypeLoginOrLogout event) {
        CommonUtility.DebugLog.e("mark123", "-------------------->>>..1234");
        // On login the same requests as startup run, plus the unread count; a pending merge runs
        // here only when a server profile is already held.
        if (mUserUtility.isLogin()) {
            getUserProfile();
            requestManagerGoal();
            getUnreadCount();
            isMerger = CommonUtility.SharedPreferencesUtility.getSharedPreferences(activity).getBoolean("PREFKEY_ISMERGER_USRESECRET", false);
            if (isMerger && mServiceUserSecret != null) initConFilterNames();
        } else {
            // On logout the badge at position 1 is reset to 0 and push data is cleared.
            mBottomBar.showOrHideUnread(1,0);
            PushReceiver.clearData();
        }
    }

    /**
     * 药丸逻辑
     */
    private void initMedicineLogic() {
        // The fetch time is stored with System.currentTimeMillis, so 604800000 reads as seven days
        // between medicine list refreshes.
        boolean isExpire = CommonUtility.CalendarUtility.checkTimeout(this, "PREFKEY_MEDICINE_LOGIC", 604800000L, 0L);
        if (isExpire) {
            mApiProcess.executeWithoutShowErrorAndDialog(activity, ServiceManager.createService(activity, IMedicineLogicListService.class).getMedicineLogicList(),
                    new OnApiCallBackListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject o) {
                            // Only a non-empty list is stored, and only then is the timestamp
                            // updated, so an empty reply leaves the next check free to request
                            // again.
                            if (o.optJSONArray("itemList") != null && o.optJSONArray("itemList").length() > 0) {
                                CommonUtility.SharedPreferencesUtility.put(activity, "PREFKEY_MEDICINE_LOGIC_LIST", o.optJSONArray("itemList").toString());
                                CommonUtility.SharedPreferencesUtility.put(activity, "PREFKEY_MEDICINE_LOGIC", System.currentTimeMillis());

                            }
                        }
                    });
        }
    }

    /**
     * Fetches the latest management goal for the current user id; the reply arrives in onSuccess
     * under request_7.
     */
    private void requestManagerGoal() {
        HashMap<String, Object> params = NetUtility.getJSONCacheGetMap(activity);
        mRequestInterceptor.request(activity,
                String.format("/weitang/manager_goals/public/latest/%s", mPatient.getUserId())
                , params, this, R.id.request_7, false);
    }

    /**
     * 请求用户的详细资料
     */
    public void getUserProfile() {
        // The reply arrives in onSuccess under request_2, where it is either merged or saved.
        HashMap<String, Object> params = NetUtility.getJSONGetMapNoErrorTip();
        mRequestInterceptor.request(activity, "/weitang/patients/fetch_profile", params, this, R.id.request_2, false);
    }

    /**
     * 初始化需要过滤的key名称
     */
    private void initConFilterNames() {
        // Fills the filter list and starts the merge; identity, contact and plan keys are never
        // overwritten on the server from local data.
        String[] conFilterArrayNames = {"userId", "name", "avatar", "mobile", "patient_id", "isWeixinUser" ,"drugPlans","complication"};
        for (String name : conFilterArrayNames) conFilterNames.add(name);
        postMergerUserSecret();
    }

    /**
     * 合并本地用户资料并提交
     */
    private void postMergerUserSecret() {
        // mergerUserSecret returns null only when the local secret cannot be parsed, and then no
        // update is sent.
        HashMap<String, Object> params = mergerUserSecret();
        if(!CommonUtility.Utility.isNull(params)) mRequestInterceptor.request(activity, "/weitang/patients/update_profile", params, this, R.id.request_6, false);
    }
    /**
     * Copies each local profile value into both the server profile and the update parameters,
     * unless its key is filtered or its value is null, "0" or "0.0". For local
     * {"height":"170","weight":"0","name":"A"}, only height is copied: weight is zero and name is
     * filtered. The merged server profile is then saved as the user secret. A JSONException after
     * parsing still returns the values copied so far.
     */
    private HashMap<String, Object> mergerUserSecret() {
        HashMap<String, Object> params = null;
        try {
            mLocalUserSecret = new JSONObject(mUserSecret.getUserSecret());
            params = NetUtility.getJSONPostMap();

            Iterator<String> interIterator = mLocalUserSecret.keys();

            while (interIterator.hasNext()) {
                String localKeyName = interIterator.next();
                String localValue = mLocalUserSecret.getString(localKeyName);

                if(!conFilterNames.contains(localKeyName) && !CommonUtility.Utility.isNull(localValue) && !"0".equals(localValue) && !"0.0".equals(localValue)) {
                    mServiceUserSecret.put(localKeyName, localValue);
                    params.put(localKeyName, localValue);
                }
            }

            mUserSecret.saveUserSecret(mServiceUserSecret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Account expiry clears the patient and goal data, resets two preferences, posts a logout
     * event with 2 and closes this screen.
     */
    public void onEventMainThread(EventTypeAccountExpired event) {
        mPatient.init();
        mUserUtility.updateLocalUser(mPatient);
        ManageGoalUtility_.getInstance_(activity).getManageGoalEntity().initManagerGoal();
        ManageGoalUtility_.getInstance_(activity).updateManageGoalEntity();
        CommonUtility.SharedPreferencesUtility.put(activity, "zong_re_liang", 0);
        CommonUtility.SharedPreferencesUtility.put(activity, "PREFKEY_IS_NEED_SHOW_NEW_NOTIFICATION", -1);
        EventBus.getDefault().post(new EventTypeLoginOrLogout(2));
        finish();
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            // During a merge the server profile is held for merging instead of being saved at
            // once; in both cases the local user is updated and listeners are told.
            case R.id.request_2:        // 获取用户资料
                JSONObject userSecret = event.getData().optJSONObject("domain");
                if(isMerger){
                    mServiceUserSecret = userSecret;
                    initConFilterNames();
                } else {
                    mUserSecret.saveUserSecret(userSecret);
                }
                mUserUtility.updateLocalUser(userSecret);
                EventBus.getDefault().post(new EventTypeGetUserInfo());
                break;
            // A successful profile update clears the merge flag, so the merge runs at most until
            // the first successful upload.
            case R.id.request_6:
                CommonUtility.SharedPreferencesUtility.put(activity, "PREFKEY_ISMERGER_USRESECRET", false);
                break;
            case R.id.request_7:
                ManageGoalEntity manageGoalEntity;
                // A reply without a domain object falls back to a default initialized goal, so a
                // goal is always saved and posted.
                if (CommonUtility.Utility.isNull(event.getData().optJSONObject("domain"))) {
                    manageGoalEntity = new ManageGoalEntity().initManagerGoal();
                } else {
                    manageGoalEntity = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(event.getData().optJSONObject("domain"), ManageGoalEntity.class);
                }
                mManagerGoal.saveManagerGoal(manageGoalEntity);
                mManageGoalEntity = mManageGoalUtility.getManageGoalEntity();
                EventBus.getDefault().post(new EventTypeUpdatePatientInfo(manageGoalEntity));
                break;
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the bottom bar state that attachShy restores from the bundle kept in onCreate.
        mBottomBar.onSaveInstanceState(outState);
    }

    /**
     * Returns the banner for a page, or null before banners are loaded or when that page has none.
     */
    public Banner getFlexibleBanner(int index) {
        return !CommonUtility.Utility.isNull(mDonutsBanner) ? mDonutsBanner.get(index) : null;
    }

    /**
     * Recreates the shared event only if the field was cleared.
     */
    public EventTypeFlexibleBanner getEventTypeFlexible() {
        if (CommonUtility.Utility.isNull(mEventTypeFlexible)) mEventTypeFlexible = new EventTypeFlexibleBanner();
        return mEventTypeFlexible;
    }

    @Override
    public View getBottomMenu() {
        return mBottomBar;
    }

    @Override
    public void openSearch() {
        mSearchView.open(true);
    }

    @Override
    public void closeSearch() {
        mSearchView.close(true);
        mBottomBar.hide();
    }

    @Click({R.id.mLayoutNewBloodSugarTips})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mLayoutNewBloodSugarTips:
                BloodSugarChartMainActivity_.intent(activity).mLogFragmentId(1).start();
                mLayoutNewBloodSugarTips.setVisibility(View.GONE);
                mBottomBar.hideNewRcdTipView();
                mTextTipsCount.setText(null);
                break;
            default:
                break;
        }
    }

    /**
     * Each sync event rechecks for newly synced blood-sugar records.
     */
    public void onEventMainThread(EventTypeSync event){
        setNewTipsUI();
    }

    public void onEventMainThread(EventCouponTip eventCouponTip){
        PushPopupWindow pushPopupWindow = PushPopupWindow_.build(activity, "com.alnedex.pd.pay.activity.MyCouponActivity_", "康友送您优惠券啦，赶紧点开看看吧");
        pushPopupWindow.show();
    }

    /**
     * Runs on a background thread. It finds the newest blood-sugar record, not matching Deleted
     * "0", whose content has device_type 1, 2 or 3 written either quoted or unquoted. The first
     * run only stores that record's id under NEWTIPS as a baseline, or "1" when the id is empty.
     * Later runs count matching records with ids above the stored id. With stored 40 and records
     * 41, 42 and 43 the count is 3, the tip shows 3 in green and NEWTIPS becomes 43. When nothing
     * is newer the tip is hidden.
     */
    @Background
    public void setNewTipsUI(){
        QueryBuilder<Rcd> booksQueryBuilder = mRcdDao.queryBuilder();
        Rcd rcd = mRcdDao.queryBuilder()
                .where(RcdDao.Properties.Type.eq(RecordType.BLOOD.intVal()), RcdDao.Properties.Deleted.notEq("0"),
                        booksQueryBuilder.or(RcdDao.Properties.Content.like(new StringBuilder("%\"device_type\":\"").append("1").append("\"%").toString()), RcdDao.Properties.Content.like(new StringBuilder("%\"device_type\":\"").append("2").append("\"%").toString()),
                                RcdDao.Properties.Content.like(new StringBuilder("%\"device_type\":\"").append("3").append("\"%").toString()), RcdDao.Properties.Content.like(new StringBuilder("%\"device_type\":").append("1").append("%").toString()),
                                RcdDao.Properties.Content.like(new StringBuilder("%\"device_type\":").append("2").append("%").toString()), RcdDao.Properties.Content.like(new StringBuilder("%\"device_type\":").append("3").append("%").toString())))
                .orderDesc(RcdDao.Properties.ActionTime).limit(1).unique();

        if (!CommonUtility.Utility.isNull(rcd)){
            if (CommonUtility.SharedPreferencesUtility.contains(activity, "NEWTIPS")){
                String lastId = CommonUtility.SharedPreferencesUtility.getString(activity, "NEWTIPS", "");
                //ID不为空
                if (!TextUtils.isEmpty(lastId)){
                    //因为第一次进来是最新数据,此时id和lastid一样,表示当时没有新数据可同步过来
                    if (Long.parseLong(lastId) < Long.parseLong(rcd.getId())){
                        QueryBuilder<Rcd> rcdQueryBuilder = mRcdDao.queryBuilder();
                        List<Rcd> rcds =   rcdQueryBuilder
                                .where(RcdDao.Properties.Type.eq(RecordType.BLOOD.intVal()), RcdDao.Properties.Deleted.notEq("0"),RcdDao.Properties.Id.gt(lastId),
                                        rcdQueryBuilder.or(RcdDao.Properties.Content.like(new StringBuilder("%\"device_type\":\"").append("1").append("\"%").toString()), RcdDao.Properties.Content.like(new StringBuilder("%\"device_type\":\"").append("2").append("\"%").toString()),
                                                RcdDao.Properties.Content.like(new StringBuilder("%\"device_type\":\"").append("3").append("\"%").toString()), RcdDao.Properties.Content.like(new StringBuilder("%\"device_type\":").append("1").append("%").toString()),
                                                RcdDao.Properties.Content.like(new StringBuilder("%\"device_type\":").append("2").append("%").toString()), RcdDao.Properties.Content.like(new StringBuilder("%\"device_type\":").append("3").append("%").toString())))
                                .orderDesc(RcdDao.Properties.ActionTime).list();
                        long count = 0;
                        for (Rcd r : rcds){
                            // The count also re-checks each id numerically against the stored id.
                            if (Integer.parseInt(r.getId()) > Integer.parseInt(lastId))
                                count ++;
                        }
                        if (count != 0){
                            // The count is wrapped in a green font tag that Html.fromHtml renders
                            // in setTipsCount.
                            String str = String.format(getResources().getString(R.string.new_blood_sugar_tips), CommonUtility.formatString("<font color='#00C27E'>", count, "</font>"));
                            setTipsCount(str,rcd);
                        }
                    }else{
                        //已经同步了最新手机数据,把提示数据去掉
                        setTipsViewHide();
                    }
                }
            }else{
                CommonUtility.SharedPreferencesUtility.put(activity, "NEWTIPS", TextUtils.isEmpty(rcd.getId()) ? "1" : rcd.getId());
            }
        }
    }

    /**
     * Runs on the UI thread. It sets the tip text and stores the newest record id as the new
     * baseline. It shows the tip banner directly when the record tab (position 2) is current,
     * otherwise it marks the bar so the record tab shows the banner when selected.
     */
    @UiThread
    public void setTipsCount(String tip,Rcd rcd){
        mTextTipsCount.setText(Html.fromHtml(tip));
        CommonUtility.SharedPreferencesUtility.put(activity, "NEWTIPS", rcd.getId());
        if (mBottomBar.getCurrentTabPosition() == 2) {
            mLayoutNewBloodSugarTips.setVisibility(View.VISIBLE);
        } else {
            mBottomBar.showNewRcdTipView();
        }
    }

    @UiThread
    public void setTipsViewHide(){
        mLayoutNewBloodSugarTips.setVisibility(View.GONE);
    }

    @Override
    public void onClose() {
        // Hides the bar 400 ms after the search view closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBottomBar.hide();
            }
        }, 400);

    }

    @Override
    public void onOpen() {
        mBottomBar.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the record fragment, if it has been created.
        if (mRecordFragment != null) mRecordFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setAppUpdateView(AppUpdateView view) {
        mAppUpdateView = view;
    }

    /**
     * 初始化仪器自测
     */
    private void initSelfCheck() {
        // Fetches the device self-check status. On a successful response it stores urlStatus and
        // url in preferences for other screens to read.
        mApiProcess.executeWithoutShowErrorAndDialog(activity, ServiceManager.createService(activity, IBloodSugarService.class).showSelfCheckViewStatus(), new OnApiCallBackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject o) {
                if (mApplication.isRespSuccess(o)) {
                    JSONObject domainJSONObject = o.optJSONObject("domain");
                    try {
                        int status = domainJSONObject.optInt("urlStatus");
                        CommonUtility.SharedPreferencesUtility.put(activity, "SELF_CHECK_ENABLE", status);
                        String url = domainJSONObject.optString("url");
                        CommonUtility.SharedPreferencesUtility.put(activity, "SELF_CHECK_URL", url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
