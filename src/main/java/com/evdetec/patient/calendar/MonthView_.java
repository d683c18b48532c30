/*
 * Subclass of MonthView that supplies its dependencies and binds its views. Each constructor runs
 * init_, which sets the application, user and record-utility fields and registers this view with
 * its own notifier. onFinishInflate then inflates item_calendar_month once and fires the notifier.
 * onViewChanged then binds the days layout and the title and calls initData. The build methods
 * call onFinishInflate themselves for views created in code.
 */
package com.evdetec.patient.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication_;
import com.evdetec.patient.record.utility.RecordUtility_;
import com.alnedex.pd.user.utility.UserUtility_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MonthView_
    extends MonthView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures that inflation and initData run only once. initData adds six week rows and registers
     * with EventBus, so a second run would duplicate both.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MonthView_(Context context) {
        super(context);
        init_();
    }

    public MonthView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static MonthView build(Context context) {
        MonthView_ instance = new MonthView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_calendar_month, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // These fields are set at construction, before inflation, so they are ready for initData
        // and for every later fill.
        mApplication = WApplication_.getInstance();
        mUserUtility = UserUtility_.getInstance_(getContext());
        mRecordUtility = RecordUtility_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MonthView build(Context context, AttributeSet attrs) {
        MonthView_ instance = new MonthView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mLayoutDays = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_days));
        mTextYMTitle = ((TextView) hasViews.internalFindViewById(R.id.text_ym_title));
        // Must follow the two lookups, because initData adds rows to mLayoutDays.
        initData();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // Unchecked cast; a type mismatch surfaces at the caller's cast.
        return (T) findViewById(id);
    }
}
