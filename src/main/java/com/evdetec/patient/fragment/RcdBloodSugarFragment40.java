/*
 * Drives the blood-sugar home tab. After the views are bound, it reads the user's blood-sugar
 * records from the local database. With no records it shows this week's on-target summary on a
 * dark-icon layout. With records it shows the newest reading as a wave whose height and color
 * follow the management goals, on a white-icon layout. In parallel it shows today's step count,
 * either fetched from the remote step service when the patient is bound to it, or taken from the
 * local StepService and its preference store. Event handlers for records, sync, step-service login
 * and banners re-run these paths, and the clicks open the related record screens or overlay views.
 */
package com.evdetec.patient.fragment;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.MainActivity;
import com.evdetec.patient.R;
import com.evdetec.patient.WBaseFragment;
import com.evdetec.patient.activities.pedometer.activity.LuckyPedometerActivity_;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.event.EventTypeFlexibleBanner;
import com.evdetec.patient.views.RcdNavRightView_;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.view.FloatImageView;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.api.IPatientNetService;
import com.alnedex.pd.api.IXiaoMiStepService;
import com.alnedex.pd.bloodsugar.event.EventTypeRecord;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.entity.Banner;
import com.alnedex.pd.entity.StepData;
import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.sync.event.EventTypeSync;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.view.WaveView;
import com.alnedex.py.activity.XiaoMiLoginActivity_;
import com.alnedex.py.constants.PYConstants;
import com.alnedex.py.event.EventTypeXiaoMiLogin;
import com.alnedex.py.pedometer.service.StepService;
import com.alnedex.py.record.activity.HistoryRecordView;
import com.alnedex.py.record.activity.HistoryRecordView_;
import com.alnedex.py.record.bloodsugar.activity.BloodSugarChartMainActivity_;
import com.alnedex.py.record.bloodsugar.activity.RcdBloodSugarActivity40_;
import com.alnedex.py.record.bloodsugar.view.MoreRecordView;
import com.alnedex.py.record.bloodsugar.view.MoreRecordView_;
import com.alnedex.py.record.drug.activity.RcdDrugUseAndInsulinActivity_;
import com.alnedex.py.record.food.activity.RcdFoodActivity_;
import com.alnedex.py.record.tip.activity.TipRecordBloodSugarActivity_;
import com.alnedex.py.record.utility.RecordUtility;
import com.alnedex.py.view.DonutsHeaderView;
import com.alnedex.report.ActionInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EFragment(R.layout.fragment_rcd_bloodsugar)
public class RcdBloodSugarFragment40 extends WBaseFragment implements StepService.StepChangeInterface {
    /**
     * Text color for the action labels when there are no records, where the background behind them
     * is light.
     */
    private int              mBlackColor = 0xff111111;
    /**
     * Text color for the action labels when the wave view is shown behind them.
     */
    private int              mWhiteColor = 0xffffffff;
    @ViewById
    View                     mImageProgressOut, mImageProgressInner;
    @ViewById
    ImageLoaderView          mImageRecordInsulin, mImageRecordMeal, mImageRecordPedometer, mImageLoaderMore, mImageHistoryArrow;
    @ViewById
    TextView                 mTextLastBloodSugarValue, mTextMore, mTextRanking, mTextInsulin, mTextMeal, mTextPedometer, mTextHistory, mTextRcdBloodSugarTip;
    @ViewById
    WaveView                 mWaveView;
    @Bean
    RecordUtility            mRecordUtility;
    MoreRecordView           mMoreRecordView;
    HistoryRecordView        mHistoryRecordView;
    private FloatImageView   mFloatImageView;
    /**
     * Last known step count, kept so that getBloodSugarData can re-render it after it restyles the
     * labels.
     */
    private int              mSteps;
    RcdDao                   mRcdDao;

