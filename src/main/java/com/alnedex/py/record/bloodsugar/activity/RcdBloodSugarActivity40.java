/*
 * Activity for recording or editing one blood-sugar reading. The value is set on a rotary reel or
 * in a pop-up numeric panel, the situation is picked from a tab strip, and the time and remark are
 * edited through a picker and a remark panel. The fields mSituation (a situation code), mDateTime,
 * mRemark and mRandomSituation hold the draft until the done button copies them into mRcd and
 * hands the click to the base class. Start-up order matters: afterViews fills the draft, then
 * positionSituationBackground selects the tab after a 200 ms delay and only then sets
 * isInvokeAfterViews, so that later tab changes also reset the default measurement time.
 * onSaveSuccess then shows the level tip for the saved record.
 */
package com.alnedex.py.record.bloodsugar.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.alnedex.common.adapter.ViewPagerAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.CommonUtility.CalendarUtility;
import com.alnedex.common.utility.CommonUtility.SharedPreferencesUtility;
import com.alnedex.common.utility.CommonUtility.UIUtility;
import com.alnedex.common.utility.CommonUtility.Utility;
import com.alnedex.common.utility.MediaPlayerUtility;
import com.alnedex.common.utility.NotificationManagementUtility;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.UISwitchButton;
import com.alnedex.common.widget.tablayout.SlidingTabLayout;
import com.alnedex.common.widget.tablayout.listener.OnTabSelectListener;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.record.activity.BaseRecordActivity;
import com.alnedex.py.record.bloodsugar.view.BloodSugarReelView;
import com.alnedex.py.record.bloodsugar.view.BloodSugarReelView.OnReelChangedListener;
import com.alnedex.py.record.bloodsugar.view.BloodSugarRemarkView;
import com.alnedex.py.record.bloodsugar.view.BloodSugarRemarkView_;
import com.alnedex.py.record.bloodsugar.view.BloodSugarValueInputView;
import com.alnedex.py.record.bloodsugar.view.BloodSugarValueInputView_;
import com.alnedex.py.record.bloodsugar.view.GuideViewInput;
import com.alnedex.py.record.bloodsugar.view.NewBloodSugarLevelTipView;
import com.alnedex.py.record.bloodsugar.view.NewBloodSugarLevelTipView_;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/** 血糖记录界面 */
@EActivity
public class RcdBloodSugarActivity40 extends BaseRecordActivity implements BloodSugarValueInputView.OnBloodSugarInputListener, BloodSugarRemarkView.OnBloodSugarRemarkCommitListener, OnReelChangedListener {

    /**
     * Accepted values of mFromTipType. Either value makes afterViews log where the user came from,
     * clear the reminder preference flag and stop media playback. Any other value skips all of
     * that.
     */
    public static final int FROM_TIP_TYPE_NOTIFICATION = 1;
    public static final int FROM_TIP_TYPE_DIALOG = 2;

    /**
     * mRandomSituation is written into the record only when the situation code is "8". mRemark
     * becomes the record's notes.
     */
    private String mRandomSituation, mRemark;
    /**
     * Stays false until positionSituation has run. This stops the tab listener from overwriting
     * the measurement time while the saved situation is first being selected.
     */
    private boolean isInvokeAfterViews;
    @ViewById
    TextView mTextBloodSugarValue, mTextBloodSugarValueDL, mTextTips;
    @ViewById
	BloodSugarReelView mBloodSugarReelView;
    @ViewById
    SlidingTabLayout mTabLayout;
    @ViewById
    ViewPager mEmptyViewPager;
    @ViewById
    ItemLayout mTextActionTime, mItemLayoutRemark;
    @ViewById
    UISwitchButton mSwitchUnitExchange;
    @ViewById
    View mImageKeyboard;
    /**
     * Used only for new records. Its day is combined with the hour and minute already in
     * mDateTime.
     */
    @Extra
    DateTime mBloodSugarChartCellDate;
    @ViewById
    GuideViewInput mGuideViewInput;
    @Extra
    int mFromTipType;

    @Extra
    boolean mFromChartMain;

