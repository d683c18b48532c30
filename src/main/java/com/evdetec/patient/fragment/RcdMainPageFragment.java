/*
 * Builds the record home screen: an embedded web chart of blood-sugar readings, a weekly
 * blood-sugar summary, a step card and several record cards. Chart data is read from the database
 * on a background thread, assembled into a JavaScript object literal and pushed to the page's
 * updateChart function on the UI thread, but only after the page has finished loading. The weekly
 * summary uses the same background-then-UI split, through getTargetRate and then setTargetRate.
 * Handlers named onEventMainThread rerun these loaders when records, sync or login change, and a
 * broadcast receiver feeds live step counts into the step card.
 */
package com.evdetec.patient.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseFragment;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.views.BaseRecordCardView;
import com.evdetec.patient.views.RecordStepCardView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.alnedex.common.event.EventTypeLoginOrLogout;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.bloodsugar.event.EventTypeRecord;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.db.entity.SGSugarRecord;
import com.alnedex.pd.db.entity.SGSugarRecordDao;
import com.alnedex.pd.entity.StepData;
import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.alnedex.pd.goal.utility.ManageGoalUtility_;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.record.utility.RecordUtility;
import com.alnedex.pd.sync.event.EventTypeSync;
import com.alnedex.pd.view.X5WebView;
import com.alnedex.py.analysis.activity.ComparativeAnalysisActivity_;
import com.alnedex.py.constants.PYConstants;
import com.alnedex.py.record.bloodsugar.activity.BloodSugarChartMainActivity_;
import com.alnedex.py.record.bloodsugar.activity.RcdBloodSugarActivity_;
import com.alnedex.py.record.tip.activity.TipRecordBloodSugarActivity_;
import com.alnedex.report.ActionInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EFragment(R.layout.fragment_rcd_main_page)
public class RcdMainPageFragment extends WBaseFragment {

    @ViewById
    TextView mTextNoData;

    @ViewById
    TextView mTextTimes;
    @ViewById
    TextView mTextRank;
    @ViewById
    TextView mTextRate;

    @ViewById
    View mLinearRanking;

    @ViewById
    RecordStepCardView mRecordStepCardView;

    @ViewById
    X5WebView mX5WebView;

    @ViewById
    BaseRecordCardView mRecordHBA1CCardView;
    @ViewById
    BaseRecordCardView mRecordBloodPressureCardView;

    @ViewById
    BaseRecordCardView mRecordDrugCardView;
    @ViewById
    BaseRecordCardView mRecordFoodCardView;

    @ViewById
    BaseRecordCardView mRecordSportCardView;

    @ViewById
    BaseRecordCardView mRecordCheckCardView;

    @ViewById
    BaseRecordCardView mRecordHWCardView;

    /**
     * Supplies the fingertip blood-sugar records that loadChartData turns into chart points.
     */
    @Bean
    RecordUtility mRecordUtility;

    private String mXiaoMiUserId;
    private String mAppToken;

