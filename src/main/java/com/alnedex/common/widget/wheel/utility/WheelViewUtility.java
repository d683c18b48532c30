package com.alnedex.common.widget.wheel.utility;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alnedex.common.widget.wheel.bean.WheelItemEntity;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.joda.time.DateTime;

/**
 * Shows a ThreeWheelView as a panel at the bottom of an activity, over a dimmed screen, to pick a
 * date, a time or values from lists. OK hands the values to the listener and closes the panel;
 * cancel, or a tap on the dimmed part, only closes it.
 */
@EBean
public class WheelViewUtility {
    private static final int MASK_COLOR = 0x66000000;
    private static final int SHOW_DURATION = 250;
    private static final int DEFAULT_ADULT_YEARS = 30;

    @RootContext
    Context mContext;

    /**
     * Year, month and day wheels for the YMD methods; setYear sets the years.
     */
    public WheelItemEntity itemEntityYear = numberItem(DateTime.now().getYear() - 120, DateTime.now().getYear(), false);
    public WheelItemEntity itemEntityMonth = numberItem(1, 12, true);
    public WheelItemEntity itemEntityDay = numberItem(1, 31, true);
    /**
     * Exercise sessions a week.
     */
    public WheelItemEntity mItemExerciseFrequence = numberItem(1, 7, false);
    /**
     * Minutes a session.
     */
    public WheelItemEntity mItemExerciseMovementTime = numberItem(5, 180, false);

    private ThreeWheelView mWheelView;
    private FrameLayout mMask;

    private static WheelItemEntity numberItem(int min, int max, boolean autoPlus0) {
        WheelItemEntity item = new WheelItemEntity();
        item.setItemType(WheelItemEntity.TYPE_NUMBER);
        item.setMinValue(min);
        item.setMaxValue(max);
        item.setAutoPlus0(autoPlus0);
        return item;
    }

    public void setYear(int minYear, int maxYear) {
        itemEntityYear.setMinValue(minYear);
        itemEntityYear.setMaxValue(maxYear);
    }

    /**
     * The panel's wheels, made on first use; settings made here hold for the following shows.
     */
    public ThreeWheelView getWheelView() {
        if (mWheelView == null) {
            mWheelView = new ThreeWheelView(mContext);
            mWheelView.setClickable(true);
            mWheelView.setOnCloseListener(new ThreeWheelView.OnCloseListener() {
                @Override
                public void onClose() {
                    hide();
                }
            });
        }
        return mWheelView;
    }

    /**
     * A day (from a year back up to today), an hour and a minute, opening on dateTime; nothing
     * after now can be chosen.
     */
    public void showDateNotAllowFuture(Activity activity, String title, TextView targetView, String separator, DateTime dateTime,
                                       ThreeWheelView.OnWheelValueSelectedListener listener) {
        ThreeWheelView wheelView = prepare(title, targetView, listener);
        wheelView.prepareDateTime(separator, dateTime, false);
        show(activity);
    }

    /**
     * As showDateNotAllowFuture, with days up to a year ahead.
     */
    public void showDateAllowFuture(Activity activity, String title, TextView targetView, String separator, DateTime dateTime,
                                    ThreeWheelView.OnWheelValueSelectedListener listener) {
        ThreeWheelView wheelView = prepare(title, targetView, listener);
        wheelView.prepareDateTime(separator, dateTime, true);
        show(activity);
    }

    /**
     * Hour and minute of dateTime's day, opening on dateTime; when that day is today, nothing after
     * now can be chosen.
     */
    public void showTimeNotAllowFuture(Activity activity, String title, TextView targetView, String separator, DateTime dateTime,
                                       ThreeWheelView.OnWheelValueSelectedListener listener) {
        ThreeWheelView wheelView = prepare(title, targetView, listener);
        wheelView.prepareHour(separator, dateTime, false);
        show(activity);
    }

    /**
     * Hour and minute, opening on the target's time or else now.
     */
    public void showTime(Activity activity, String title, TextView targetView, String separator,
                         ThreeWheelView.OnWheelValueSelectedListener listener) {
        ThreeWheelView wheelView = prepare(title, targetView, listener);
        wheelView.prepareHour(separator, null, true);
        show(activity);
    }

    /**
     * One wheel per entity. After isTypeTime(true) on the wheel view, three entities are taken as
     * the year, month and day of a day to come.
     */
    public void showWheelView(Activity activity, String title, TextView targetView, String separator,
                              ThreeWheelView.OnWheelValueSelectedListener listener, WheelItemEntity... entities) {
        ThreeWheelView wheelView = prepare(title, targetView, listener);
        boolean onTarget = wheelView.prepareItems(separator, wheelView.isTypeTimeSet(), entities);
        openOnDate(wheelView, onTarget, DateTime.now());
        show(activity);
    }

    /**
     * One wheel per entity; three entities are year, month and day, opening on the target's date or
     * today.
     */
    public void showWheelViewYMD(Activity activity, String title, TextView targetView, String separator,
                                 ThreeWheelView.OnWheelValueSelectedListener listener, WheelItemEntity... entities) {
        ThreeWheelView wheelView = prepare(title, targetView, listener);
        boolean onTarget = wheelView.prepareItems(separator, true, entities);
        openOnDate(wheelView, onTarget, DateTime.now());
        show(activity);
    }

    /**
     * As showWheelViewYMD; with isDefaultAdult, a target without a date opens 30 years back
     * instead of on today.
     */
    public void showWheelViewYMDBirthday(Activity activity, String title, TextView targetView, String separator,
                                         ThreeWheelView.OnWheelValueSelectedListener listener, boolean isDefaultAdult,
                                         WheelItemEntity... entities) {
        ThreeWheelView wheelView = prepare(title, targetView, listener);
        boolean onTarget = wheelView.prepareItems(separator, true, entities);
        DateTime now = DateTime.now();
        openOnDate(wheelView, onTarget, isDefaultAdult ? now.minusYears(DEFAULT_ADULT_YEARS) : now);
        show(activity);
    }

    /**
     * Date wheels that the target's text did not place open on date; then the date rules apply.
     */
    private void openOnDate(ThreeWheelView wheelView, boolean onTarget, DateTime date) {
        if (!wheelView.isDateWheels()) return;
        if (!onTarget) wheelView.selectDate(date.toLocalDate());
        wheelView.enforceLimits();
    }

    private ThreeWheelView prepare(String title, TextView targetView, ThreeWheelView.OnWheelValueSelectedListener listener) {
        ThreeWheelView wheelView = getWheelView();
        wheelView.getTextTitle().setText(title);
        wheelView.getTextTitle().setVisibility(View.VISIBLE);
        wheelView.getBottomBar().setVisibility(View.VISIBLE);
        wheelView.isScrollNotify(false);
        wheelView.setTargetView(targetView);
        wheelView.setOnValueSelectedListener(listener);
        return wheelView;
    }

    private void show(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (mMask == null) {
            mMask = new FrameLayout(mContext);
            mMask.setBackgroundColor(MASK_COLOR);
            mMask.setClickable(true);
            mMask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
            mMask.addView(getWheelView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        if (mMask.getParent() != null) ((ViewGroup) mMask.getParent()).removeView(mMask);
        content.addView(mMask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        slideIn.setDuration(SHOW_DURATION);
        mWheelView.startAnimation(slideIn);
    }

    private void hide() {
        if (mMask != null && mMask.getParent() != null) {
            ((ViewGroup) mMask.getParent()).removeView(mMask);
        }
    }
}
