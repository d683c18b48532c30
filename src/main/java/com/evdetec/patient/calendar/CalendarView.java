/*
 * A date-and-time picker panel in which five header text fields (year, month, day, hour, minute)
 * hold the current selection as zero-padded strings, and every picker writes into them. The
 * pickers are a year wheel, twelve stacked month grids and two circular hour and minute dials, and
 * they report back through onDayItemClick, onValueSelected and showMonth. Only one picker panel is
 * visible at a time, because each show method hides the other three. XML attributes read in the
 * constructor decide which parts are hidden or locked, and initData applies them once the views
 * exist. The OK button and getCurrentDate parse the text fields back into a DateTime, and
 * setMinMaxYear must run before the month panel reads the year wheel's adapter.
 */
package com.evdetec.patient.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.CommonUtility.CalendarUtility;
import com.alnedex.common.utility.CommonUtility.UIUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.wheel.WheelView;
import com.alnedex.common.widget.wheel.adapter.NumericWheelAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EViewGroup(R.layout.view_calendar)
public class CalendarView extends RelativeLayout implements MonthView.OnDayItemClickListener, CircleView.OnValueSelectedListener {

    /**
     * Sentinel for setMinMaxYear's maxYear, meaning "use the year of the device clock at call
     * time".
     */
    public  static final int CURRENT_YEAR = -1;
    /**
     * Values matched against the integer attributes read in init, so these numbers must match the
     * values the styleable attributes produce. A value of 3 for mFlagNotAllowClick is the
     * YEAR|MONTH combination (1|2) handled in initData.
     */
    private final int FLAG_DISABLE_TIME = 0;
    private final int FLAG_DISABLE_YEAR_MONTH = 1;
    private final int FLAG_NOT_ALLOW_CLICK_TIME  = 0;
    private final int FLAG_NOT_ALLOW_CLICK_YEAR  = 1;
    private final int FLAG_NOT_ALLOW_CLICK_MONTH = 2;
    /**
     * -1 matches no case in initData, so by default nothing is disabled or locked.
     */
    private int mFlagDisable = -1;
    private int mFlagNotAllowClick = -1;
    @ViewById(R.id.view_line_v)
    View mLineVertical;
    @ViewById(R.id.ll_date)
    View mLayoutDateContainer;
    @ViewById(R.id.wheelView_year)
    WheelView mWheelViewYear;
    @ViewById(R.id.month_btns)
    View mMonthBtns;
    @ViewById(R.id.effectbtn_year_ok)
    EffectColorButton mEffectBtnYearOK;
    NumericWheelAdapter mYearAdapter;
    @ViewById(R.id.ll_calendar_container)
    LinearLayout mLayoutCalendarContainer;
    @ViewById(R.id.line)
    View mLine;
    @ViewById(R.id.ll_ymd)
    View mLayoutYMD;
    @ViewById(R.id.effectbtn_cancel)
    EffectColorButton mEffectBtnCancel;
    @ViewById(R.id.effectbtn_ok)
    EffectColorButton mEffectBtnOK;
    @ViewById(R.id.ll_time)
    View mLayoutTime;
    @ViewById(R.id.rl_timeView)
    View mRLayoutTimeView;
    @ViewById(R.id.text_hour)
    TextView mTextHour;
    @ViewById(R.id.text_minute)
    TextView mTextMinute;
    @ViewById(R.id.hourView)
    CircleView mHourView;
    @ViewById(R.id.minuteView)
    CircleView mMinuteView;
    @ViewById(R.id.effectbtn_timeMode)
    EffectColorButton mEffectBtnTimeMode;
    @ViewById(R.id.ll_month_container)
    LinearLayout mMonthViewContainer;
    @ViewById(R.id.text_year)
    TextView mTextYear;
    @ViewById(R.id.text_month)
    TextView mTextMonth;
    @ViewById(R.id.text_day)
    TextView mTextDay;
    @ViewById(R.id.effectLayout_month)
    View mLayoutMonth;

