package com.evdetec.patient.mainpage.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdetec.patient.BuildConfig;
import com.evdetec.patient.R;
import com.evdetec.patient.WBaseFragment;
import com.evdetec.patient.infocenter.activity.SugarControlInstructorActivity_;
import com.evdetec.patient.infocenter.view.InfoCenterView;
import com.evdetec.patient.knowledge.activity.KnowledgeBookActivity_;
import com.evdetec.patient.knowledge.activity.KnowledgeBookArticleSearchActivity_;
import com.evdetec.patient.mainpage.activity.DoctorServiceActivity_;
import com.evdetec.patient.mainpage.activity.IntegralTaskActivity_;
import com.evdetec.patient.mainpage.i.ViewClickCallback;
import com.evdetec.patient.mainpage.view.HomeADView;
import com.evdetec.patient.mainpage.view.HomeChatThreadItemView_;
import com.evdetec.patient.mainpage.view.HomePlanDrugView_;
import com.evdetec.patient.mainpage.view.HomePlanMealView_;
import com.evdetec.patient.mainpage.view.HomePlanMonitorView_;
import com.evdetec.patient.mainpage.view.HomePlanSportView_;
import com.evdetec.patient.mainpage.view.PropertyChangeView_;
import com.evdetec.patient.plan.activity.PlanBasicDataActivity_;
import com.alnedex.common.event.EventTypeLoginOrLogout;
import com.alnedex.common.event.EventTypePushRefresh;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.net.ApiProcess;
import com.alnedex.common.net.ApiProcess_;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.common.widget.pullrecyclerview.PtrClassicFrameLayout;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.api.IChatService;
import com.alnedex.pd.api.IPatientNetService;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.goal.utility.ManageGoalUtility_;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.pd.utility.WebUtility;
import com.alnedex.py.doctor.activity.ChinaGoodDoctorActivity_;
import com.alnedex.py.record.drug.activity.RcdDrugUseAndInsulinActivity_;
import com.alnedex.py.record.food.activity.FoodCategoryLibraryActivity_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.json.JSONObject;

/**
 * The home tab ("控糖"). Its bar: the daily sign-in (with a tip until the user signed in today),
 * the knowledge search and the message centre. Below, pulled down to refresh:
 * <ul>
 * <li>a greeting, and for a signed-out user the first-use note;</li>
 * <li>the blood-sugar standard-rate card (HomeBloodSugarCardFragment);</li>
 * <li>the tools: health self-check, food library, record a medicine, knowledge;</li>
 * <li>the quick answer: the doctor of the last service still running, else the free
 * consultation (the "consultation" link);</li>
 * <li>the plan cards (monitoring, meals, sport, medicine) once the user has a personal plan
 * (~/patients/property/has_property), else the way to make one; when the user's data changed the
 * plan, a popup offers to keep or switch it (PropertyChangeView);</li>
 * <li>the control coaches' chats (~/chat/new/message/thread/list without the assistants' and the
 * hidden ones) with their unread count, or, with none, the way to find a doctor;</li>
 * <li>two banner rows (HomeADView, banner places 30 and 31) and the doctor service page.</li>
 * </ul>
 * HomeFragment_ is built by the main screen; a chat push (EventTypePushRefresh for HomeFragment_)
 * reloads the chats.
 */
@EFragment(R.layout.fragment_home)
public class HomeFragment extends WBaseFragment implements PtrClassicFrameLayout.PtrHandler, ViewClickCallback {

    /** Chats shown on the home page at most. */
    private static final int MAX_CHAT_THREADS = 4;

    ImageView             mImageSignIn;
    PtrClassicFrameLayout mPtrClassicFrameLayout;
    InfoCenterView        mInfoCenterView;
    View                  mLayoutStandardRate;
    TextView              mTextLabel;
    View                  mViewNoChatThread;
    ImageLoaderView       mImageDefault;
    View                  mViewFirstInstall;
    TextView              mTextTips;
    TextView              mTextFirstInstall;
    View                  mLayoutChatThreads;
    LinearLayout          mChatThreadContainer;
    ImageLoaderView       mImageNoPlan;
    View                  mLayoutMyPlanContainer;
    ViewGroup             mLayoutPlanContainer;
    ImageLoaderView       mImageAlnedex;
    TextView              mEffectBtnUnreadCount;
    HomeADView            mHomeADView1;
    HomeADView            mHomeADView2;
    View                  mRootView;
    ScrollView            mScrollView;
    TextView              mTextLabelMyControlTeacher;
    View                  mViewLine3;
    ImageLoaderView       mImageQuickAnswer;