    /**
     * Built lazily on first use and then reused. onBackPressed closes it before anything else.
     */
    private BloodSugarValueInputView mBloodSugarValueInputView;
    private BloodSugarRemarkView mBloodSugarRemarkView;
    /**
     * Preference key that stores whether the mg/dl line is visible. The switch writes it and
     * afterViews reads it, defaulting to false.
     */
    private final String SHARE_UNIT_MGDL = "share_unit_mgdl";
    /**
     * Initial reel value. It stays 0 for a new record and is taken from the stored content when
     * editing.
     */
    private float mDefaultValue = 0f;// 默认选中的值
    /**
     * Tab labels in tab order, so a tab position is an index into this list. The tab listener
     * turns a label into a code through BLOOD_SUGAR_SITUATION, and positionSituation looks
     * mSituation up in the same map to find the index. The list is fixed-size because it comes
     * from Arrays.asList.
     */
    private List mSituations;// 测量情景集合
    @Bean
    NotificationManagementUtility mNotificationManagementUtility;
    private final float mMaxValue = 25f;// 表盘最大值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @EActivity annotation names no layout, so the layout is set here. AndroidAnnotations
        // injects the @ViewById fields and calls afterViews once the content view is set.
        setContentView(R.layout.activity_record_bloodsugar40);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10078", "1000", 88));
    }

    @AfterViews
    void afterViews() {
        initData();
        mActionBar.hideBottomLine();
        mBloodSugarReelView.setMaxValue(mMaxValue);
        mBloodSugarReelView.setGradientColor(0xff21D18D, 0xff36E9F7);
        String sileptime = "睡前";
        String temporary = "凌晨";
        String random = "随机";
        String[] situations = { "空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", sileptime, temporary, random };
        mSituations = Arrays.asList(situations);
        List<View> views = new ArrayList<View>();
        // Each page is a full-width, 1-pixel placeholder view, one per label. They only give
        // SlidingTabLayout a pager with the same number of pages as tabs.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, 1);
        for (int i = 0; i < situations.length; i++) {
            View view = new View(activity);
            view.setLayoutParams(params);
            views.add(view);
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(views);
        mEmptyViewPager.setAdapter(adapter);
        mTabLayout.setViewPager(mEmptyViewPager, mSituations);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Stores the code for the chosen label and keeps the pager on the same page as the
                // tab.
                mSituation = BloodSugarContent.BLOOD_SUGAR_SITUATION.get(mSituations.get(position));
                mEmptyViewPager.setCurrentItem(position);
                if (isInvokeAfterViews) {
                    setDefaultMeasureTime();// 初始定位完成后,切换情景时设置相应的默认测量时间
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        mBloodSugarReelView.setOnReelChangedListener(this);
        // When editing, the situation, random situation, remark, reel value and level tip are
        // restored from the existing record. For a new record, a default situation is filled in
        // only if none is set yet.
        if (isUpdate) {
            BloodSugarContent content = mRcd.getContent(BloodSugarContent.class);
            mSituation = content.bldsugar_situation;
            mRandomSituation = content.getRandomSituation();
            mRemark = mRcd.getNotes();
            mDefaultValue = content.getBloodSugarValue();
            mItemLayoutRemark.getTextRight1().setText(mRcd.getNotes());
            String level = NewBloodSugarLevelTipView.getValueLevel(mRcd, activity);
            // An empty level string hides the tip. Otherwise it is rendered as HTML.
            if(TextUtils.isEmpty(level)){
                mTextTips.setVisibility(View.GONE);
            }else{
                mTextTips.setVisibility(View.VISIBLE);
                mTextTips.setText(Html.fromHtml(level));
            }
        } else if (Utility.isNull(mSituation)) {
            mSituation = BloodSugarContent.getRcdBloodSugarSituation();
        }
        mBloodSugarReelView.setValue(mDefaultValue);// 设置圆盘的颜色,值
        mTextActionTime.getTextLeft1().setText(mDateTime.toString("yyyy-MM-dd HH:mm"));
        // The input guide is shown unless the preference has been set to false. It defaults to
        // true.
        boolean isShowGuide = SharedPreferencesUtility.getBoolean(activity, "PREF_SHOW_GUIDE_INPUT", true);
        if (isShowGuide) {
            mGuideViewInput.setVisibility(View.VISIBLE);
        }
        // The listener is attached before setChecked, so restoring the saved state writes the same
        // value back. Visibility is also set explicitly below for the case where setChecked does
        // not fire the listener.
        mSwitchUnitExchange.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mTextBloodSugarValueDL.setVisibility(View.VISIBLE);
                    SharedPreferencesUtility.put(activity, SHARE_UNIT_MGDL, true);
                } else {
                    mTextBloodSugarValueDL.setVisibility(View.GONE);
                    SharedPreferencesUtility.put(activity, SHARE_UNIT_MGDL, false);
                }
            }
        });
        final boolean isShowDGDL = SharedPreferencesUtility.getBoolean(activity, SHARE_UNIT_MGDL, false);
        mSwitchUnitExchange.setChecked(isShowDGDL);
        if (isShowDGDL) {
            mTextBloodSugarValueDL.setVisibility(View.VISIBLE);
        } else {
            mTextBloodSugarValueDL.setVisibility(View.GONE);
        }
        // 从图表跳转过来 情景时间是有意义的
        if (!isUpdate && !Utility.isNull(mBloodSugarChartCellDate)) {
            // Example: a chart cell day with a current clock time of 14:25 gives that day at
            // 14:25:00.000. setDefaultMeasureTime may then replace the time with the situation's
            // preset.
            mDateTime = mBloodSugarChartCellDate.withTime(mDateTime.getHourOfDay(), mDateTime.getMinuteOfHour(), 0, 0);
            setDefaultMeasureTime();// 根据选择的血糖情景 决定时间是否为默认时间
        }
        if (mFromTipType == FROM_TIP_TYPE_DIALOG || mFromTipType == FROM_TIP_TYPE_NOTIFICATION) {
            ActionInfo actionInfo = new ActionInfo(2);
            actionInfo.param1 = "manual";
            // param2 records whether the screen was opened from a pushed reminder or from a
            // pop-up.
            switch (mFromTipType) {
                case FROM_TIP_TYPE_NOTIFICATION:
                    actionInfo.param2 = "remind_push";
                    break;
                case FROM_TIP_TYPE_DIALOG:
                    actionInfo.param2 = "remind_popup";
                    break;
            }
            PYApplication.mReport.saveOnClick(activity, actionInfo);
            SharedPreferencesUtility.put(activity, "TIP_2_RECORD_BLOOD_SUGAR_KEY", false);
            MediaPlayerUtility.getInstance().stop();
        }
        // This fixed notification id is cancelled every time the screen opens, whatever
        // mFromTipType is.
        mNotificationManagementUtility.cancelNotification(18948626);
        // These views, along with the done button handled in onClick, all go through the one
        // onClick method below.
        findViewById(R.id.mTextBloodSugarValue).setOnClickListener(this);
        mItemLayoutRemark.setOnClickListener(this);
        mImageKeyboard.setOnClickListener(this);
        findViewById(R.id.mTextActionTime).setOnClickListener(this);
        
        positionSituationBackground();
    }

    @Click
    public void mTextTips(){
        BloodSugarContent content = mRcd.getContent(BloodSugarContent.class);
        CommonUtility.UIUtility.addView(activity, NewBloodSugarLevelTipView_.build(activity)
                .setIndex(mManageGoalUtility.getManageGoalEntity().getBloodSugarLevel(content.bldsugar_situation, Float.parseFloat(content.bldsugar_value))
                        , mRcd, mDateTime, false), R.anim.scale_fade_in, true, false);
    }
    
    
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the value text or the keyboard icon opens the same numeric input panel.
        if (id == R.id.mTextBloodSugarValue || id == R.id.mImageKeyboard) {
            if (mBloodSugarValueInputView == null) {
                mBloodSugarValueInputView = BloodSugarValueInputView_.build(activity);
                mBloodSugarValueInputView.setOnBloodSugarCommitListener(this);
            }
            mBloodSugarValueInputView.show();
            PYApplication.mReport.saveOnClick(activity, new ActionInfo("10078", "1001", 160));
        } else if (id == R.id.mItemLayoutRemark) {
            PYApplication.mReport.saveOnClick(activity, new ActionInfo("10139", "1000", 88));
            // 点击备注
            if (mBloodSugarRemarkView == null) {
                mBloodSugarRemarkView = BloodSugarRemarkView_.build(activity);
                mBloodSugarRemarkView.setOnBloodSugarRemarkCommitListener(this);
            }
            // The remark panel shows its random-situation input only for situation code "8".
            mBloodSugarRemarkView.setInfo(mSituation.equals("8"), mRandomSituation, mRemark);
            mBloodSugarRemarkView.show();
        } else if (id == R.id.ll_nav_right) {// 点击完成按钮
            String bloodSugarValue = UIUtility.getText(mTextBloodSugarValue);
            // onChanged writes "0.0" for a zero reel value, so this text means no reading was
            // chosen and the save stops here.
            if (bloodSugarValue.equals("0.0")) {
                UIUtility.toast(activity, "请输入血糖值");
                return;
            }
            // An open input panel is removed before the record is filled.
            if (mBloodSugarValueInputView == null || !mBloodSugarValueInputView.isShown()) {
                // do nothing
            } else {
                CommonUtility.UIUtility.removeView(activity, mBloodSugarValueInputView);
            }
            // A new record gets a fresh Rcd. An update edits the loaded mRcd in place.
            if (!isUpdate) {
                mRcd = new Rcd();
            }
            // The situation is read again from the selected tab rather than trusted from
            // mSituation. The random situation is copied only for code "8".
            mSituation = BloodSugarContent.BLOOD_SUGAR_SITUATION.get(mSituations.get(mTabLayout.getCurrentTab()));
            BloodSugarContent content = mRcd.getContent(BloodSugarContent.class);
            content.bldsugar_value = bloodSugarValue;
            content.bldsugar_situation = mSituation;
            if (mSituation.equals("8")) {
                content.setRandomSituation(mRandomSituation);
            }
            // Content is serialized with Gson. The action time is stored as epoch milliseconds in
            // string form.
            mRcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content));
            mRcd.setActionTime("" + mDateTime.getMillis());
            mRcd.setNotes(mRemark);
        } else if(id == R.id.mTextActionTime){
            mWheelViewUtility.showDateNotAllowFuture(activity, "请选择测量时间", mTextActionTime.getTextLeft1(), ":", mDateTime, this);
            PYApplication.mReport.saveOnClick(activity, new ActionInfo("10137", "1000", 88));
        }
        // Every branch, including the done button once mRcd is filled, ends in the base onClick.
        super.onClick(v);
    }

    /*将mSituation显示到相应的位置就靠这个方法了*/
    @Background(delay = 200)
    void positionSituationBackground() {
        // Runs on a background thread after a 200 ms delay, then hands off to the UI thread. The
        // tab selection therefore happens after afterViews has returned.
        positionSituation();
    }

    @UiThread
    void positionSituation() {
        // The pager and the tab are set to the same index. The flag is set last, so any tab
        // callback raised by this selection skips setDefaultMeasureTime.
        mEmptyViewPager.setCurrentItem(mSituations.indexOf(BloodSugarContent.BLOOD_SUGAR_SITUATION.get(mSituation)));
        mTabLayout.setCurrentTab(mSituations.indexOf(BloodSugarContent.BLOOD_SUGAR_SITUATION.get(mSituation)));
        isInvokeAfterViews = true;
    }

    /* 根据选择的血糖情景 设置测量时间的默认时间 */
    void setDefaultMeasureTime() {
        // Code "8" takes its time from CalendarUtility.getCurrentDate(11, 16). Every other code
        // takes a preset time from BLOOD_SUGAR_AUTO_TIME.
        String time;
        if (mSituation.equals("8")) {
            time = CalendarUtility.getCurrentDate(11, 16);
        } else {
            time = BloodSugarContent.BLOOD_SUGAR_AUTO_TIME.get(mSituation);
        }
        // The date part of mDateTime plus a space plus that time becomes both the label and the
        // new mDateTime.
        String dateStr = CommonUtility.formatString(mDateTime.toString("yyyy-MM-dd"), " ", time);
        mTextActionTime.getTextLeft1().setText(dateStr);
        mDateTime = new DateTime(CalendarUtility.getLongTimeMillis(dateStr));
        boolean isToday = CalendarUtility.isToday(mDateTime);
        // If a preset falls later today than the current clock time, both the time and its label
        // are clamped to now. Past days keep the preset.
        if(isToday && mDateTime.isAfterNow()){
            mDateTime = DateTime.now();
            mTextActionTime.getTextLeft1().setText(mDateTime.toString("yyyy-MM-dd HH:mm"));
        }
    }

    @Override
    public void onSaveSuccess(String objectUuid) {
        BloodSugarContent content = mRcd.getContent(BloodSugarContent.class);
        // Shows the level tip for the value and situation that were just saved, judged against the
        // current management goals.
        UIUtility.addView(activity, NewBloodSugarLevelTipView_.build(activity).setIndex(mManageGoalUtility.getManageGoalEntity().getBloodSugarLevel(content.bldsugar_situation, Float.parseFloat(content.bldsugar_value))
                        , mRcd, mDateTime), R.anim.scale_fade_in, true, false);
    }

    @Override
    public void onValueSelected(TextView targetTextView, Object... value) {
        // The picker returns the date, hour and minute separately. They are joined as "date
        // hour:minute", parsed back to milliseconds, and the label is redrawn in yyyy-MM-dd HH:mm
        // format.
        mDateTime = new DateTime(CalendarUtility.getLongTimeMillis(CommonUtility.formatString(value[0], " ", value[1], ":", value[2])));
        mTextActionTime.getTextLeft1().setText(mDateTime.toString("yyyy-MM-dd HH:mm"));
    }

    @Override
    public int getRecordType() {
        // Tells the base class which record type this screen creates.
        return RecordType.BLOOD.intVal();
    }

    @Override
    public void onBloodSugarInputChange(float value) {
        // Typed values are passed to the reel so the dial matches the keyboard input.
        mBloodSugarReelView.setValue(value);
    }

    @Override
    public void onBloodSugarRemarkComplete(String remark, String randomSituation) {
        // Both values are kept only in memory until the done button copies them into the record.
        // Only the remark is shown on the item.
        mRemark = remark;
        mRandomSituation = randomSituation;
        mItemLayoutRemark.getTextRight1().setText(remark);
    }

    @Override
    public void onBackPressed() {
        // Each back press closes only the topmost open panel: the input panel first, then the
        // remark panel. The activity finishes only when neither panel is showing.
        if (mBloodSugarValueInputView == null || !mBloodSugarValueInputView.isShown()) {
            // doNothing
        } else {
            mBloodSugarValueInputView.close();
            return;
        }
        if (mBloodSugarRemarkView == null || !mBloodSugarRemarkView.isShown()) {
            // doNothing
        } else {
            mBloodSugarRemarkView.close();
            return;
        }
        super.onBackPressed();
    }

    /** 圆盘拨动的值改变时调用 */
    @Override
    public void onChanged(float byteVal) {
        float value = byteVal;
        // The value is capped at 33 and rounded to one decimal, and the mg/dl figure is that value
        // times 18. For example, 5.6 shows as 5.6 and as 100.8 mg/dl.
        if(value > 33f){
            value = 33f;
        }
        value =  (float) Utility.formatDouble(value, 1);
        float dlValue = value * 18;
        // The reel gradient and the mg/dl text colour both come from the management goal for the
        // current situation and value. A situation change therefore only recolours on the next
        // reel change.
        int[] color =  mManageGoalUtility.getManageGoalEntity().getBloodSugarReelColor(mSituation, Utility.formatDouble(value, 1));
        mBloodSugarReelView.setGradientColor(color[0], color[1]);
        mTextBloodSugarValue.setText("" + value);
        mTextBloodSugarValueDL.setTextColor(mManageGoalUtility.getManageGoalEntity().getBloodSugarValueColor(mSituation, Utility.formatDouble(value, 1)));
        mTextBloodSugarValueDL.setText(Html.fromHtml(CommonUtility.formatString(String.format(Locale.getDefault(), "%.1f", dlValue), "<font color='#111111'> mg/dl</font>")));
    }
}
