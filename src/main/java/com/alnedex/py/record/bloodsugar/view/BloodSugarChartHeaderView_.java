/*
 * Extends BloodSugarChartHeaderView to inject its two utility beans, start loading once the view
 * is inflated, and put the loading and the list hand-off on different threads. Construction runs
 * init_, which fills the beans and registers this view as a view-change listener. The first
 * onFinishInflate then fires onViewChanged, which calls getData. getDataBackground queues the
 * parent's query loop on a serial background queue, and handler2ListView posts the parent's list
 * update to the UI thread. The static build methods create an instance and call onFinishInflate
 * themselves, for views made in code rather than inflated.
 */
package com.alnedex.py.record.bloodsugar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alnedex.common.widget.sectionlist.SectionRow;
import com.alnedex.pd.goal.utility.ManageGoalUtility_;
import com.alnedex.pd.user.utility.UserUtility_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BloodSugarChartHeaderView_ extends com.alnedex.py.record.bloodsugar.view.BloodSugarChartHeaderView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards onFinishInflate so the notification, and therefore getData, fires at most once per
     * instance even when onFinishInflate runs more than once.
     */
    private boolean                 alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BloodSugarChartHeaderView_(Context context) {
        super(context);
        init_();
    }

    public BloodSugarChartHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static com.alnedex.py.record.bloodsugar.view.BloodSugarChartHeaderView build(
            Context context) {
        BloodSugarChartHeaderView_ instance = new BloodSugarChartHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static com.alnedex.py.record.bloodsugar.view.BloodSugarChartHeaderView build(
            Context context, AttributeSet attrs) {
        BloodSugarChartHeaderView_ instance = new BloodSugarChartHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier for a moment so the registration below lands on it.
        // Restoring the previous notifier afterwards leaves any enclosing construction's notifier
        // as it was.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // Beans are filled here, before onFinishInflate, so they already exist when getData runs
        // from onViewChanged.
        mManageGoalUtility = ManageGoalUtility_.getInstance_(getContext());
        mUserUtility = UserUtility_.getInstance_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.getData();
    }

    @Override
    public void handler2ListView(final List<SectionRow> dataSource) {
        // The parent's handler2ListView is reached from the background task, so it is posted here
        // with zero delay to run on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BloodSugarChartHeaderView_.super.handler2ListView(dataSource);
            }
        }, 0L);
    }

    @Override
    public void getDataBackground() {
        // All tasks share the serial key "bloodSugarChartHeader", so repeated loads run one after
        // another rather than in parallel; the id is empty and the delay is zero.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "bloodSugarChartHeader") {
            @Override
            public void execute() {
                try {
                    BloodSugarChartHeaderView_.super.getDataBackground();
                } catch (Throwable e) {
                    // Any Throwable from the parent's query loop is passed to the default
                    // uncaught-exception handler instead of ending silently on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                            Thread.currentThread(), e);
                }
            }
        });
    }
}
