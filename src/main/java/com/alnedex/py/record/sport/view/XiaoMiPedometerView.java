package com.alnedex.py.record.sport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.api.IPatientNetService;
import com.alnedex.pd.api.IXiaoMiStepService;
import com.alnedex.pd.entity.StepData;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.py.R;
import com.alnedex.py.activity.XiaoMiLoginActivity_;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.event.EventTypeXiaoMiLogin;
import com.alnedex.py.record.sport.Inter.ChangeViewListener;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The Mi band page of the exercise screen: the day's steps from the Mi sport platform on a ring,
 * with distance, calories and walking time worked out from them. Without a bound Mi account it
 * offers the Mi sign-in; the sign-in's answer (EventTypeXiaoMiLogin) binds the account on the
 * server and loads the steps. The view listens on EventBus from its views' binding until
 * unRegisterEventBus.
 */
@EViewGroup(R.layout.view_xiaomi_pedometer)
public class XiaoMiPedometerView extends LinearLayout {

    /** Full ring, as on the local pedometer page. */
    private static final int MAX_STEP = 7000;
    /** Steps per kilocalorie, as on the local pedometer page. */
    private static final double KA = 80;
    private static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";

    @ViewById
    CircleBar mCircleBarMi;
    @ViewById
    TextView mTextMiStep, mTvMiDistance, mTvMiCalorie, mTvMiDuration, mTextMiState;
    @ViewById
    View mBtnMiLogin, mEffectBtnToLocal;

    @Bean
    UserUtility mUserUtility;

    private ChangeViewListener mChangeListener;
    private int mSteps;

    public XiaoMiPedometerView(Context context) {
        super(context);
    }

    public XiaoMiPedometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    void afterViews() {
        EventBus.getDefault().register(this);
        mCircleBarMi.setMaxstepnumber(MAX_STEP);
        mCircleBarMi.setColor(0xFFFF6000);
        checkMiStepData();
    }

    public void setOnChangeListener(ChangeViewListener listener) {
        mChangeListener = listener;
    }

    /**
     * Shows or hides the switch to the local page (hidden while a screenshot is taken).
     */
    public void operatorTo(int visibility) {
        if (mEffectBtnToLocal != null) {
            mEffectBtnToLocal.setVisibility(visibility);
        }
    }

    public void unRegisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Opens the Mi sign-in page; its answer comes back as EventTypeXiaoMiLogin.
     */
    public void xiaoMiLogin() {
        XiaoMiLoginActivity_.intent(getContext()).start();
    }

    @Click(R.id.mBtnMiLogin)
    void onMiLoginClick() {
        xiaoMiLogin();
    }

    @Click(R.id.mEffectBtnToLocal)
    void onToLocalClick() {
        if (mChangeListener != null) {
            mChangeListener.onChangeListener(0);
        }
    }

    /**
     * A signed-in patient with a bound Mi account gets the Mi steps of the shown day; everyone
     * else sees the page unbound.
     */
    private void checkMiStepData() {
        if (mUserUtility.isLogin()) {
            Patient patient = mUserUtility.getUserEntity();
            if (patient.getMiStatus() == 1) {
                showBound(true);
                String day = ((PYApplication) getContext().getApplicationContext()).getCurrentDateTime().toString("yyyy-MM-dd");
                getStepData(patient.getUserIdFromMI(), patient.getTokenFromMI(), day)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<StepData>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                CommonUtility.DebugLog.e("mark", "xiaomi step data: " + throwable.getMessage());
                            }

                            @Override
                            public void onNext(StepData stepData) {
                                operateData(stepData);
                            }
                        });
                return;
            }
        }
        showBound(false);
        updateData(0);
    }

    private Observable<StepData> getStepData(String userId, String appToken, String day) {
        Map<String, Object> map = new HashMap<>();
        map.put("appId", XIAOMI_APP_ID);
        map.put("userId", userId);
        map.put("appToken", appToken);
        map.put("fromDate", day);
        map.put("toDate", day);
        return ServiceManager.createService(getContext(), IXiaoMiStepService.class, true)
                .getStepData(IXiaoMiStepService.REQUEST_GET_USER_STEP_DATA, map);
    }

    /**
     * Code 1 is an answer with the day's steps; any other code means the token is no longer
     * valid, so the user signs in again.
     */
    private void operateData(StepData stepData) {
        if (stepData.getCode() == 1) {
            int steps = 0;
            if (stepData.getData() != null && !stepData.getData().isEmpty()) {
                steps = stepData.getData().get(0).getSteps();
            }
            updateData(steps);
        } else {
            CommonUtility.UIUtility.toast(getContext(), "小米Token失效，请重新登录");
            xiaoMiLogin();
        }
    }

    /**
     * The Mi sign-in answered: the Mi user id and token are stored on the server (binding the
     * account) and in the local user, and today's steps are loaded at the same time.
     */
    public void onEventMainThread(EventTypeXiaoMiLogin event) {
        final String userId = event.getUserId();
        final String appToken = event.getAppToken();
        Map<String, Object> param = new HashMap<>();
        param.put("miStatus", 1);
        param.put("userIdFromMI", userId);
        param.put("tokenFromMI", appToken);
        Observable<JSONObject> bindObservable = ServiceManager.createService(getContext(), IPatientNetService.class).updateUserProfile(param);
        Observable<StepData> stepObservable = getStepData(userId, appToken, DateTime.now().toString("yyyy-MM-dd"));
        Observable.merge(bindObservable, stepObservable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        CommonUtility.DebugLog.e("mark", "xiaomi bind: " + throwable.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        if (o instanceof JSONObject) {
                            Patient patient = mUserUtility.getUserEntity();
                            patient.setUserIdFromMI(userId);
                            patient.setTokenFromMI(appToken);
                            patient.setMiStatus(1);
                            mUserUtility.updateLocalUser(patient);
                            showBound(true);
                        } else if (o instanceof StepData) {
                            operateData((StepData) o);
                        }
                    }
                });
    }

    private void showBound(boolean bound) {
        mBtnMiLogin.setVisibility(bound ? View.GONE : View.VISIBLE);
        mTextMiState.setText(bound ? "小米运动今日步数" : "绑定小米账号后查看小米运动步数");
    }

    private void updateData(int steps) {
        mSteps = steps;
        mTextMiStep.setText(String.valueOf(steps));
        mCircleBarMi.update(steps, 0);
        mTvMiCalorie.setText(CommonUtility.Utility.formatDouble(steps / KA, 1) + "大卡");
        // Two steps a second, 0.6 m a step, as on the local pedometer page.
        int sec = mSteps / 2;
        mTvMiDuration.setText(sec >= 60 ? String.format("%.0f分钟", sec * 1.0f / 60) : sec + "秒");
        mTvMiDistance.setText(String.format("%.1f公里", mSteps * 0.6 / 1000));
    }
}
