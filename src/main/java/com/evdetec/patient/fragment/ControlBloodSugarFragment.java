package com.evdetec.patient.fragment;

import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evdetec.patient.MainActivity;
import com.evdetec.patient.R;
import com.evdetec.patient.WBaseFragment;
import com.evdetec.patient.access.LoginActivity_;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.bluetooth.activity.BluetoothDeviceActivity_;
import com.evdetec.patient.calendar.CalendarView;
import com.evdetec.patient.calendar.DayView;
import com.evdetec.patient.calendar.MonthView;
import com.evdetec.patient.event.EventTypeUpdateDate;
import com.evdetec.patient.knowledge.activity.KnowledgeActivity_;
import com.evdetec.patient.record.bloodsugar.activity.BloodSugarChartMainActivity_;
import com.evdetec.patient.record.bloodsugar.activity.RcdBloodSugarActivity_;
import com.evdetec.patient.record.bloodsugar.view.BloodSugarRandom;
import com.evdetec.patient.record.bloodsugar.view.BloodSugarRandom_;
import com.evdetec.patient.record.bloodsugar.view.BloodSugarView;
import com.evdetec.patient.record.bloodsugar.view.BloodSugarView_;
import com.evdetec.patient.record.drug.activity.DrugUseListActivity_;
import com.evdetec.patient.record.event.EventTypeRecord;
import com.evdetec.patient.record.food.activity.FoodMainPageActivity_;
import com.evdetec.patient.record.more.MoreActivity_;
import com.evdetec.patient.record.sport.activity.SportMainActivity_;
import com.evdetec.patient.record.utility.RecordUtility;
import com.evdetec.patient.sync.event.EventTypeSync;
import com.alnedex.common.adapter.ViewPagerAdapter;
import com.alnedex.common.event.EventTypeLoginOrLogout;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.patient.event.EventTypeUpdatePatientInfo;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.report.ActionInfo;
import com.alnedex.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Home tab for blood sugar. Five pages (indices 0 to 4) cover the periods of the day, and the
 * background image cross-fades while swiping between them. It also shows the selected date, any
 * random readings and the shortcut buttons.
 */
@EFragment(R.layout.fragment_control_blood_sugar)
public class ControlBloodSugarFragment extends WBaseFragment implements MonthView.OnDayItemClickListener, CalendarView.OnCalendarViewListener {

    @ViewById(R.id.ll_bloodsugar_random)
    ViewGroup            mViewGroupBloodSugarRandom;
    @ViewById(R.id.ll_bloodsugar_random_layout)
    RelativeLayout       mLlBloodSugarRandomLayout;
    @Bean
    RecordUtility        mRecordUtility;
    @ViewById(R.id.viewpager)
    ViewPager            mBloodSugarViewPager;
    @ViewById(R.id.indicator)
    CirclePageIndicator  mIndicator;
    /**
     * Page i of the pager and background image i in mBloodSugarResource belong together, so both
     * lists must hold five entries in the same order.
     */
    ArrayList<BloodSugarView> mBloodSugarViewList = new ArrayList<>();
    ArrayList<Integer> mBloodSugarResource = new ArrayList<>();
    MainActivity mMainActivity;
    @ViewById(R.id.ll_sugar_bg)
    LinearLayout mLayoutSugarBg;
    @ViewById(R.id.img_sugar_bg_hide)
    ImageView mImageSugarBgHide;
    @ViewById(R.id.iv_new)
    ImageView mImageNew;
    @ViewById(R.id.iv_food_new)
    ImageView mImageFoodNew;

    @ViewById(R.id.effectLayout_login_tip)
    View              mLayoutLoginPanel;
    @ViewById(R.id.effectBtn_line)
    View              mEffectBtnLine;

    /**
     * Swipe state for the background fade. lastX is the last offset seen; it stays 0 until the
     * first callback and is set to -100 after a swipe settles, so the first callback of each swipe
     * only records the offset.
     */
    int lastX = 0;
    boolean isScroll = false;
    boolean isLeft = false;
    boolean isInit = false;

    int mPosition = 0;

    ActionInfo mActionInfo = new ActionInfo(9);