    @ViewById(R.id.scrollView_month)
    ScrollView mScrollViewMonth;
    private int mMinYear;
    private int mMaxYear;
    private DayView mPreDayView;
    private OnDateSelectedListener mOnDateSelectedListener;
    private int mHeadBackgroundColor;

    /**
     * Each MonthView reports a vertical offset through this callback, and the month scroll view
     * scrolls smoothly to it.
     */
    MonthView.OnViewFinishedListener listener = new MonthView.OnViewFinishedListener() {
        @Override
        public void viewFinished(int distance) {
            mScrollViewMonth.smoothScrollTo(0, distance);
        }
    };
    /**
     * Defaults to false unless the first styleable attribute sets it, so by default onDayItemClick
     * rejects days after the present moment.
     */
    private boolean isAllowSelectFuture;

    private OnCalendarViewListener mCalendarViewListener;

    public void setOnCalendarViewListener(OnCalendarViewListener onCalendarViewListener) {
        this.mCalendarViewListener = onCalendarViewListener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener){
        this.mOnDateSelectedListener = onDateSelectedListener;
    }

    public CalendarView(Context context) {
        super(context);
        // mContext is set before init because the month-building and animation code reads this
        // field rather than getContext().
        mContext = context;
        init(null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    /**
     * The attributes are read by index 0 to 3 within R.styleable.Calendar: future-selection flag,
     * header colour (defaulting to normal_green), disable flag and no-click flag. With no
     * attributes, the fields keep their defaults, and the header colour stays 0.
     */
    private void init(AttributeSet attrs) {
        if (!CommonUtility.Utility.isNull(attrs)){
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Calendar);
            isAllowSelectFuture = typedArray.getBoolean(0, isAllowSelectFuture);
            mHeadBackgroundColor = typedArray.getColor(1, getResources().getColor(R.color.normal_green));
            mFlagDisable = typedArray.getInt(2,mFlagDisable);
            mFlagNotAllowClick = typedArray.getInt(3,mFlagNotAllowClick);
            typedArray.recycle();
        }
    }

    /**
     * Runs after the annotation-generated subclass has inflated the layout and injected the views,
     * so every view field is non-null here and not in the constructor.
     */
    @AfterViews
    void initData() {
        DateTime now = DateTime.now();
        mTextYear.setText("" + now.getYear());
        mTextHour.setText(CalendarUtility.autoPlus0(now.getHourOfDay()));
        mTextMinute.setText(CalendarUtility.autoPlus0(now.getMinuteOfHour()));
        mTextMonth.setText(CalendarUtility.autoPlus0(now.getMonthOfYear()));
        mTextDay.setText(CalendarUtility.autoPlus0(now.getDayOfMonth()));
        // Builds the twelve month grids for the current year before any flag handling hides the
        // calendar container.
        initYearData(now.getYear());

        mMinuteView.setCurrentItemShowing(4);
        mHourView.setOnValueSelectedListener(this);
        mMinuteView.setOnValueSelectedListener(this);

        // mFlagDisable 0 shows only the date part and 1 shows only the time part. Any other value,
        // including the default -1, leaves the layout as inflated.
        mLayoutDateContainer.setBackgroundColor(mHeadBackgroundColor);
        switch (mFlagDisable) {
            case FLAG_DISABLE_TIME:
                onlyYMD();
                break;
            case FLAG_DISABLE_YEAR_MONTH:
                onlyTime();
                mTextYear.setClickable(false);
                break;
        }

        // Only the exact values 0, 1, 2 and 3 are handled. Locked fields are also greyed with
        // c_aaa, except the hour and minute fields in case 0, which only lose clickability.
        switch (mFlagNotAllowClick) {
            case FLAG_NOT_ALLOW_CLICK_TIME:
                mTextHour.setClickable(false);
                mTextMinute.setClickable(false);
                break;
            case FLAG_NOT_ALLOW_CLICK_YEAR:
                mTextYear.setClickable(false);
                mTextYear.setTextColor(getResources().getColor(R.color.c_aaa));
                break;
            case FLAG_NOT_ALLOW_CLICK_MONTH:
                mLayoutMonth.setClickable(false);
                mTextMonth.setTextColor(getResources().getColor(R.color.c_aaa));
                mTextDay.setTextColor(getResources().getColor(R.color.c_aaa));
                break;
            case (FLAG_NOT_ALLOW_CLICK_YEAR | FLAG_NOT_ALLOW_CLICK_MONTH):
                mTextYear.setClickable(false);
                mLayoutMonth.setClickable(false);
                mTextYear.setTextColor(getResources().getColor(R.color.c_aaa));
                mTextMonth.setTextColor(getResources().getColor(R.color.c_aaa));
                mTextDay.setTextColor(getResources().getColor(R.color.c_aaa));
                break;
        }

        // When neither year nor month may be changed, the month calendar is hidden and the hour
        // dial is opened. performClick goes through onClick and reaches showHour, which also works
        // when the text view is not clickable.
        if(mFlagDisable == FLAG_DISABLE_YEAR_MONTH || mFlagNotAllowClick == (FLAG_NOT_ALLOW_CLICK_YEAR | FLAG_NOT_ALLOW_CLICK_MONTH)) {
            mLayoutCalendarContainer.setVisibility(GONE);
            mTextHour.performClick();
        }
        switchTimeMode(mHourView.getCurrentModeInt());
    }

    /**
     * Parses the header texts, so it throws NumberFormatException if any field is empty or not
     * numeric. Joda also rejects impossible combinations such as day 31 in a 30-day month.
     */
    public DateTime getCurrentDate() {
        DateTime dateTime = new DateTime(Integer.parseInt(UIUtility.getText(mTextYear)),
                Integer.parseInt(UIUtility.getText(mTextMonth)),
                Integer.parseInt(UIUtility.getText(mTextDay)),
                Integer.parseInt(UIUtility.getText(mTextHour)),
                Integer.parseInt(UIUtility.getText(mTextMinute)));
        return dateTime;
    }

    public int getYear() {
        return Integer.parseInt(UIUtility.getText(mTextYear));
    }

    public void onlyYMD() {
        mLine.setVisibility(GONE);
        mLayoutYMD.setVisibility(VISIBLE);
        mLayoutTime.setVisibility(GONE);
    }

    public void onlyTime() {
        mLine.setVisibility(GONE);
        mLayoutYMD.setVisibility(GONE);
        mLayoutTime.setVisibility(VISIBLE);
    }

    /**
     * The year wheel is rebuilt from minYear to maxYear and is always positioned on the device's
     * current year, whatever was displayed before. mYearAdapter is only assigned here, and
     * showMonth dereferences it.
     */
    public void setMinMaxYear(int minYear, int maxYear) {
        this.mMinYear = minYear;
        DateTime now = DateTime.now();
        if (maxYear == CURRENT_YEAR) {
            this.mMaxYear = now.getYear();
        } else {
            this.mMaxYear = maxYear;
        }
        this.mYearAdapter = new NumericWheelAdapter(mContext, this.mMinYear, this.mMaxYear);
        this.mYearAdapter.setTextSize(30);
        this.mYearAdapter.setTextColor(0xffcfcfcf);
        this.mWheelViewYear.setViewAdapter(this.mYearAdapter);
        this.mWheelViewYear.setCurrentItemStr(now.getYear() + "");
    }

    /**
     * Both button setters also hide the shared vertical divider, so hiding either button removes
     * it.
     */
    public void setOKBtnDisable(){
        mEffectBtnOK.setVisibility(GONE);
        mLineVertical.setVisibility(GONE);
    }
    public void setCancelBtnDisable(){
        mEffectBtnCancel.setVisibility(GONE);
        mLineVertical.setVisibility(GONE);
    }

    public void disableAllBtns(){
        setOKBtnDisable();
        setCancelBtnDisable();
    }

    /**
     * With fewer than twelve children, the container is cleared and twelve fresh MonthViews are
     * built, one per month 1 to 12. Each is wired to this view for day clicks and scrolling.
     * Otherwise the existing children are assumed to be MonthViews in month order, and each is
     * reset and pointed at the new year.
     */
    public void initYearData(int year) {
        if (mMonthViewContainer.getChildCount() == 0 || mMonthViewContainer.getChildCount() < 12) {
            mMonthViewContainer.removeAllViews();
            for (int i = 1; i <= 12; i++) {
                MonthView monthView = MonthView_.build(mContext);
                monthView.setCurrentYearDateTime(year, i);
                mMonthViewContainer.addView(monthView);
                monthView.setOnViewFinishedListener(listener);
                monthView.setOnDayItemClickListener(this);
            }
        } else {
            for (int i = 1; i <= 12; i++) {
                MonthView monthView = (MonthView) mMonthViewContainer.getChildAt(i-1);
                monthView.reset();
                monthView.setCurrentYearDateTime(year, i);
            }
        }
    }

    /**
     * The month layout and the year OK button both go to showMonth. showMonth is also where a year
     * chosen on the wheel is committed.
     */
    @Click({R.id.text_hour, R.id.text_minute, R.id.text_year, R.id.effectLayout_month, R.id.effectbtn_year_ok, R.id.effectbtn_timeMode, R.id.effectbtn_cancel, R.id.effectbtn_ok})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_hour:
                showHour();
                break;
            case R.id.text_minute:
                showMinute();
                break;
            case R.id.text_year:
                showYear();
                break;
            case R.id.effectLayout_month:
                showMonth();
                break;
            case R.id.effectbtn_year_ok:
                showMonth();
                break;
            case R.id.effectbtn_timeMode:
                mHourView.switchMode();
                switchTimeMode(mHourView.getCurrentModeInt());
                break;
            case R.id.effectbtn_ok:
                int year = Integer.parseInt(UIUtility.getText(mTextYear));
                int month  = Integer.parseInt(UIUtility.getText(mTextMonth));
                int day  = Integer.parseInt(UIUtility.getText(mTextDay));
                int hour = Integer.parseInt(UIUtility.getText(mTextHour));
                int minute = Integer.parseInt(UIUtility.getText(mTextMinute));
                DateTime dateTime = new DateTime(year, month, day, hour, minute);
                if (!CommonUtility.Utility.isNull(mOnDateSelectedListener)) {
                    mOnDateSelectedListener.onDataSelected(dateTime);
                }
                // falls through: the view is dismissed after a date is confirmed
            case R.id.effectbtn_cancel:
                dismiss();
                break;
        }
    }

    private void switchTimeMode(int modeInt) {
    }

    /**
     * Set in both constructors and used for building month views and loading animations.
     */
    private Context mContext;

    /**
     * The wheel is re-synced to the displayed year on each opening, so an earlier wheel scroll
     * that was never confirmed through showMonth is discarded.
     */
    private void showYear() {
        if (!mWheelViewYear.isShown()) {
            mWheelViewYear.setVisibility(VISIBLE);
            mWheelViewYear.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_up));
            hideMonth();
            hideHour();
            hideMinute();
            mEffectBtnYearOK.setVisibility(VISIBLE);
            mMonthBtns.setVisibility(GONE);

            // setMinMaxYear must have installed the adapter first, or the wheel cannot find this
            // year string.
            mWheelViewYear.setCurrentItemStr(UIUtility.getText(mTextYear));
        }
    }

    /**
     * Closing the year wheel commits its value. If the wheel's year differs from the header, the
     * month grids are rebuilt for that year and the day is clamped to the month's length. For
     * example, 2016-02-29 with 2015 chosen gives maxDay 28, so the day text becomes 28.
     */
    private void showMonth() {
        if (!mLayoutCalendarContainer.isShown()) {
            mLayoutCalendarContainer.setVisibility(VISIBLE);
            mLayoutCalendarContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_up));
            hideYear();
            hideHour();
            hideMinute();

            mEffectBtnYearOK.setVisibility(GONE);
            mMonthBtns.setVisibility(VISIBLE);
            // Reads the year from the adapter text at the wheel's position, not from the wheel's
            // index, because index 0 is mMinYear.
            int selectedYear = Integer.parseInt(mYearAdapter.getItemText(mWheelViewYear.getCurrentItem()).toString());
            if (selectedYear != Integer.parseInt(UIUtility.getText(mTextYear))) {
                initYearData(selectedYear);
                mTextYear.setText(selectedYear + "");
                int maxDay = new DateTime(selectedYear, Integer.parseInt(UIUtility.getText(mTextMonth)), 1, 0, 0).dayOfMonth().getMaximumValue();
                if (Integer.parseInt(UIUtility.getText(mTextDay)) > maxDay) {
                    mTextDay.setText(CalendarUtility.autoPlus0(maxDay));
                }
            }
        }
    }

    /**
     * The hour toggle tests and shows the whole time container, while the minute toggle works on
     * the minute dial alone.
     */
    private void showHour() {
        if (!mRLayoutTimeView.isShown()) {
            mRLayoutTimeView.setVisibility(VISIBLE);
            mRLayoutTimeView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_up));
            hideYear();
            hideMonth();
            hideMinute();

        }
    }

    private void showMinute() {
        if (!mMinuteView.isShown()) {
            mMinuteView.setVisibility(VISIBLE);
            mMinuteView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_up));
            hideYear();
            hideMonth();
            hideHour();

        }
    }

    /**
     * The hide methods test isShown first, so calling them on an already hidden panel neither
     * replays the scale-down animation nor changes visibility.
     */
    private void hideYear() {
        if (mWheelViewYear.isShown()) {
            mWheelViewYear.setVisibility(GONE);
            mWheelViewYear.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_down));
        }
    }

    private void hideMonth() {
        if (mLayoutCalendarContainer.isShown()) {
            mLayoutCalendarContainer.setVisibility(GONE);
            mLayoutCalendarContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_down));
        }
    }

    private void hideHour() {
        if (mRLayoutTimeView.isShown()) {
            mRLayoutTimeView.setVisibility(GONE);
            mRLayoutTimeView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_down));
        }
    }

    private void hideMinute() {
        if (mMinuteView.isShown()) {
            mMinuteView.setVisibility(GONE);
            mMinuteView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_down));
        }
    }

    public void setOnDayItemClickListener(OnDayItemClickListener listener) {
        mOnDayItemClickListener = listener;
    }

    /**
     * An outside listener that receives day clicks only when the time section is hidden, meaning a
     * day tap completes the selection in date-only mode.
     */
    private OnDayItemClickListener mOnDayItemClickListener;

    @Override
    public void onDayItemClick(DayView dayView) {
        DateTime dateTime = (DateTime) dayView.getTag();
        // Future days are refused with a toast, and no selection state changes.
        if (!isAllowSelectFuture) {
            if (dateTime.isAfterNow()) {
                UIUtility.toast(getContext(), "不能选择未来时间");
                return;
            }
        }

        // Tapping the already selected day again closes the panel without firing the date-selected
        // callback.
        if (dayView == mPreDayView) {
            dismiss();
            return;
        }
        mTextMonth.setText(CalendarUtility.autoPlus0(dateTime.getMonthOfYear()));
        mTextDay.setText(CalendarUtility.autoPlus0(dateTime.getDayOfMonth()));
        // Today keeps its own background even when selected, so it never gets the selected flag
        // set here.
        if (dayView.isToday()){
            dayView.setBgColor(DayView.TODAY_BG_COLOR);
        }else {
            dayView.setBgColor(DayView.SELECTED_BG_COLOR);
            dayView.isDaySelected(true);
        }
        // The previous selection is restored to its normal look: today gets its today colour back,
        // and any other day gets a plain background. This must happen before mPreDayView is
        // overwritten.
        if (!CommonUtility.Utility.isNull(mPreDayView)){
            if (!mPreDayView.isToday()){
                mPreDayView.resetBackground();
            }else {
                mPreDayView.setBgColor(DayView.TODAY_BG_COLOR);
            }
            mPreDayView.isDaySelected(false);
        }
        mPreDayView = dayView;

        if (!CommonUtility.Utility.isNull(mOnDayItemClickListener) && !mLayoutTime.isShown()) {
            mOnDayItemClickListener.onDayItemClick(dayView);
        }
    }

    @Override
    public void onValueSelected(int pickerIndex, int value, boolean autoFocus) {
        switch (pickerIndex) {
            // hour picker
            case 3:
                // mode 2 is the afternoon half of the clock
                if (mHourView.getCurrentModeInt() == 2) {
                    // Worked values: 3 in mode 2 gives 15. 12 in mode 2 gives 24, which the next
                    // check turns into 12 (noon). 12 in other modes turns into 0 (midnight).
                    value = value + 12;
                }
                if (value % 12 == 0) {
                    value = value - 12;
                }
                mTextHour.setText(CalendarUtility.autoPlus0(value));
                if (autoFocus) {
                    mTextMinute.performClick();
                }
                break;
            // minute picker
            case 4:
                // The dial can report 60 at the top position, which is folded to 0 so the text
                // stays in 00 to 59.
                if (value == 60) {
                    value = 0;
                }
                mTextMinute.setText(CalendarUtility.autoPlus0(value));
                break;
        }
    }

    /**
     * Uses isShown, which is also false while any ancestor is hidden. In that case show is called
     * even if this view's own visibility is already VISIBLE.
     */
    public void toggle(){
        if (isShown()) {
            dismiss();
        } else {
            show();
        }
    }
    /**
     * The animation is started before the visibility change, and listeners are notified after it.
     */
    public void show() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale_fade_in));
        setVisibility(VISIBLE);
        if (!CommonUtility.Utility.isNull(mCalendarViewListener)) {
            mCalendarViewListener.onShow();
        }
    }
    public void dismiss() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale_fade_out));
        setVisibility(GONE);
        if (!CommonUtility.Utility.isNull(mCalendarViewListener)) {
            mCalendarViewListener.onDismiss();
        }
    }

    /**
     * Only the five header texts are written. The month grids, the highlighted day and the year
     * wheel are left as they were.
     */
    public void setDateTime(DateTime dateTime){
        mTextYear.setText(dateTime.getYear() + "");
        mTextMonth.setText(CalendarUtility.autoPlus0(dateTime.getMonthOfYear()));
        mTextDay.setText(CalendarUtility.autoPlus0(dateTime.getDayOfMonth()));
        mTextHour.setText(CalendarUtility.autoPlus0(dateTime.getHourOfDay()));
        mTextMinute.setText(CalendarUtility.autoPlus0(dateTime.getMinuteOfHour()));
    }

    /**
     * Nothing happens unless a day has been selected before, and then the header texts are reset
     * to now in every case. A previous selection that is not today is cleared and forgotten, while
     * a previous selection on today keeps its highlight and reference.
     */
    public void setToday() {
        if (!CommonUtility.Utility.isNull(this.mPreDayView)){
            DateTime dayViewDate = (DateTime) mPreDayView.getTag();
            if (!CalendarUtility.isToday(dayViewDate)){
                mPreDayView.resetBackground();
                mPreDayView.isDaySelected(false);
                mPreDayView = null;
            }
            setDateTime(DateTime.now());
        }
    }

    /**
     * Fired from show and dismiss, including dismissals caused by the OK and Cancel buttons and by
     * a repeated day tap.
     */
    public interface OnCalendarViewListener {
        void onShow();
        void onDismiss();
    }

    /**
     * Called only from the OK button, with the header fields parsed into a DateTime, just before
     * the panel dismisses itself.
     */
    public interface OnDateSelectedListener{
        void onDataSelected(DateTime dateTime);
    }
}
