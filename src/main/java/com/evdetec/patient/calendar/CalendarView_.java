/*
 * Subclass of CalendarView that inflates the view_calendar layout into itself once, then fills the
 * inherited view fields and click handlers. Each constructor runs init_, which registers this
 * instance with its own OnViewChangedNotifier. onFinishInflate later inflates the layout and fires
 * that notifier. The notifier then calls onViewChanged, which looks up each view by id, routes
 * clicks to the inherited onClick, and finally runs initData. Views inflated from XML reach
 * onFinishInflate through the framework, while the static build methods call it directly, so views
 * created in code end up in the same state.
 */
package com.evdetec.patient.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.wheel.WheelView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CalendarView_
    extends CalendarView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes repeated onFinishInflate calls inflate and bind only once.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Per-instance notifier with this view registered as its listener; it is fired right after the
     * layout is inflated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CalendarView_(Context context) {
        super(context);
        init_();
    }

    public CalendarView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Creates the view with attributes and forces onFinishInflate, so the returned view already
     * has its children inflated and its fields bound.
     */
    public static CalendarView build(Context context, AttributeSet attrs) {
        CalendarView_ instance = new CalendarView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Skipped on later calls, while super.onFinishInflate still runs every time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Attaches the layout's children directly to this view as their parent.
            inflate(getContext(), R.layout.view_calendar, this);
            // Calls onViewChanged for the registered listener, which depends on the children just
            // inflated.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Swaps this instance's notifier in as the current one so that registerOnViewChangedListener
     * attaches this view to it. It then restores whichever notifier was current before, so other
     * views being built are not affected.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Same as the two-argument build, with no attributes.
     */
    public static CalendarView build(Context context) {
        CalendarView_ instance = new CalendarView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mLayoutYMD = hasViews.internalFindViewById(R.id.ll_ymd);
        mWheelViewYear = ((WheelView) hasViews.internalFindViewById(R.id.wheelView_year));
        mLayoutDateContainer = hasViews.internalFindViewById(R.id.ll_date);
        mEffectBtnCancel = ((EffectColorButton) hasViews.internalFindViewById(R.id.effectbtn_cancel));
        mMinuteView = ((CircleView) hasViews.internalFindViewById(R.id.minuteView));
        mTextMinute = ((TextView) hasViews.internalFindViewById(R.id.text_minute));
        mLineVertical = hasViews.internalFindViewById(R.id.view_line_v);
        mEffectBtnTimeMode = ((EffectColorButton) hasViews.internalFindViewById(R.id.effectbtn_timeMode));
        mLayoutCalendarContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_calendar_container));
        mEffectBtnYearOK = ((EffectColorButton) hasViews.internalFindViewById(R.id.effectbtn_year_ok));
        mLayoutMonth = hasViews.internalFindViewById(R.id.effectLayout_month);
        mHourView = ((CircleView) hasViews.internalFindViewById(R.id.hourView));
        mTextHour = ((TextView) hasViews.internalFindViewById(R.id.text_hour));
        mLayoutTime = hasViews.internalFindViewById(R.id.ll_time);
        mMonthViewContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_month_container));
        mTextYear = ((TextView) hasViews.internalFindViewById(R.id.text_year));
        mLine = hasViews.internalFindViewById(R.id.line);
        mRLayoutTimeView = hasViews.internalFindViewById(R.id.rl_timeView);
        mTextDay = ((TextView) hasViews.internalFindViewById(R.id.text_day));
        mTextMonth = ((TextView) hasViews.internalFindViewById(R.id.text_month));
        mScrollViewMonth = ((ScrollView) hasViews.internalFindViewById(R.id.scrollView_month));
        mEffectBtnOK = ((EffectColorButton) hasViews.internalFindViewById(R.id.effectbtn_ok));
        mMonthBtns = hasViews.internalFindViewById(R.id.month_btns);
        // CalendarView_.this selects the outer view's onClick rather than the anonymous listener's
        // own method.
        if (mEffectBtnOK != null) {
            mEffectBtnOK.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    CalendarView_.this.onClick(view);
                }
            });
        }
        if (mEffectBtnCancel != null) {
            mEffectBtnCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    CalendarView_.this.onClick(view);
                }
            });
        }
        if (mTextYear != null) {
            mTextYear.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    CalendarView_.this.onClick(view);
                }
            });
        }
        if (mEffectBtnYearOK != null) {
            mEffectBtnYearOK.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    CalendarView_.this.onClick(view);
                }
            });
        }
        if (mTextHour != null) {
            mTextHour.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    CalendarView_.this.onClick(view);
                }
            });
        }
        if (mEffectBtnTimeMode != null) {
            mEffectBtnTimeMode.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    CalendarView_.this.onClick(view);
                }
            });
        }
        if (mLayoutMonth != null) {
            mLayoutMonth.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    CalendarView_.this.onClick(view);
                }
            });
        }
        if (mTextMinute != null) {
            mTextMinute.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    CalendarView_.this.onClick(view);
                }
            });
        }
        // Runs last, so initData sees every bound field and listener.
        initData();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