    HomeBloodSugarCardFragment mBloodSugarCardFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The checked-in HomeFragment_ injects none of the base classes' helpers, so they are
        // taken here, before the views are bound (afterView).
        mRequestInterceptor = RequestInterceptor_.getInstance_(activity);
        mApiProcess = ApiProcess_.getInstance_(activity);
        mNetManager = NetManager_.getInstance_(activity);
        mUserUtility = UserUtility_.getInstance_(activity);
        mManageGoalUtility = ManageGoalUtility_.getInstance_(activity);
        initUserEntity();
    }

    /** Called by HomeFragment_ once the views are bound and the clicks wired. */
    public void afterView() {
        mApplication.putFilterKey(fragment, R.id.mImageSignIn);
        mApplication.putFilterKey(fragment, R.id.mFrameTipsContainer);
        mApplication.putFilterKey(fragment, R.id.mImageQuickAnswer);
        mApplication.putFilterKey(fragment, R.id.mTextAllChat);
        mApplication.putFilterKey(fragment, R.id.mViewAllChat);
        mApplication.putFilterKey(fragment, R.id.mImageNoPlan);

        mImageQuickAnswer.loadLocalDrawable(R.drawable.ep_home_card_image);
        mImageNoPlan.loadLocalDrawable(R.drawable.ep_home_card_image);
        mImageDefault.loadLocalDrawable(R.drawable.ep_home_card_image);
        mImageAlnedex.loadLocalDrawable(R.drawable.ep_home_card_image);

        mBloodSugarCardFragment = HomeBloodSugarCardFragment_.builder().build();
        getChildFragmentManager().beginTransaction().add(R.id.mLayoutStandardRate, mBloodSugarCardFragment).commit();

        mPtrClassicFrameLayout.setPtrHandler(this);
        showUser();
        initPlans();
        initChatThreads();
    }

    @Override
    public void onRefreshBegin(PtrClassicFrameLayout frame) {
        showUser();
        mBloodSugarCardFragment.fetchData();
        mHomeADView1.getData(mHomeADView1.mType);
        mHomeADView2.getData(mHomeADView2.mType);
        mInfoCenterView.getData();
        initPlans();
        initChatThreads();
    }

    /** The greeting, the first-use note and the sign-in state. */
    private void showUser() {
        boolean isLogin = mUserUtility.isLogin();
        mTextLabel.setText(isLogin ? CommonUtility.formatString("Hi，", mPatient.name) : "Hi，路过的游客");
        mViewFirstInstall.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        mTextFirstInstall.setText("登录微糖，获取您的专属控糖计划和控糖老师");
        // MainActivity signs in once a day and keeps the time under the user's id.
        boolean signedToday = isLogin && CommonUtility.CalendarUtility.isToday(
                CommonUtility.SharedPreferencesUtility.getLong(activity, mPatient.getUserIdStr(), 0L));
        mImageSignIn.setSelected(signedToday);
        View tipsContainer = mRootView.findViewById(R.id.mFrameTipsContainer);
        tipsContainer.setVisibility(signedToday ? View.GONE : View.VISIBLE);
        mTextTips.setText("每日签到领积分，点击去签到");
    }

    // ------------------------------------------------------------------ plans

    /**
     * The plan cards when the user has a personal plan, else the way to make one; then whether
     * the user's data changed the plan.
     */
    private void initPlans() {
        if (!mUserUtility.isLogin()) {
            showPlans(false);
            return;
        }
        IPatientNetService service = ServiceManager.createService(activity, IPatientNetService.class);
        mApiProcess.executeWithoutShowErrorAndDialog(activity, service.getHasProperty(), new OnApiCallBackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                boolean hasProperty = jsonObject.optBoolean("domain");
                showPlans(hasProperty);
                if (hasProperty) {
                    checkPropertyChange();
                }
            }

            @Override
            public void onFail(Context context, ApiProcess.Params params, JSONObject jsonObject) {
                showPlans(false);
            }
        });
    }

    private void showPlans(boolean hasPlan) {
        mLayoutPlanContainer.removeAllViews();
        if (hasPlan) {
            mLayoutPlanContainer.addView(HomePlanMonitorView_.build(activity));
            mLayoutPlanContainer.addView(HomePlanMealView_.build(activity));
            mLayoutPlanContainer.addView(HomePlanSportView_.build(activity));
            mLayoutPlanContainer.addView(HomePlanDrugView_.build(activity));
        }
        mLayoutPlanContainer.setVisibility(hasPlan ? View.VISIBLE : View.GONE);
        mImageNoPlan.setVisibility(hasPlan ? View.GONE : View.VISIBLE);
    }

    /** When the user's data changed the plan: the popup to keep it or switch to the new one. */
    private void checkPropertyChange() {
        IPatientNetService service = ServiceManager.createService(activity, IPatientNetService.class);
        mApiProcess.executeWithoutShowErrorAndDialog(activity, service.getHasPropertyChange(), new OnApiCallBackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject.optBoolean("domain") && isAdded()) {
                    CommonUtility.UIUtility.addView(mRootView, PropertyChangeView_.build(activity, HomeFragment.this), 0, true, false);
                }
            }
        });
    }

    /** The plan was kept or switched (PropertyChangeView): its reminders are new, so are the cards. */
    @Override
    public void callback(Bundle itemBundle) {
        showPlans(true);
    }

    // ------------------------------------------------------------------ chats

    /** The control coaches' chats (not the assistants', not the hidden ones). */
    private void initChatThreads() {
        if (!mUserUtility.isLogin()) {
            showChatThreads(new ArrayList<ChatThreadEntity>());
            mPtrClassicFrameLayout.doComplete();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("excludeThreadIds[0]", ChatThreadEntity.getThreadId(activity, 101L));
        params.put("excludeThreadIds[1]", ChatThreadEntity.getThreadId(activity, 99L));
        IChatService service = ServiceManager.createService(activity, IChatService.class);
        mApiProcess.executeWithoutShowErrorAndDialog(activity, service.getMessageThreadList(params), new OnApiCallBackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                List<ChatThreadEntity> threads = new ArrayList<>();
                for (ChatThreadEntity thread : CommonUtility.JSONObjectUtility.convertJSONArray2Array(
                        jsonObject.optJSONArray("itemList"), ChatThreadEntity.class)) {
                    if (!thread.isHidden()) {
                        threads.add(thread);
                    }
                }
                if (isAdded()) {
                    showChatThreads(threads);
                    mPtrClassicFrameLayout.doComplete();
                }
            }

            @Override
            public void onFail(Context context, ApiProcess.Params params, JSONObject jsonObject) {
                if (isAdded()) {
                    mPtrClassicFrameLayout.doComplete();
                }
            }
        });
    }

    private void showChatThreads(List<ChatThreadEntity> threads) {
        mChatThreadContainer.removeAllViews();
        int unread = 0;
        int imageWidth = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < threads.size(); i++) {
            unread += threads.get(i).getUnread();
            if (i < MAX_CHAT_THREADS) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                mChatThreadContainer.addView(HomeChatThreadItemView_.build(activity, threads.get(i), imageWidth), params);
            }
        }
        // Fewer chats than places: empty places keep the chats their width.
        for (int i = threads.size(); i > 0 && i < MAX_CHAT_THREADS; i++) {
            mChatThreadContainer.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
        }
        mChatThreadContainer.setVisibility(threads.isEmpty() ? View.GONE : View.VISIBLE);
        mViewNoChatThread.setVisibility(threads.isEmpty() ? View.VISIBLE : View.GONE);
        mEffectBtnUnreadCount.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        mEffectBtnUnreadCount.setText(String.valueOf(unread));
    }

    /** A chat message came: the chats again. */
    public void onEventMainThread(EventTypePushRefresh event) {
        if (getClass().getSimpleName().equals(event.classType) && mChatThreadContainer != null) {
            initChatThreads();
        }
    }

    @Override
    public void onLoginOrLogout(EventTypeLoginOrLogout event) {
        super.onLoginOrLogout(event);
        if (mChatThreadContainer != null) {
            showUser();
            mInfoCenterView.getData();
            initPlans();
            initChatThreads();
        }
    }

    // ------------------------------------------------------------------ clicks

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (mApplication.doFilterLogin(fragment, view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.mLinearSearch:
                KnowledgeBookArticleSearchActivity_.intent(activity).start();
                break;
            case R.id.mImageSignIn:
            case R.id.mFrameTipsContainer:
                IntegralTaskActivity_.intent(activity).mTitle("签到赚积分").mUrl(BuildConfig.URL_JFDH).start();
                break;
            case R.id.mImageQuickAnswer:
                WebUtility.go2SpecActivity(activity, WebUtility.SCHEME + "consultation");
                break;
            case R.id.mLayoutHealthSelfCheck:
                WebViewHelpActivity.go2Page(activity, "健康自测", BuildConfig.HEALTH_SELF_TEST);
                break;
            case R.id.mLayoutFoodLibrary:
                FoodCategoryLibraryActivity_.intent(activity).start();
                break;
            case R.id.mLayoutDrug:
                RcdDrugUseAndInsulinActivity_.intent(activity).start();
                break;
            case R.id.mLayoutKnowledge:
                KnowledgeBookActivity_.intent(activity).start();
                break;
            case R.id.mImageNoPlan:
                PlanBasicDataActivity_.intent(activity).start();
                break;
            case R.id.mTextAllChat:
            case R.id.mViewAllChat:
                SugarControlInstructorActivity_.intent(activity).start();
                break;
            case R.id.mImageDefault:
                ChinaGoodDoctorActivity_.intent(activity).start();
                break;
            case R.id.mImageAlnedex:
                DoctorServiceActivity_.intent(activity).mTitle("微糖服务").mUrl(BuildConfig.URL_DOCTOR_SERVICE).start();
                break;
            default:
                break;
        }
    }
}
