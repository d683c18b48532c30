package com.alnedex.common.widget.wheel.utility;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.R;
import com.alnedex.common.widget.wheel.OnWheelScrollListener;
import com.alnedex.common.widget.wheel.WheelView;
import com.alnedex.common.widget.wheel.adapter.ArrayWheelAdapter;
import com.alnedex.common.widget.wheel.adapter.NumericWheelAdapter;
import com.alnedex.common.widget.wheel.adapter.WheelViewAdapter;
import com.alnedex.common.widget.wheel.bean.WheelEntity;
import com.alnedex.common.widget.wheel.bean.WheelItemEntity;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.LocalDate;

import java.util.regex.Pattern;

/**
 * Up to three wheels side by side, with a title above and cancel / OK below. Each wheel lists what
 * its WheelItemEntity describes. OK (or, with isScrollNotify, every stop of a wheel) writes the
 * chosen values into the target text view, joined by the separator, and hands them to the
 * listener: a WheelEntity for an entity wheel, otherwise the item's text ("1990", "05").
 * <p>
 * The wheels can stand for one value together:
 * <ul>
 * <li>a date (separatorDate, or the YMD methods of WheelViewUtility): year, month and day, the
 * day wheel keeping to the length of the month;</li>
 * <li>a time of day (hour and minute of the day given to setDateTime);</li>
 * <li>a day, an hour and a minute.</li>
 * </ul>
 * For a date, isAllowFutureDate(false) turns a day after today back to today and isTypeTime(true)
 * turns a day before today forward to today; the time wheels of WheelViewUtility's NotAllowFuture
 * pickers turn a moment after now back to now.
 */
public class ThreeWheelView extends LinearLayout implements OnWheelScrollListener, View.OnClickListener {

    public interface OnWheelValueSelectedListener {
        void onValueSelected(TextView targetTextView, Object... value);
    }

    /**
     * Told after OK or cancel, so whoever shows the panel can take it away.
     */
    interface OnCloseListener {
        void onClose();
    }

    private static final int MODE_PLAIN = 0;
    private static final int MODE_YMD = 1;
    private static final int MODE_HOUR = 2;
    private static final int MODE_DATE_TIME = 3;

    private static final int DATE_LIST_DAYS = 365;
    private static final String FORMAT_PLUS0 = "%02d";
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String[] DATE_LABELS = {"年", "月", "日"};

    private TextView mTextTitle;
    private View mBottomBar;
    private final WheelView[] mWheels = new WheelView[3];
    private final TextView[] mLabels = new TextView[3];
    private final WheelItemEntity[] mItemEntities = new WheelItemEntity[3];
    private final WheelViewAdapter[] mAdapters = new WheelViewAdapter[3];
    private int mWheelCount;
    private String mSeparator = "";

    private int mMode = MODE_PLAIN;
    private boolean mIsDateLabels;
    /**
     * Whether a date after today may be chosen on date wheels.
     */
    private boolean mIsAllowFutureDate = true;
    /**
     * Whether a moment after now may be chosen on time wheels (hour and minute, or day, hour and
     * minute).
     */
    private boolean mIsAllowFutureMoment = true;
    private boolean mIsTypeTime;
    private boolean mIsScrollNotify;
    private DateTime mDateTime = DateTime.now();

    private TextView mTargetView;
    private OnWheelValueSelectedListener mListener;
    private OnCloseListener mOnCloseListener;

    public ThreeWheelView(Context context) {
        super(context);
        init();
    }