    @AfterViews
    void afterViews() {
        // Must be set before getBloodSugarData runs, since that method queries through this DAO.
        mRcdDao = mApplication.getDaoSession().getRcdDao();
        initActionBar();
        mActionBar.hideBottomLine();
        mActionBar.getNavRightLayout().addView(RcdNavRightView_.build(activity));
        mActionBar.getNavRightLayout().setVisibility(View.VISIBLE);
        mActionBar.setImageNavLeftSVG(R.raw.icon_alarm);
        mActionBar.getImageNavLeft().getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.size_dp_22);
        mActionBar.getImageNavLeft().getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.size_dp_35);
        // The two progress rings spin in opposite directions.
        CommonUtility.AnimationUtility.play(mImageProgressOut, R.anim.rotate_clockwise);
        CommonUtility.AnimationUtility.play(mImageProgressInner, R.anim.rotate_anticlockwise);
        getBloodSugarData();
        checkMiStepData();
        // Applies the banner event MainActivity already holds right away, through the same handler
        // used when a banner event is delivered later.
        onEventMainThread(((MainActivity) activity).getEventTypeFlexible());
    }

    /**
     * Filled from the login event and read inside that event's subscriber, both when binding the
     * profile and when fetching steps.
     */
    private String mAppToken;
    private String mXiaoMiUserId;

    /**
     * Takes remote steps only for a logged-in patient whose miStatus is 1, using the stored token
     * and user id; every other case falls back to the local step store.
     */
    public void checkMiStepData() {
        if (mUserUtility.isLogin()) {
            Patient patient = mUserUtility.getUserEntity();
            if (patient.getMiStatus() == 1) {
                getPedometerData(patient.getTokenFromMI(), patient.getUserIdFromMI());
            } else {
                // 获取到本地步数
                setLocalSteps();
            }
        } else {
            setLocalSteps();
        }
    }

    /**
     * Requests a single day of data by using today's date, from the application clock, as both
     * fromDate and toDate. The request runs on the IO scheduler and is delivered on the main
     * thread. An error is only logged, so the step label keeps its previous text.
     */
    public void getPedometerData(final String appToken, final String userId) {
        String time = mApplication.getCurrentDateTime().toString("yyyy-MM-dd");
        Map<String, Object> map = new HashMap<>();
        map.put("appId", "YOUR_XIAOMI_APP_ID");
        map.put("userId", userId);
        map.put("appToken", appToken);
        map.put("fromDate", time);
        map.put("toDate", time);
        // 通过token和userId去获取小米计步器的数据
        ServiceManager.createService(getContext(), IXiaoMiStepService.class, true).getStepData("https://openapi.mi-ae.cn/user/stepData.json", map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StepData>() {
                    @Override
                    public void onCompleted() {
                        CommonUtility.DebugLog.e("mark", "onCompleted===============");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        CommonUtility.DebugLog.e("mark", "onError------------->>>" + throwable.getMessage());
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onNext(StepData stepData) {
                        CommonUtility.DebugLog.e("mark", "onNext 小米计步器数据=====================>" + stepData.toString());
                        operateData(stepData);
                    }
                });
    }

    /**
     * A code of 1 counts as success, and the first data entry's summary step becomes the count.
     * Any exception while reading it, for example an empty data list, shows 0, which renders as
     * the plain label. Any other code is treated as an expired token: the user sees a toast and
     * the login screen opens, whose success comes back through the EventTypeXiaoMiLogin handler.
     */
    private void operateData(StepData stepData) {
        if (stepData.getCode() == 1) {
            try {
                StepData.DataBean dataBean = stepData.getData().get(0);
                mSteps = dataBean.getSummary().getStep();
                setStepText(mSteps);
            } catch (Exception e) {
                setStepText(0);
                e.printStackTrace();
            }

        } else {
            // 代表 token失效，需要重新登录
            CommonUtility.UIUtility.toast(getContext(), "小米Token失效，请重新登录");
            xiaoMiLogin();
        }
    }

    // 监听登录小米运动平台的成功事件，需要发送网络请求，将获取到的token和userId发送给后台
    public void onEventMainThread(EventTypeXiaoMiLogin xiaoMiLogin) {
        CommonUtility.DebugLog.e("mark", "======================>>>>>>>>>>>EventTypeXiaoMiLogin");
        mXiaoMiUserId = xiaoMiLogin.getUserId();
        mAppToken = xiaoMiLogin.getAppToken();
        // 绑定小米运动平台的用户
        Map<String, Object> param = new HashMap<>();
        param.put("miStatus", 1);
        param.put("userIdFromMI", mXiaoMiUserId);
        param.put("tokenFromMI", mAppToken);
        Observable<JSONObject> updateProfileObservable = ServiceManager.createService(getContext(), IPatientNetService.class).updateUserProfile(param);
        // 获取到该用户的今日数据,联合
        String fromDate = DateTime.now().toString("yyyy-MM-dd");
        Map<String, Object> map = new HashMap<>();
        map.put("appId", "YOUR_XIAOMI_APP_ID");
        map.put("userId", mXiaoMiUserId);
        map.put("appToken", mAppToken);
        map.put("fromDate", fromDate);
        map.put("toDate", fromDate);
        Observable<StepData> stepDataObservable = ServiceManager.createService(getContext(), IXiaoMiStepService.class, true).getStepData("https://openapi.mi-ae.cn/user/stepData.json", map);
        Observable.merge(updateProfileObservable, stepDataObservable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                CommonUtility.DebugLog.e("mark", "onCompleted.....");
            }

            @Override
            public void onError(Throwable throwable) {
                CommonUtility.DebugLog.e("mark", "onError.....");
                throwable.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                if (o instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) o;
                    CommonUtility.DebugLog.e("mark", "bind success ....." + jsonObject.toString());
                    // 绑定成功，更新userId 和 appToken
                    mPatient.setTokenFromMI(mAppToken);
                    mPatient.setUserIdFromMI(mXiaoMiUserId);
                    mPatient.setMiStatus(1);
                    mUserUtility.updateLocalUser(mPatient);
                } else if (o instanceof StepData) {
                    StepData stepData = (StepData) o;
                    CommonUtility.DebugLog.e("mark", "get xiaomi step data success ....." + stepData.toString());
                    operateData(stepData);
                }
            }
        });
    }

    public void xiaoMiLogin() {
        XiaoMiLoginActivity_.intent(getContext()).start();
    }

    private void setLocalSteps() {
        // Registers this fragment as StepService's listener, so live changes arrive through
        // onStepChange; onDestroyView clears the registration.
        StepService.setStepChangeInterface(this);
        // Reads today's stored count under a per-day key, with 0 as the default when nothing has
        // been saved yet.
        int steps = CommonUtility.SharedPreferencesUtility.getInt(activity, PYConstants.getTodayPrefPedometerStepKey(), 0);
        mSteps = steps;
        setStepText(mSteps);
    }

    private void setStepText(int step) {
        // A count of 0 shows the plain label instead of "0步".
        if (step == 0) {
            mTextPedometer.setText("记步");
        } else {
            mTextPedometer.setText(step + "步");
        }
    }

    private void getBloodSugarData() {
        // 该用户的血糖记录为空时显示本周达标率文案
        List<Rcd> todayRcds = mRcdDao.queryBuilder()
                .where(RcdDao.Properties.Type.eq(RecordType.BLOOD.intVal()), RcdDao.Properties.Deleted.notEq("0"),
                        RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().userId))
                .orderDesc(RcdDao.Properties.ActionTime).orderDesc(RcdDao.Properties.CreateTime).list();
        if (todayRcds.isEmpty()) {
            mImageRecordInsulin.loadSVGDrawable(R.raw.icon_record_injection);
            mImageRecordPedometer.loadSVGDrawable(R.raw.icon_record_pedometer);
            mImageRecordMeal.loadSVGDrawable(R.raw.icon_record_meal);
            mImageLoaderMore.loadSVGDrawable(R.raw.icon_record_more);
            mImageHistoryArrow.loadSVGDrawable(R.raw.icon_arrow_up_gray);
            mTextInsulin.setTextColor(mBlackColor);
            mTextPedometer.setTextColor(mBlackColor);
            mTextMeal.setTextColor(mBlackColor);
            mTextMore.setTextColor(mBlackColor);
            mTextHistory.setTextColor(mBlackColor);
            mTextRanking.setVisibility(View.VISIBLE);
            mTextRcdBloodSugarTip.setVisibility(View.VISIBLE);
            mWaveView.setVisibility(View.GONE);
            mTextLastBloodSugarValue.setVisibility(View.GONE);

            // Refreshes the goals before getTargetRate, because that method dereferences
            // mManageGoalEntity for every record.
            mManageGoalEntity = mManageGoalUtility.getManageGoalEntity();
            getTargetRate();
        } else {
            // 有记录时取最近的一条显示
            mImageRecordInsulin.loadSVGDrawable(R.raw.icon_record_injection_white);
            mImageRecordPedometer.loadSVGDrawable(R.raw.icon_record_pedometer_white);
            mImageRecordMeal.loadSVGDrawable(R.raw.icon_record_meal_white);
            mImageLoaderMore.loadSVGDrawable(R.raw.icon_record_more_white);
            mImageHistoryArrow.loadSVGDrawable(R.raw.icon_arrow_up_white);
            mTextInsulin.setTextColor(mWhiteColor);
            mTextPedometer.setTextColor(mWhiteColor);
            mTextMeal.setTextColor(mWhiteColor);
            mTextMore.setTextColor(mWhiteColor);
            mTextHistory.setTextColor(mWhiteColor);
            mTextRanking.setVisibility(View.GONE);
            mTextRcdBloodSugarTip.setVisibility(View.GONE);
            mWaveView.setVisibility(View.VISIBLE);
            mTextLastBloodSugarValue.setVisibility(View.VISIBLE);
            // The newest record drives the wave's height and color and the value text.
            setWaveViewHeightAndColor(todayRcds.get(0));
        }

        // Re-applies the stored step count after the restyling above.
        setStepText(mSteps);
    }

    /**
     * Counts this week's blood-sugar records whose goal color equals the on-target constant, and
     * turns that count into a percentage. The shown "ahead of others" figure is the rate squared
     * divided by 100. For example, 3 on-target records out of 4 give 75 and 56.25, and an empty
     * week gives 0 and 0.
     */
    void getTargetRate() {
        RcdDao rcdDao = mApplication.getDaoSession().getRcdDao();
        DateTime currentDate = DateTime.now();
        // Joda's day of week runs from Monday (1) to Sunday (7). On a Wednesday, for instance, the
        // range starts two days back at midnight, that is Monday 00:00, and ends now.
        int dayOfWeek = currentDate.getDayOfWeek();
        List<Rcd> weekRcds = rcdDao.queryBuilder().where(RcdDao.Properties.ActionTime.between(currentDate.minusDays(dayOfWeek - 1).withTime(0, 0, 0, 0).getMillis(), currentDate.getMillis()), RcdDao.Properties.Deleted.notEq("0"),
                RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().userId),
                RcdDao.Properties.Type.eq(RecordType.BLOOD.intVal())).list();
        int successNum = 0;
        float targetRate = 0;
        if (!weekRcds.isEmpty()) {
            for (Rcd weekRcd : weekRcds) {
                BloodSugarContent content = weekRcd.getContent(BloodSugarContent.class);
                // A stored value that is not numeric makes parseFloat throw, which ends the whole
                // rate computation.
                int color = mManageGoalEntity.getBloodSugarValueColor(content.bldsugar_situation, Float.parseFloat(content.bldsugar_value));
                switch (color) {
                    // 达标血糖值对应的颜色
                    case -14560883:
                        successNum++;
                        break;
                }
            }

            targetRate = successNum * 1f / weekRcds.size() * 100;
        }
        setTargetRate(weekRcds.size(), targetRate, targetRate * targetRate / 100);
    }

    void setTargetRate(int dataSize, float targetRate, float leadRate) {
        // Builds one sentence from the record count and both rates, with each rate formatted by
        // formatDouble2String.
        mTextRanking.setText(CommonUtility.formatString("您本周共记录", dataSize, "条血糖\n血糖达标率为", CommonUtility.Utility.formatDouble2String(targetRate), "%，超过了", CommonUtility.Utility.formatDouble2String(leadRate), "%糖友"));
    }

    @Override
    @Click({R.id.mLayoutHistory, R.id.mLayoutBloodSugar, R.id.mImageRecordMeal, R.id.mImageRecordInsulin, R.id.mImageRecordPedometer,
            R.id.mImageLoaderMore, R.id.mTextLastBloodSugarValue})
    public void onClick(View v) {
        // Any handled click first dismisses MainActivity's new-blood-sugar tip if it is showing.
        if (((MainActivity) activity).mLayoutNewBloodSugarTips.isShown())
            ((MainActivity) activity).mLayoutNewBloodSugarTips.setVisibility(View.GONE);
        switch (v.getId()) {
            // ll_nav_left is not in the @Click list, so this branch runs only when onClick is
            // called with that view by another caller. It opens the tip screen only while the
            // history overlay is not showing.
            case R.id.ll_nav_left:
                if (mHistoryRecordView == null || !mHistoryRecordView.isShown()) {
                    TipRecordBloodSugarActivity_.intent(activity).start();
                    WApplication.mReport.saveOnClick(activity, new ActionInfo("10136", "1001", 57));
                }
                break;
            case R.id.mLayoutBloodSugar:
                RcdBloodSugarActivity40_.intent(activity).start();
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10136", "1001", 100));
                break;
            case R.id.mLayoutHistory:
                // The history overlay is built once on first use and reused afterwards; the More
                // overlay below follows the same pattern.
                if (mHistoryRecordView == null) {
                    mHistoryRecordView = HistoryRecordView_.build(activity);
                }
                WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10136", "1001", 149));
                mHistoryRecordView.show();
                break;
            case R.id.mImageRecordPedometer:
                LuckyPedometerActivity_.intent(activity).start();
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10136", "1002", 105));
                break;
            case R.id.mImageRecordMeal:
                RcdFoodActivity_.intent(activity).start();
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10136", "1002", 102));
                break;
            case R.id.mImageRecordInsulin:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10136", "1003", 103));
                RcdDrugUseAndInsulinActivity_.intent(activity).isInsulin(true).start();
                break;
            case R.id.mImageLoaderMore:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10136", "1003", 106));
                if (mMoreRecordView == null) {
                    mMoreRecordView = MoreRecordView_.build(activity);
                }
                mMoreRecordView.show();

                break;
            case R.id.mTextLastBloodSugarValue:
                // Opens the chart screen with mIndex set to 2.
                BloodSugarChartMainActivity_.intent(activity).mIndex(2).start();
                break;
        }
    }

    public void onEventMainThread(EventTypeRecord eventType) {
        // Only record events tagged as blood sugar refresh the view; other record types are
        // ignored.
        if (eventType.getTag() == RecordType.BLOOD.intVal()) {
            getBloodSugarData();
        }
    }

    /**
     * Any sync event reloads the records, because a sync may have changed the local rows.
     */
    public void onEventMainThread(EventTypeSync eventTypeSync) {
        getBloodSugarData();
    }

    public void onEventMainThread(EventTypeFlexibleBanner event) {
        // The floating banner is created at most once per view. A later event does nothing once it
        // exists, or when MainActivity returns no banner for key 5.
        if (CommonUtility.Utility.isNull(mFloatImageView)) {
            final Banner banner = ((MainActivity) getActivity()).getFlexibleBanner(5);
            if (!CommonUtility.Utility.isNull(banner)) {
                mFloatImageView = new FloatImageView(activity);
                mFloatImageView.setBannerPic(banner.getIcon(), banner.getIsRandom(), banner.getLocation(), banner.getUrl());
                mFloatImageView.setOnImageClickListener(new FloatImageView.OnImageClickListener() {
                    @Override
                    public void onImageClick(String link) {
                        DonutsHeaderView.bannerClick(activity, banner);
                        WApplication.mReport.saveOnClick(activity, new ActionInfo("10009", "1001", 138, CommonUtility.formatString(banner.getId())));
                    }
                });
                // Adds the banner to the fragment's root view at index 0.
                CommonUtility.UIUtility.addView(getView(), mFloatImageView, 0, false, false);
            }
        }
    }

    private void setWaveViewHeightAndColor(Rcd lastRcd) {
        BloodSugarContent bloodSugarContent = lastRcd.getContent(BloodSugarContent.class);
        float bldsugar_value = Float.parseFloat(bloodSugarContent.bldsugar_value);

        ManageGoalEntity glucoseTargetTime = mManageGoalUtility.getManageGoalEntity();

        // The wave height is a share of the screen height minus 100dp: 63% at most and 52% at
        // least. With 1000px left over, the range is 520 to 630px.
        int maxHeight = (int) ((CommonUtility.UIUtility.getScreenHeight(activity) - getResources().getDimensionPixelSize(R.dimen.size_dp_100)) * 0.63);
        int minHeight = (int) ((CommonUtility.UIUtility.getScreenHeight(activity) - getResources().getDimensionPixelSize(R.dimen.size_dp_100)) * 0.52);

        int waveViewHeight;
        // Values at or below the glucopenia low bound take the minimum height, and values at or
        // above the NFBG high bound take the maximum. For example, a value halfway between the two
        // bounds gives 520 + 110 × 0.5 = 575px.
        if (bldsugar_value <= glucoseTargetTime.getGlucopeniaLow()) {
            waveViewHeight = minHeight;
        } else if (bldsugar_value >= glucoseTargetTime.getNFBGHigh()) {
            waveViewHeight = maxHeight;
        } else {
            // 在低血糖下限和空腹上限之间按比例插值
            waveViewHeight = (int) (minHeight + (maxHeight - minHeight) * (bldsugar_value - glucoseTargetTime.getGlucopeniaLow()) / (glucoseTargetTime.getNFBGHigh() - glucoseTargetTime.getGlucopeniaLow()));
        }
        mWaveView.getLayoutParams().height = waveViewHeight;
        mWaveView.setColor(glucoseTargetTime.getBloodSugarValueGradientColor(bloodSugarContent.bldsugar_situation, Float.parseFloat(bloodSugarContent.bldsugar_value)));
        CommonUtility.UIUtility.setObj2View(mTextLastBloodSugarValue, lastRcd);
        // Shows the situation label, then the value enlarged through three nested big tags, then
        // the unit on its own line.
        mTextLastBloodSugarValue.setText(Html.fromHtml(CommonUtility.formatString(BloodSugarContent.BLOOD_SUGAR_SITUATION.get(bloodSugarContent.bldsugar_situation), "<br><big><big><big>", bloodSugarContent.getBloodSugarValue(), "</big></big></big><br>mmol/L")));
    }

    /**
     * Called by StepService for live local step updates; it also stores the count so later
     * re-renders keep it.
     */
    @Override
    public void onStepChange(int step) {
        mSteps = step;
        setStepText(step);
    }

    @Override
    public void onDestroyView() {
        // Clears StepService's static listener so it stops calling into this fragment once its
        // views are gone.
        StepService.setStepChangeInterface(null);
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the More overlay first, then the history overlay. It returns true when one
        // was closed and otherwise defers to the base fragment.
        if (mMoreRecordView != null && mMoreRecordView.isShown()) {
            mMoreRecordView.close();
        } else if (mHistoryRecordView != null && mHistoryRecordView.isShown()) {
            mHistoryRecordView.close();
        } else
            return super.onBackPressed();
        return true;
    }
}