    /**
     * Runs once the layout's views are injected. mApplication.isRelease() chooses which host the
     * chart page is loaded from. The left action-bar icon is set to the alarm graphic, sized 18dp
     * by 18dp.
     */
    @AfterViews
    public void afterView() {
        initActionBar();
        mActionBar.setImageNavLeftSVG(R.raw.icon_alarm);
        mActionBar.getImageNavLeft().getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.size_dp_18);
        mActionBar.getImageNavLeft().getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.size_dp_18);
        mActionBar.hideBottomLine();
        mX5WebView.loadUrl(String.format("https://%s.alnedex.com/webapp/offline/index.html#/record/chart", mApplication.isRelease() ? "www" : "stage"));
        // Chart data is pushed only from onPageFinished, because the javascript: call in
        // updateWebViewData needs the page's updateChart function to exist. For the same reason,
        // any reload of the page (see the login handler) refreshes the chart as well.
        mX5WebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadChartData();
            }
        });

        mX5WebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Starts the weekly rate on a background thread, then fills the step card from stored
        // preferences and registers the live step receiver.
        getTargetRate();
        checkMiStepData();
    }

    /**
     * Opens the blood-sugar chart screen with mIndex 1 and records the click through
     * WApplication.mReport.
     */
    @Click
    public void mWebViewCover() {
        BloodSugarChartMainActivity_.intent(getContext()).mIndex(1).start();
        WApplication.mReport.saveOnClick(activity, new ActionInfo("10136", "1002", 252));
    }

    /**
     * Runs off the UI thread and ends in exactly one updateWebViewData call on each path: logged
     * out, no readings, fingertip only, continuous only, or both. Fingertip readings go under
     * points and continuous sensor readings under list. A source with no readings is sent as an
     * empty array.
     */
    @Background
    public void loadChartData() {
        if (mUserUtility.isLogin()) {
            List<Rcd> rcdList = mRecordUtility.getSpecialDateRecord(RecordType.BLOOD.intVal());
            ManageGoalEntity manageGoalEntity = ManageGoalUtility_.getInstance_(activity).getManageGoalEntity();
            double high = manageGoalEntity.getNFBGHigh();
            double low = manageGoalEntity.getGlucopeniaLow();
            // The window starts at local midnight today and adds 86,400,000 ms. Continuous
            // readings are fetched for that window and the current user, oldest first.
            long startTime = DateTime.now().withTime(0, 0, 0, 0).getMillis();
            long endTime = startTime + 24 * 60 * 60 * 1000;
            List<SGSugarRecord> sgSugarRecords = mApplication.getDaoSession().getSGSugarRecordDao().queryBuilder()
                    .where(SGSugarRecordDao.Properties.ActionTime.between(startTime, endTime),
                            SGSugarRecordDao.Properties.PatientId.eq(mUserUtility.getUserEntity().getUserId())).
                    orderAsc(SGSugarRecordDao.Properties.ActionTime).list();

            // A max key is sent only when at least one source has readings. The empty-day object
            // further down carries just the two thresholds.
            if ((rcdList != null && !rcdList.isEmpty()) || (sgSugarRecords != null && !sgSugarRecords.isEmpty())) {
                String content;
                if (rcdList != null && rcdList.size() > 0 && sgSugarRecords != null && sgSugarRecords.size() > 0) {
                    Map<String, Object> fingertipMap = getFingertipBloodSugars(rcdList);
                    List<BloodSugarWebChartData> fingertipBloodSugarWebChartDatas = (List<BloodSugarWebChartData>) fingertipMap.get("list");
                    // The helper maps store max as a boxed Float, so the value is read back
                    // through toString and parseFloat.
                    float fingertipMax = Float.parseFloat(fingertipMap.get("max").toString());

                    Map<String, Object> sgSugarMap = getSGBloodSugars(sgSugarRecords);
                    List<BloodSugarWebChartData> continuousBloodSugarWebChartDatas = (List<BloodSugarWebChartData>) sgSugarMap.get("list");
                    float continuousMax = Float.parseFloat(sgSugarMap.get("max").toString());
                    // The chart ceiling is the highest of both maxima and the high threshold, plus
                    // 3. For example, fingertip 9.2, continuous 11.5 and high 7.0 give 14.5. If
                    // every record in rcdList was a continuous reading, fingertipMax is 0 and the
                    // other two values decide.
                    double max = Math.max(Math.max(fingertipMax, continuousMax), high) + 3d;

                    // Concatenated as a JavaScript object literal with unquoted keys, which the
                    // javascript: call accepts as a literal argument although it is not strict
                    // JSON.
                    content = "{max:" + max + ",high:" + high + ",low:" + low + ",points:"
                            + CommonUtility.JSONObjectUtility.GSON.toJson(fingertipBloodSugarWebChartDatas)
                            + ",list:"
                            + CommonUtility.JSONObjectUtility.GSON.toJson(continuousBloodSugarWebChartDatas) + "}";
                    updateWebViewData(content);


                } else if (rcdList != null && rcdList.size() > 0) {
                    Map<String, Object> fingertipMap = getFingertipBloodSugars(rcdList);
                    List<BloodSugarWebChartData> fingertipBloodSugarWebChartDatas = (List<BloodSugarWebChartData>) fingertipMap.get("list");
                    float fingertipMax = Float.parseFloat(fingertipMap.get("max").toString());
                    double max = Math.max(fingertipMax, high) + 3d;
                    content = "{max:" + max + ",high:" + high + ",low:" + low + ",points:"
                            + CommonUtility.JSONObjectUtility.GSON.toJson(fingertipBloodSugarWebChartDatas)
                            + ",list:[]}";
                    updateWebViewData(content);
                } else if (sgSugarRecords != null && sgSugarRecords.size() > 0) {
                    Map<String, Object> sgSugarMap = getSGBloodSugars(sgSugarRecords);
                    List<BloodSugarWebChartData> continuousBloodSugarWebChartDatas = (List<BloodSugarWebChartData>) sgSugarMap.get("list");
                    float continuousMax = Float.parseFloat(sgSugarMap.get("max").toString());
                    double max = Math.max(continuousMax, high) + 3d;
                    content = "{max:" + max + ",high:" + high + ",low:" + low + ",list:"
                            + CommonUtility.JSONObjectUtility.GSON.toJson(continuousBloodSugarWebChartDatas)
                            + ",points:[]}";
                    updateWebViewData(content);
                }
            } else {
                String content = "{high:" + high + ",low:" + low + ",list:[],points:[]}";
                updateWebViewData(content);
            }
        } else {
            // Logged out: only the default thresholds from ManageGoalEntity are sent, and both
            // series are empty.
            String content = "{high:" + ManageGoalEntity.getDefaultNFBGHigh() + ",low:" + ManageGoalEntity.getDefaultGlucopeniaLow() + ",list:[],points:[]}";
            updateWebViewData(content);
        }
    }

    /**
     * Runs on the UI thread because its callers run in the background. The null check covers a
     * fragment whose views are not bound.
     */
    @UiThread
    public void updateWebViewData(String content) {
        if (mX5WebView != null) {
            mX5WebView.loadUrl("javascript:updateChart(" + content + ")");
        }
    }

    /**
     * One chart point. It is serialized through CommonUtility's Gson, and both the points array
     * and the list array are made of these objects.
     */
    public class BloodSugarWebChartData implements Serializable {

        private long actionTime;
        private float bloodSugar;

        public long getActionTime() {
            return actionTime;
        }

        public void setActionTime(long actionTime) {
            this.actionTime = actionTime;
        }

        public float getBloodSugar() {
            return bloodSugar;
        }

        public void setBloodSugar(float bloodSugar) {
            this.bloodSugar = bloodSugar;
        }
    }

    /**
     * Converts continuous readings to chart points in input order and tracks the largest value.
     * The list must be non-empty because max is seeded from element 0, and loadChartData calls
     * this only after a size check. The points are returned under "list" and the maximum under
     * "max".
     */
    private Map<String, Object> getSGBloodSugars(List<SGSugarRecord> sgSugarRecords) {
        float max = sgSugarRecords.get(0).getBloodSugarValue();
        List<BloodSugarWebChartData> continuousBloodSugarWebChartDatas = new ArrayList<>();
        int size = sgSugarRecords.size();
        float[] allValues = new float[size];
        for (int i = 0; i < size; i++) {
            SGSugarRecord sgSugarRecord = sgSugarRecords.get(i);
            allValues[i] = sgSugarRecord.getBloodSugarValue();

            if (allValues[i] > max) {
                max = allValues[i];
            }

            BloodSugarWebChartData bloodSugarChartData = new BloodSugarWebChartData();
            bloodSugarChartData.setActionTime(sgSugarRecord.getActionTime());
            bloodSugarChartData.setBloodSugar(sgSugarRecord.getBloodSugarValue());
            continuousBloodSugarWebChartDatas.add(bloodSugarChartData);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("list", continuousBloodSugarWebChartDatas);
        map.put("max", max);
        return map;
    }

    /**
     * Keeps only records whose BloodSugarContent is non-null and is not a continuous reading; any
     * other record is skipped and leaves no point. max is seeded with 0, so with no kept records
     * the list is empty and max stays 0. For example, 5.6, a continuous 8.0 and 7.1 give two
     * points and a max of 7.1.
     */
    private Map<String, Object> getFingertipBloodSugars(List<Rcd> rcds) {
        float max = 0f;
        List<BloodSugarWebChartData> fingertipBloodSugarWebChartDatas = new ArrayList<>();
        int size = rcds.size();
        float[] allValues = new float[size];
        for (int i = 0; i < size; i++) {
            Rcd rcd = rcds.get(i);
            BloodSugarContent content = rcd.getContent(BloodSugarContent.class);
            if (content != null && !content.isContinuousBlood()) {
                allValues[i] = content.getBloodSugarValue();

                if (allValues[i] > max) {
                    max = allValues[i];
                }

                BloodSugarWebChartData bloodSugarChartData = new BloodSugarWebChartData();
                bloodSugarChartData.setActionTime(rcd.getActionTime());
                bloodSugarChartData.setBloodSugar(content.getBloodSugarValue());
                fingertipBloodSugarWebChartDatas.add(bloodSugarChartData);
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("list", fingertipBloodSugarWebChartDatas);
        map.put("max", max);
        return map;
    }

    /**
     * Registers the live receiver first, then shows the step count stored for today, so the card
     * has a value before any broadcast arrives.
     */
    public void checkMiStepData() {
        registerStepBroadcast();
        setLocalSteps();
    }

    BroadcastReceiver mStepBroadcastReceiver = null;

    public void registerStepBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evdetec.patient.step");

        // Any earlier receiver is unregistered before it is replaced, so repeated calls leave only
        // one registered. onDestroy releases the last one.
        if (mStepBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mStepBroadcastReceiver);
        }

        mStepBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without a "step" extra shows 0.
                setSteps(intent.getIntExtra("step", 0));
            }
        };

        getActivity().registerReceiver(mStepBroadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mStepBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mStepBroadcastReceiver);
        }
    }

    /**
     * 设置本地步数及界面步数
     */
    private void setLocalSteps() {
        // Reads today's stored step count from shared preferences under the per-day key from
        // PYConstants, or 0 if nothing is stored.
        setSteps(CommonUtility.SharedPreferencesUtility.getInt(activity, PYConstants.getTodayPrefPedometerStepKey(), 0));
    }

    private void setSteps(int steps) {
        // Skips the update when the card view is not bound, for example when a broadcast arrives
        // with no view present.
        if (mRecordStepCardView != null) {
            mRecordStepCardView.setData(steps);
        }
    }

    @Click
    public void mImageAddBloodSugar() {
        RcdBloodSugarActivity_.intent(activity).start();
        WApplication.mReport.saveOnClick(activity, new ActionInfo("10136", "1002", 100));
    }

    /**
     * Shows the step count of the first item only. An empty or null item list, or any exception
     * while reading the item, shows 0.
     */
    private void operateData(StepData stepData) {
        if (stepData.getItems() != null && stepData.getItems().size() > 0) {
            try {
                StepData.DataBean dataBean = stepData.getItems().get(0);
                setSteps(dataBean.getSteps());
            } catch (Exception e) {
                setSteps(0);
                e.printStackTrace();
            }
        } else {
            setSteps(0);
        }
    }

    /**
     * Computes this week's blood-sugar target rate off the UI thread. It queries the user's blood
     * records from Monday midnight up to now, counts those whose colour from mManageGoalEntity is
     * the target colour, and divides that count by the number of records found.
     */
    @Background
    public void getTargetRate() {
        RcdDao rcdDao = mApplication.getDaoSession().getRcdDao();

        //  当前日期
        DateTime date = DateTime.now();
        //本周第一天
        int dayOfWeek = date.getDayOfWeek();

        // Joda numbers Monday 1 through Sunday 7, so going back dayOfWeek - 1 days lands on
        // Monday. On a Wednesday (3) it goes back 2 days and then sets the time to midnight.
        long startTime = date.minusDays(dayOfWeek - 1)
                .withTime(0, 0, 0, 0).getMillis();

        //当前的时间
        long endTime = date.getMillis();

        List<Rcd> rcds = rcdDao.queryBuilder()
                .where(RcdDao.Properties.ActionTime.between(startTime, endTime),//本周的指定时间
                        RcdDao.Properties.Deleted.notEq("0"),//没有被删除的
                        RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().userId),//用户
                        RcdDao.Properties.Type.eq(RecordType.BLOOD.intVal())//类型
                )
                .list();

        float targetRate = 0;
        int normalCount = 0;
        if (!rcds.isEmpty()) {
            for (Rcd rcd : rcds) {
                BloodSugarContent content = rcd.getContent(BloodSugarContent.class);
                if (content != null) {
                    int color = mManageGoalEntity.getBloodSugarValueColor(content.bldsugar_situation,
                            Float.parseFloat(content.bldsugar_value));
                    // Only the target colour constant counts as normal; every other colour falls
                    // through to default.
                    switch (color) {
                        // 达标颜色
                        case -14560883:
                            normalCount++;
                            break;
                        default:
                            break;
                    }
                } else {
                    CommonUtility.DebugLog.e("mark", "==========>>>content is null....>>" + rcd.toString());
                }
            }

            // Percentage in range: 3 normal out of 4 gives 1f * 3 / 4 * 100 = 75. The 1f forces
            // float division, where plain int division would give 0.
            targetRate = 1f * normalCount / rcds.size() * 100;

        }

        // An empty result leaves targetRate at 0, and setTargetRate then shows the no-data text
        // instead.
        setTargetRate(rcds, targetRate);
    }

    /**
     * UI-thread half of getTargetRate. The third figure, shown as the share of users surpassed, is
     * computed locally as targetRate squared over 100: 75 becomes 56.25 and is displayed as 56.
     * Any exception here is printed and dropped.
     */
    @UiThread
    public void setTargetRate(List<Rcd> rcds, float targetRate) {
        try {
            if (rcds != null && rcds.size() > 0) {
                setTargetRate(rcds.size(), targetRate,
                        targetRate * targetRate / 100);
            } else {
                mLinearRanking.setVisibility(View.GONE);
                mTextNoData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills each of the three labels with HTML: a small caption, a line break, the large number in
     * the fixed colour, then a smaller unit. Percentages are rounded to whole numbers.
     */
    void setTargetRate(int size, float targetRate, float leadRate) {
        mLinearRanking.setVisibility(View.VISIBLE);
        mTextNoData.setVisibility(View.GONE);
        mTextTimes.setText(Html.fromHtml("<small>本周记录</small>" +
                "<br/><font color='#4d5e58'><big>" + size + "</big></font><small><small>次</small></small>"));
        mTextRank.setText(Html.fromHtml("<small>血糖达标</small>" +
                "<br/><font color='#4d5e58'><big>" + Math.round(targetRate) + "</big></font><small><small>%</small></small>"));
        mTextRate.setText(Html.fromHtml("<small>超过糖友</small>" +
                "<br/><font color='#4d5e58'><big>" + Math.round(leadRate) + "</big></font><small><small>%</small></small>"));
    }

    /**
     * Refreshes only what the posted record type affects. Blood records rerun both the weekly rate
     * and the chart, drug and insulin records share the drug card, and any other tag is ignored.
     * The step card is not touched by this handler.
     */
    public void onEventMainThread(EventTypeRecord event) {
        if (event.getTag() == RecordType.BLOOD.intVal()) {
            getTargetRate();
            loadChartData();
        } else if (event.getTag() == RecordType.MEAL.intVal()) {
            mRecordFoodCardView.getDataByDB();
        } else if (event.getTag() == RecordType.DRUG.intVal() ||
                event.getTag() == RecordType.INSULIN.intVal()) {
            mRecordDrugCardView.getDataByDB();
        } else if (event.getTag() == RecordType.EXERCISE.intVal()) {
            mRecordSportCardView.getDataByDB();
        } else if (event.getTag() == RecordType.WH.intVal()) {
            mRecordHWCardView.getDataByDB();
        } else if (event.getTag() == RecordType.BLDPRESSURE.intVal()) {
            mRecordBloodPressureCardView.getDataByDB();
        } else if (event.getTag() == RecordType.HBA.intVal()) {
            mRecordHBA1CCardView.getDataByDB();
        } else if (event.getTag() == RecordType.EXAM.intVal()) {
            mRecordCheckCardView.getDataByDB();
        }
    }


    /**
     * A sync can change any record type, so this handler reloads the weekly rate, the chart and
     * every record card, unlike the per-type handler above.
     */
    public void onEventMainThread(EventTypeSync eventTypeSync) {
        getTargetRate();
        loadChartData();

        mRecordFoodCardView.getDataByDB();
        mRecordDrugCardView.getDataByDB();
        mRecordSportCardView.getDataByDB();
        mRecordHWCardView.getDataByDB();
        mRecordBloodPressureCardView.getDataByDB();
        mRecordHBA1CCardView.getDataByDB();
        mRecordCheckCardView.getDataByDB();
    }

    @Override
    @Click(R.id.mImageComparativeAnalysis)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_nav_left:
                TipRecordBloodSugarActivity_.intent(activity).start();
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10136", "1001", 57));
                break;
            case R.id.mImageComparativeAnalysis:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10136", "1001", 254));
                ComparativeAnalysisActivity_.intent(activity).start();
                break;
            default:
                break;
        }
    }

    /**
     * Reloading the web view fires onPageFinished again, which reruns loadChartData for the new
     * login state. The step card then refetches its own data.
     */
    @Override
    public void onEventMainThread(EventTypeLoginOrLogout eventTypeLoginOrLogout) {
        mX5WebView.reload();
        mRecordStepCardView.getData();
    }
}