    @AfterViews
    public void initData() {

        mMainActivity = (MainActivity) getActivity();

        // 设置指示点数据和操作
        mBloodSugarViewList.add(BloodSugarView_.build(activity).setIndex(0));
        mBloodSugarViewList.add(BloodSugarView_.build(activity).setIndex(1));
        mBloodSugarViewList.add(BloodSugarView_.build(activity).setIndex(2));
        mBloodSugarViewList.add(BloodSugarView_.build(activity).setIndex(3));
        mBloodSugarViewList.add(BloodSugarView_.build(activity).setIndex(4));
        mBloodSugarViewPager.setAdapter(new ViewPagerAdapter(mBloodSugarViewList));
        // Colors are ARGB ints; the 0x60 alpha makes the unselected dots translucent white.
        mIndicator.setPageColor(0x60FFFFFF);
        mIndicator.setStrokeColor(0xFFFFFF);
        mIndicator.setFillColor(0xFFFFFFFF);
        mIndicator.setViewPager(mBloodSugarViewPager);


        //设置血糖
        mBloodSugarResource.add(R.drawable.bg_blood_sugar_lingchen); // 凌晨
        mBloodSugarResource.add(R.drawable.bg_blood_sugar_breakfast); // 早餐
        mBloodSugarResource.add(R.drawable.bg_blood_sugar_lunch); //中餐
        mBloodSugarResource.add(R.drawable.bg_blood_sugar_dinner); //晚餐
        mBloodSugarResource.add(R.drawable.bg_blood_sugar_sleep); //入睡

        final int width = CommonUtility.UIUtility.getScreenWidth(getActivity());
        mIndicator.setViewPagerScrollListener(new CirclePageIndicator.ViewPagerScrollListener() {
            @Override
            public void scrolling(int positionOffset, int position) {
                //实现两者之间的渐变,透明到不透明
                int aX = (int) (positionOffset * 225.0F / width);
                final int value = 225 - aX;
                // The target image is picked only once per swipe: isScroll stays true until the
                // offset returns to 0.
                if (!isScroll && lastX > 0) {//防止剧烈滚动，及第一次打开时
                    isLeft = lastX > positionOffset; //偏移减小为左边，增大为右边
                    Integer drawable;

                    if (isLeft) {
                        drawable = mBloodSugarResource.get(position); //显示当前图
                    } else {
                        drawable = mBloodSugarResource.get(position + 1); //显示下一页
                    }
                    if (CommonUtility.Utility.isNull(drawable)) {
                        if (position < 1) {
                            drawable = mBloodSugarResource.get(0);
                        } else {
                            drawable = mBloodSugarResource.get(mBloodSugarResource.size() - 1);
                        }
                    }
                    // The hidden image behind shows the target page at alpha 225 while the front
                    // layout fades over it.
                    mImageSugarBgHide.setBackgroundResource(drawable);
                    mImageSugarBgHide.getBackground().setAlpha(225);
                    isScroll = true;
                    isInit = true;
                }
                lastX = positionOffset;
                if (isInit) {
                    // In both directions the front background fades as the swipe nears the other
                    // page: aX falls when moving left, and 225 - aX falls when moving right.
                    mLayoutSugarBg.getBackground().setAlpha(isLeft ? aX : value);
                    // An offset of 0 means the pager has settled, so the swipe state is reset and
                    // the next swipe chooses its image afresh.
                    if (positionOffset == 0) {//第0位
                        // The front background is replaced only when the settled page equals the
                        // page last reported by scrollFinish.
                        if (mPosition == position) //防止，返回，跳转到原来位置
                            mLayoutSugarBg.setBackgroundResource(mBloodSugarResource.get(position));
                        lastX = -100;
                        isScroll = false;
                        isInit = false;
                    }
                }
            }

            @Override
            public void scrollFinish(int position) {
                // Records the settled page, which the background swap above compares against.
                mPosition = position;
            }
        });


        initActionBar();
        mActionBar.hideNavLeftImage();
        // Stores the application's current date, updates the title and loads the readings for that
        // date.
        updateNavTitle(mApplication.getCurrentDateTime());
        mActionBar.setTextNavRight("图表");

        ImageView imageNavCenter = mActionBar.getImageNavCenter();
        // Limits the centre arrow's height to size_dp_10 before the calendar arrow image is set.
        ViewGroup.LayoutParams layoutParams = imageNavCenter.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.size_dp_10);
        imageNavCenter.setLayoutParams(layoutParams);
        mActionBar.setImageNavCenterResource(R.drawable.arrow_down_calendar);
        mActionBar.getNavCenterLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.toggleCalendar();
            }
        });
        // 根据时间侧重不同位置
        positionCurrent();

        //美食文章
        boolean isFoodNew = CommonUtility.SharedPreferencesUtility.getBoolean(activity, "PREFKEY_FOOD_ISNEW", false);
        // The food badge stays until the food button is tapped once, which stores the preference
        // as true.
        if (!isFoodNew) {
            mImageFoodNew.setVisibility(View.VISIBLE);
        }
        // Checks for new articles, at most once every two hours.
        getArticleLastUpdatedTs();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Repeats the throttled article check each time the tab becomes visible again.
        if (!hidden) {
            getArticleLastUpdatedTs();
        }
    }


    /**
     * Opens the page for the current time of day. Hours 0-4 give page 0, 5-9 page 1, 10-15 page 2,
     * 16-20 page 3 and 21-23 page 4, so 14:30 opens page 2. HOUR_OF_DAY is 0 to 23, so 24 never
     * occurs. The background is set directly to match the chosen page.
     */
    private void positionCurrent() {
        //根据设备时间进行定位
        final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int position = 0;
        if (0 <= hour && hour < 5)
            position = 0;
        else if (5 <= hour && hour < 10)
            position = 1;
        else if (10 <= hour && hour < 16)
            position = 2;
        else if (16 <= hour && hour < 21)
            position = 3;
        else if (21 <= hour && hour <= 24) {
            position = 4;
        }
        mBloodSugarViewPager.setCurrentItem(position);
        mLayoutSugarBg.setBackgroundResource(mBloodSugarResource.get(position));
    }


    /**
     * Rebuilds the screen for the stored date. All five pages are cleared and the random list is
     * emptied before records are reloaded, so repeated calls do not stack data.
     */
    void getBloodSugarData() {

        for (BloodSugarView bloodSugarView : mBloodSugarViewList) {
            bloodSugarView.clearData();
            bloodSugarView.manageGoal();
        }
        mViewGroupBloodSugarRandom.removeAllViews();

        List<Rcd> rcds = mRecordUtility.getSpecialDateRecord(RecordType.BLOOD.intVal());

        // The login prompt appears only for logged-out users with at least 7 records in total.
        if (!mUserUtility.isLogin() && mRecordUtility.getRcdTotalCount() >= 7) {
            mLayoutLoginPanel.setVisibility(View.VISIBLE);
        } else {
            mLayoutLoginPanel.setVisibility(View.GONE);
        }

        int randomValueCount = 0;
        for (Rcd rcd : rcds) {
            BloodSugarContent bloodSugarContent = rcd.getContent(BloodSugarContent.class);
            // Records without a situation are skipped and appear neither on the pages nor in the
            // random list.
            if (CommonUtility.Utility.isNull(bloodSugarContent.bldsugar_situation)) { //无，用于记录特殊，不记录空腹或随机
                continue;
            }
            //当为随机，解析显示数据 显示随机控件
            if (bloodSugarContent.bldsugar_situation.equals(BloodSugarContent.BLOOD_SUGAR_SITUATION.get("随机"))) {
                randomValueCount++;
                BloodSugarRandom bloodSugarView = BloodSugarRandom_.build(activity);
                bloodSugarView.setData(rcd);
                mViewGroupBloodSugarRandom.addView(bloodSugarView);
            } else {
                for (BloodSugarView bloodSugarView : mBloodSugarViewList) {
                    bloodSugarView.setValue(rcd); // 加载数据
                    bloodSugarView.manageGoal();
                }
            }
        }
        // The random section and its divider line are shown only when at least one random reading
        // exists.
        if (randomValueCount > 0) {
            mLlBloodSugarRandomLayout.setVisibility(View.VISIBLE);
            mEffectBtnLine.setVisibility(View.VISIBLE);
        } else {
            mLlBloodSugarRandomLayout.setVisibility(View.GONE);
            mEffectBtnLine.setVisibility(View.GONE);
        }
    }

    @Override
    @Click({
            R.id.effectBtn_random,
            R.id.effectBtn_study_knowledge,
            R.id.effectBtn_food,
            R.id.effectBtn_sport,
            R.id.effectBtn_drug,
            R.id.effectBtn_measure,
            R.id.effectBtn_more,
            R.id.effectLayout_login_tip
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.effectBtn_random:
                mActionInfo.param1 = "addrecord";
                RcdBloodSugarActivity_.intent(activity).mTitle("随机").start();
                break;
            case R.id.effectBtn_study_knowledge:
                mActionInfo.param1 = "knowledge";
                mImageNew.setVisibility(View.GONE);
                KnowledgeActivity_.intent(activity).start();
                break;
            case R.id.effectBtn_food:
                mActionInfo.param1 = "food";
                CommonUtility.SharedPreferencesUtility.put(activity, "PREFKEY_FOOD_ISNEW", true);
                mImageFoodNew.setVisibility(View.GONE);
                FoodMainPageActivity_.intent(activity).start();
                break;
            case R.id.effectBtn_sport:
                mActionInfo.param1 = "sport";
                SportMainActivity_.intent(activity).start();
                break;
            case R.id.effectBtn_drug:
                mActionInfo.param1 = "drug";
                DrugUseListActivity_.intent(activity).start();
                break;
            case R.id.effectBtn_measure:
                mActionInfo.param1 = "glucose";
                // Without Bluetooth LE support, a tip is shown and the method returns early, so
                // this click saves no report.
                if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) { //不支持蓝牙4.0
                    CommonUtility.DialogUtility.tip(activity, "哎呀，您的手机用不了智能测量~手机系统版本4.3以上，且支持蓝牙4.0。");
                    return;
                }
                BluetoothDeviceActivity_.intent(activity).start();
                break;
            case R.id.effectBtn_more:
                mActionInfo.param1 = "else";
                MoreActivity_.intent(activity).start();
                break;
            case R.id.effectLayout_login_tip:
                mActionInfo.action_code = 14;
                mActionInfo.param1 = "record";
                LoginActivity_.intent(activity).start();
                break;
            case R.id.ll_nav_left:
                // On today the left button toggles the calendar. On any other date it closes the
                // calendar and jumps back to today.
                if (CommonUtility.CalendarUtility.isToday(mApplication.getCurrentDateTime())) {
                    mMainActivity.toggleCalendar();
                } else {
                    mMainActivity.closeCalendar();
                    updateNavTitle(DateTime.now());
                    mMainActivity.setToday();
                }
                break;
            case R.id.ll_nav_right:
                mActionInfo.param1 = "analysis";
                mMainActivity.closeCalendar();
                BloodSugarChartMainActivity_.intent(activity).start();
                break;
        }
        // Every click except the left nav button is reported with the fields currently held in
        // mActionInfo.
        if (v.getId() != R.id.ll_nav_left) {
            WApplication.mReport.saveOnClick(mMainActivity, mActionInfo);
            mActionInfo = new ActionInfo(9);
        }
    }

    /**
     * When logged in, only blood-sugar record events trigger a reload. When logged out, any record
     * event reloads, since the login prompt depends on the total record count.
     */
    public void onEventMainThread(EventTypeRecord eventTypeRecord) {
        if (mUserUtility.isLogin()) {
            if (eventTypeRecord.getTag() == RecordType.BLOOD.intVal())
                getBloodSugarData();
        } else
            getBloodSugarData();
    }

    @Override
    public void onDayItemClick(DayView dayView) {
        DateTime dateTime = (DateTime) dayView.getTag();
        // Future days are rejected and the calendar stays open.
        if (dateTime.isAfterNow()) {
            CommonUtility.UIUtility.toast(activity, "不能选择未来时间");
            return;
        }

        mMainActivity.toggleCalendar();
        updateNavTitle(dateTime);
    }

    /**
     * Central point for changing the selected date. It stores the date on the application before
     * the reload at the end.
     */
    private void updateNavTitle(DateTime dateTime) {
        mActionBar.setNavTitle(dateTime.toString("yyyy-MM-dd"));

        mApplication.setCurrentDateTime(dateTime);
        if (CommonUtility.CalendarUtility.isToday(dateTime)) {
            mActionBar.setTextNavLeft("补录");
        } else {
            mActionBar.setTextNavLeft("回今天");
        }

        // The calendar's year data is rebuilt only when the new date falls in a different year.
        if (mMainActivity.mCalendarView.getYear() != dateTime.getYear()) {
            mMainActivity.mCalendarView.initYearData(dateTime.getYear());
            mMainActivity.mCalendarView.setDateTime(dateTime);

            //如果当前是在今天处理，需要去回调一次给今天
            mMainActivity.setToday();
        }
        getBloodSugarData();
    }

    public void changeBloodSugarItemVisible() {
        // The pager and its dots are hidden while the calendar is open.
        if (mMainActivity.getCurrentCalendarVisible()) {
            mIndicator.setVisibility(View.GONE);
            mBloodSugarViewPager.setVisibility(View.GONE);
        } else {
            mIndicator.setVisibility(View.VISIBLE);
            mBloodSugarViewPager.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDismiss() {
        mIndicator.setVisibility(View.VISIBLE);
        mBloodSugarViewPager.setVisibility(View.VISIBLE);
        mActionBar.getImageNavCenter().loadLocalDrawable(R.drawable.arrow_down_calendar);
    }

    @Override
    public void onShow() {
        mActionBar.getImageNavCenter().loadLocalDrawable(R.drawable.icon_down);
    }

    public void onEventMainThread(EventTypeSync eventTypeSync) {
        getBloodSugarData();
    }

    public void onEvent(EventTypeUpdatePatientInfo eventTypeUpdatePatientInfo) {
        getBloodSugarData();
    }

    public void onEventMainThread(EventTypeUpdateDate event) {
        updateNavTitle(DateTime.now());
    }

    @Override
    public void onLoginOrLogout(EventTypeLoginOrLogout eventTypeLoginOrLogout) {
        getBloodSugarData();
    }

    /**
     * The request is throttled to once per 7,200,000 ms, which is two hours. The timestamp is
     * saved when the request is sent, so a failed request still waits the full interval.
     */
    private void getArticleLastUpdatedTs() {
        long lastArticleInvokeTs = CommonUtility.SharedPreferencesUtility.getLong(activity,
                "PREFKEY_ARTICLE_NEW_DATE_INVOKE", 0);

        long now = System.currentTimeMillis();
        // 两小时内最多请求一次
        if (now - lastArticleInvokeTs > 7200000L) {
            HashMap<String, Object> params = CommonUtility.Utility.getJSONGetMap();

            mRequestInterceptor.request(activity, "/weitang/knowledge/get_is_publish_new",
                    params, this, R.id.request_1, false);

            CommonUtility.SharedPreferencesUtility.put(activity, "PREFKEY_ARTICLE_NEW_DATE_INVOKE", now);
        }
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        try {
            JSONObject data = event.getData();
            // A missing "domain" throws inside the try and is only logged. A missing publishedTime
            // reads as 0 and is ignored.
            JSONObject jObjectDomain = data.optJSONObject("domain");
            long responseLastUpdatedTs = jObjectDomain.optLong("publishedTime");
            if (responseLastUpdatedTs > 0) {
                long lastUpdatedTs = CommonUtility.SharedPreferencesUtility.getLong(activity,
                        "PREFKEY_ARTICLE_NEW_DATE", 0);

                boolean isToday = CommonUtility.CalendarUtility.isToday(responseLastUpdatedTs);
                // The badge is shown only for articles published today that are newer than the
                // stored time. Storing that time stops the same article from showing the badge
                // again.
                if (isToday && responseLastUpdatedTs > lastUpdatedTs) {
                    mImageNew.setVisibility(View.VISIBLE);
                    CommonUtility.SharedPreferencesUtility.put(activity, "PREFKEY_ARTICLE_NEW_DATE", responseLastUpdatedTs);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