    public ThreeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        inflate(getContext(), R.layout.view_three_wheel, this);
        mTextTitle = (TextView) findViewById(R.id.three_wheel_title);
        mBottomBar = findViewById(R.id.three_wheel_bottom_bar);
        mWheels[0] = (WheelView) findViewById(R.id.three_wheel_1);
        mWheels[1] = (WheelView) findViewById(R.id.three_wheel_2);
        mWheels[2] = (WheelView) findViewById(R.id.three_wheel_3);
        mLabels[0] = (TextView) findViewById(R.id.three_wheel_label_1);
        mLabels[1] = (TextView) findViewById(R.id.three_wheel_label_2);
        mLabels[2] = (TextView) findViewById(R.id.three_wheel_label_3);
        for (WheelView wheel : mWheels) {
            wheel.addScrollingListener(this);
        }
        findViewById(R.id.three_wheel_ok).setOnClickListener(this);
        findViewById(R.id.three_wheel_cancel).setOnClickListener(this);
        updateItems("");
    }

    public TextView getTextTitle() {
        return mTextTitle;
    }

    public View getBottomBar() {
        return mBottomBar;
    }

    /**
     * The text view that shows the chosen value; the wheels also open on the value it shows.
     */
    public void setTargetView(TextView targetView) {
        mTargetView = targetView;
    }

    public void setOnValueSelectedListener(OnWheelValueSelectedListener listener) {
        mListener = listener;
    }

    void setOnCloseListener(OnCloseListener onCloseListener) {
        mOnCloseListener = onCloseListener;
    }

    /**
     * With true, the value is reported each time a wheel comes to rest, not only on OK.
     */
    public void isScrollNotify(boolean isScrollNotify) {
        mIsScrollNotify = isScrollNotify;
    }

    public void isAllowFutureDate(boolean isAllowFutureDate) {
        mIsAllowFutureDate = isAllowFutureDate;
    }

    /**
     * With true, a date on the wheels is a day to come: days before today are turned to today.
     */
    public void isTypeTime(boolean isTypeTime) {
        mIsTypeTime = isTypeTime;
    }

    /**
     * With false, the wheels no longer stand for an hour and a minute.
     */
    public void isTypeHour(boolean isTypeHour) {
        if (isTypeHour) {
            mMode = MODE_HOUR;
        } else if (mMode == MODE_HOUR) {
            mMode = MODE_PLAIN;
        }
    }

    /**
     * With false, the wheels no longer stand for a day, an hour and a minute. The second argument
     * says whether a moment after now may be chosen.
     */
    public void isTypeDate(boolean isTypeDate, boolean isAllowFutureDate) {
        if (isTypeDate) {
            mMode = MODE_DATE_TIME;
        } else if (mMode == MODE_DATE_TIME) {
            mMode = MODE_PLAIN;
        }
        mIsAllowFutureMoment = isAllowFutureDate;
        applyLabels();
    }

    /**
     * The moment the wheels stand for when nothing else is given, and whose day the hour wheels
     * belong to.
     */
    public void setDateTime(DateTime dateTime) {
        mDateTime = dateTime == null ? DateTime.now() : dateTime;
    }

    /**
     * Takes the three wheels as the year, month and day of one date, labelled 年, 月 and 日, and
     * puts them on the target's date (or the date of setDateTime).
     */
    public void separatorDate() {
        mMode = MODE_YMD;
        mIsDateLabels = true;
        applyLabels();
        fixDays();
        if (!selectFromTarget()) selectDate(mDateTime.toLocalDate());
        enforceLimits();
    }

    /**
     * Shows one wheel for each entity (at most three). Between the wheels stands the separator; a
     * single wheel has it after it, as a unit. The wheels open on the target's value where it
     * matches.
     */
    public void updateItems(String separator, WheelItemEntity... entities) {
        updateWheels(separator, entities);
    }

    /**
     * Puts the wheels on the given numbers, in wheel order.
     */
    public void setDefaultValue(int... values) {
        for (int i = 0; i < Math.min(values.length, mWheelCount); i++) {
            selectValue(i, Integer.toString(values[i]));
            if (mMode == MODE_YMD && i == 1) fixDays();
        }
    }

    /**
     * Wheels of the given entities, independent or (ymd with three of them) a date.
     *
     * @return whether the wheels could all be put on the target's value
     */
    boolean prepareItems(String separator, boolean ymd, WheelItemEntity... entities) {
        mMode = ymd && entities.length == 3 ? MODE_YMD : MODE_PLAIN;
        mIsDateLabels = false;
        return updateWheels(separator, entities);
    }

    /**
     * A day, an hour and a minute, opening on dateTime. Days run from a year back (or dateTime's
     * day, if earlier) to today, or with allowFutureDate to a year ahead.
     */
    void prepareDateTime(String separator, DateTime dateTime, boolean allowFutureDate) {
        mMode = MODE_DATE_TIME;
        mIsDateLabels = false;
        mIsAllowFutureMoment = allowFutureDate;
        setDateTime(dateTime);
        LocalDate today = LocalDate.now();
        LocalDate chosen = mDateTime.toLocalDate();
        LocalDate first = today.minusDays(DATE_LIST_DAYS);
        if (chosen.isBefore(first)) first = chosen;
        LocalDate last = allowFutureDate ? today.plusDays(DATE_LIST_DAYS) : today;
        if (allowFutureDate && chosen.isAfter(last)) last = chosen;

        WheelEntity[] days = new WheelEntity[Days.daysBetween(first, last).getDays() + 1];
        for (int i = 0; i < days.length; i++) {
            String date = first.plusDays(i).toString(DATE_PATTERN);
            days[i] = new WheelEntity(date, date);
        }
        WheelItemEntity dayItem = new WheelItemEntity();
        dayItem.setItemType(WheelItemEntity.TYPE_DATE);
        dayItem.setWheelEntities(days);
        updateWheels(separator, dayItem, numberItem(0, 23), numberItem(0, 59));

        if (!selectValue(0, chosen.toString(DATE_PATTERN))) mWheels[0].setCurrentItem(days.length - 1);
        selectValue(1, Integer.toString(mDateTime.getHourOfDay()));
        selectValue(2, Integer.toString(mDateTime.getMinuteOfHour()));
        enforceLimits();
    }

    /**
     * An hour and a minute of dateTime's day, opening on dateTime; without one, on the target's
     * time or else now.
     */
    void prepareHour(String separator, DateTime dateTime, boolean allowFutureDate) {
        mMode = MODE_HOUR;
        mIsDateLabels = false;
        mIsAllowFutureMoment = allowFutureDate;
        setDateTime(dateTime);
        boolean fromTarget = updateWheels(separator, numberItem(0, 23), numberItem(0, 59));
        if (dateTime != null || !fromTarget) {
            selectValue(0, Integer.toString(mDateTime.getHourOfDay()));
            selectValue(1, Integer.toString(mDateTime.getMinuteOfHour()));
        }
        enforceLimits();
    }

    /**
     * Puts the wheels on date, when they stand for a date.
     */
    void selectDate(LocalDate date) {
        if (mWheelCount < 3) return;
        selectValue(0, Integer.toString(date.getYear()));
        selectValue(1, Integer.toString(date.getMonthOfYear()));
        fixDays();
        selectValue(2, Integer.toString(date.getDayOfMonth()));
    }

    boolean isDateWheels() {
        return mMode == MODE_YMD;
    }

    boolean isTypeTimeSet() {
        return mIsTypeTime;
    }

    /**
     * @return whether every wheel could be put on the target's value
     */
    private boolean updateWheels(String separator, WheelItemEntity... entities) {
        mSeparator = separator == null ? "" : separator;
        mWheelCount = Math.min(entities.length, mWheels.length);
        for (int i = 0; i < mWheels.length; i++) {
            if (i < mWheelCount) {
                mItemEntities[i] = entities[i];
                setWheelAdapter(i, buildAdapter(entities[i]));
                mWheels[i].setVisibility(VISIBLE);
            } else {
                mItemEntities[i] = null;
                setWheelAdapter(i, null);
                mWheels[i].setVisibility(GONE);
            }
        }
        // The day list needs more room than an hour or a minute.
        ((LayoutParams) mWheels[0].getLayoutParams()).weight = mMode == MODE_DATE_TIME ? 2 : 1;
        mWheels[0].requestLayout();
        applyLabels();
        fixDays();
        return selectFromTarget();
    }

    private static WheelItemEntity numberItem(int min, int max) {
        WheelItemEntity item = new WheelItemEntity();
        item.setItemType(WheelItemEntity.TYPE_NUMBER);
        item.setMinValue(min);
        item.setMaxValue(max);
        item.setAutoPlus0(true);
        return item;
    }

    private WheelViewAdapter buildAdapter(WheelItemEntity entity) {
        if (entity.getItemType() == WheelItemEntity.TYPE_NUMBER) {
            return new NumericWheelAdapter(getContext(), entity.getMinValue(), entity.getMaxValue(),
                    entity.isAutoPlus0() ? FORMAT_PLUS0 : null);
        }
        return new ArrayWheelAdapter(getContext(), entity.getWheelEntities());
    }

    private void setWheelAdapter(int wheel, WheelViewAdapter adapter) {
        mAdapters[wheel] = adapter;
        mWheels[wheel].setViewAdapter(adapter);
    }

    private void applyLabels() {
        for (int i = 0; i < mLabels.length; i++) {
            String label;
            if (i >= mWheelCount) {
                label = "";
            } else if (mMode == MODE_YMD && mIsDateLabels) {
                label = DATE_LABELS[i];
            } else if (mWheelCount == 1) {
                label = mSeparator;
            } else if (mMode == MODE_DATE_TIME && i == 0) {
                label = "";
            } else {
                label = i < mWheelCount - 1 ? mSeparator : "";
            }
            mLabels[i].setText(label);
            mLabels[i].setVisibility(label.isEmpty() ? GONE : VISIBLE);
        }
    }

    /**
     * Selects the item whose alias or text is value, or the same number ("5" finds "05").
     */
    private boolean selectValue(int wheel, String value) {
        WheelViewAdapter adapter = mAdapters[wheel];
        if (adapter == null || value == null) return false;
        Integer number = parseNumber(value);
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            WheelEntity entity = adapter.getItemEntity(i);
            if (entity == null) continue;
            if (value.equals(entity.getAlias()) || value.equals(entity.getText())
                    || (number != null && number.equals(parseNumber(entity.getAlias())))) {
                mWheels[wheel].setCurrentItem(i);
                return true;
            }
        }
        return false;
    }

    private boolean selectFromTarget() {
        if (mTargetView == null || mWheelCount == 0 || mMode == MODE_DATE_TIME) return false;
        String text = mTargetView.getText().toString().trim();
        if (text.isEmpty()) return false;
        String[] parts = mSeparator.isEmpty() ? new String[]{text} : text.split(Pattern.quote(mSeparator));
        if (parts.length < mWheelCount) return false;
        boolean all = true;
        for (int i = 0; i < mWheelCount; i++) {
            all &= selectValue(i, parts[i].trim());
            if (mMode == MODE_YMD && i == 1) fixDays();
        }
        return all;
    }

    private static Integer parseNumber(String text) {
        if (text == null) return null;
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Integer currentNumber(int wheel) {
        WheelViewAdapter adapter = mAdapters[wheel];
        if (adapter == null) return null;
        WheelEntity entity = adapter.getItemEntity(mWheels[wheel].getCurrentItem());
        return entity == null ? null : parseNumber(entity.getAlias());
    }

    private String currentAlias(int wheel) {
        WheelViewAdapter adapter = mAdapters[wheel];
        WheelEntity entity = adapter == null ? null : adapter.getItemEntity(mWheels[wheel].getCurrentItem());
        return entity == null ? null : entity.getAlias();
    }

    /**
     * For a date, gives the day wheel as many days as the chosen month has.
     */
    private void fixDays() {
        if (mMode != MODE_YMD || mWheelCount < 3 || mItemEntities[2].getItemType() != WheelItemEntity.TYPE_NUMBER) return;
        Integer year = currentNumber(0);
        Integer month = currentNumber(1);
        if (year == null || month == null || month < 1 || month > 12) return;
        WheelItemEntity dayEntity = mItemEntities[2];
        int maxDay = Math.min(dayEntity.getMaxValue(), new LocalDate(year, month, 1).dayOfMonth().getMaximumValue());
        if (mAdapters[2].getItemsCount() == maxDay - dayEntity.getMinValue() + 1) return;
        Integer day = currentNumber(2);
        setWheelAdapter(2, new NumericWheelAdapter(getContext(), dayEntity.getMinValue(), maxDay,
                dayEntity.isAutoPlus0() ? FORMAT_PLUS0 : null));
        selectValue(2, Integer.toString(day == null ? dayEntity.getMinValue() : Math.min(day, maxDay)));
    }

    private LocalDate currentDate() {
        Integer year = currentNumber(0);
        Integer month = currentNumber(1);
        Integer day = currentNumber(2);
        if (year == null || month == null || day == null) return null;
        try {
            return new LocalDate(year, month, day);
        } catch (IllegalFieldValueException e) {
            return null;
        }
    }

    /**
     * Turns a choice the rules refuse back to the nearest allowed one.
     */
    void enforceLimits() {
        LocalDate today = LocalDate.now();
        switch (mMode) {
            case MODE_YMD:
                LocalDate chosen = currentDate();
                if (chosen == null) return;
                if ((!mIsAllowFutureDate && chosen.isAfter(today)) || (mIsTypeTime && chosen.isBefore(today))) {
                    selectDate(today);
                }
                break;
            case MODE_HOUR:
                if (!mIsAllowFutureMoment && mDateTime.toLocalDate().equals(today)) limitTimeToNow(0);
                break;
            case MODE_DATE_TIME:
                if (!mIsAllowFutureMoment && today.toString(DATE_PATTERN).equals(currentAlias(0))) limitTimeToNow(1);
                break;
        }
    }

    private void limitTimeToNow(int hourWheel) {
        DateTime now = DateTime.now();
        Integer hour = currentNumber(hourWheel);
        Integer minute = currentNumber(hourWheel + 1);
        if (hour == null || minute == null) return;
        if (hour > now.getHourOfDay()) {
            selectValue(hourWheel, Integer.toString(now.getHourOfDay()));
            selectValue(hourWheel + 1, Integer.toString(now.getMinuteOfHour()));
        } else if (hour == now.getHourOfDay() && minute > now.getMinuteOfHour()) {
            selectValue(hourWheel + 1, Integer.toString(now.getMinuteOfHour()));
        }
    }

    /**
     * The chosen values in wheel order: the WheelEntity of an entity wheel, otherwise the item's
     * alias (its text as shown, or the day as yyyy-MM-dd).
     */
    private Object[] getValues() {
        Object[] values = new Object[mWheelCount];
        for (int i = 0; i < mWheelCount; i++) {
            WheelEntity entity = mAdapters[i].getItemEntity(mWheels[i].getCurrentItem());
            if (mItemEntities[i].getItemType() == WheelItemEntity.TYPE_ENTITY) {
                values[i] = entity;
            } else {
                values[i] = entity == null ? "" : entity.getAlias();
            }
        }
        return values;
    }

    private String joinValues(Object[] values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) builder.append(mMode == MODE_DATE_TIME && i == 1 ? " " : mSeparator);
            Object value = values[i];
            builder.append(value instanceof WheelEntity ? ((WheelEntity) value).getText() : String.valueOf(value));
        }
        return builder.toString();
    }

    private void notifyValue() {
        if (mWheelCount == 0) return;
        Object[] values = getValues();
        if (mTargetView != null) mTargetView.setText(joinValues(values));
        if (mListener != null) mListener.onValueSelected(mTargetView, values);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.three_wheel_ok) {
            notifyValue();
            if (mOnCloseListener != null) mOnCloseListener.onClose();
        } else if (id == R.id.three_wheel_cancel) {
            if (mOnCloseListener != null) mOnCloseListener.onClose();
        }
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        fixDays();
        enforceLimits();
        if (mIsScrollNotify) notifyValue();
    }
}
