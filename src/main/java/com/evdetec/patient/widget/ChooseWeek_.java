/*
 * Builds ChooseWeek and fills its checkbox list. The constructors register the view as a listener
 * on its own notifier. onFinishInflate inflates view_choose_week once and fires that notifier.
 * onViewChanged then collects the seven checkboxes. The build factories call onFinishInflate
 * themselves for views created in code.
 */
package com.evdetec.patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.evdetec.patient.R;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChooseWeek_ extends ChooseWeek
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps inflation and lookup to a single run even if onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChooseWeek_(Context context) {
        super(context);
        init_();
    }

    public ChooseWeek_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ChooseWeek build(Context context) {
        ChooseWeek_ instance = new ChooseWeek_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_choose_week, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's own notifier the current one so the static registration below attaches
        // to it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Created empty before inflation, so the list exists before any lookups fill it.
        mCheckBoxes = new ArrayList<CheckBox>();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static ChooseWeek build(Context context, AttributeSet attrs) {
        ChooseWeek_ instance = new ChooseWeek_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Cleared first so a repeated notification does not add the same boxes twice.
        mCheckBoxes.clear();

        CheckBox _checkBox = (CheckBox) hasViews.internalFindViewById(R.id.check_monday);
        // Ids not found are skipped, so the list can hold fewer than seven boxes, and the string
        // positions then shift.
        if (_checkBox != null) {
            mCheckBoxes.add(_checkBox);
        }
        _checkBox = (CheckBox) hasViews.internalFindViewById(R.id.check_tuseday);
        if (_checkBox != null) {
            mCheckBoxes.add(_checkBox);
        }
        _checkBox = (CheckBox) hasViews.internalFindViewById(R.id.check_wednesday);
        if (_checkBox != null) {
            mCheckBoxes.add(_checkBox);
        }
        _checkBox = (CheckBox) hasViews.internalFindViewById(R.id.check_thursday);
        if (_checkBox != null) {
            mCheckBoxes.add(_checkBox);
        }
        _checkBox = (CheckBox) hasViews.internalFindViewById(R.id.check_friday);
        if (_checkBox != null) {
            mCheckBoxes.add(_checkBox);
        }
        _checkBox = (CheckBox) hasViews.internalFindViewById(R.id.check_saturday);
        if (_checkBox != null) {
            mCheckBoxes.add(_checkBox);
        }
        _checkBox = (CheckBox) hasViews.internalFindViewById(R.id.check_sunday);
        if (_checkBox != null) {
            mCheckBoxes.add(_checkBox);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong target type fails with a ClassCastException at the
        // call site.
        return (T) findViewById(id);
    }
}
