/*
 * Wires the blood sugar card fragment to its layout. onCreate registers this object as a listener
 * on its own notifier, and onCreateView inflates the card layout when the parent returns no view.
 * onViewCreated then fires that notifier, so onViewChanged binds the parent's view fields,
 * attaches two click handlers and calls afterView. Three overridden methods post the parent's work
 * to the UI thread through UiThreadExecutor, while checkEmptyDataStatus runs it on a
 * BackgroundExecutor thread. onDestroyView clears the root and the bound fields, and builder()
 * creates instances carrying arguments.
 */
package com.evdetec.patient.mainpage.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.viewpager.CirclePageIndicator;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeBloodSugarCardFragment_
        extends HomeBloodSugarCardFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Root view set by onCreateView; internalFindViewById searches only inside it, so every lookup
     * returns null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this fragment's own, so the registration
        // inside init_ lands on onViewChangedNotifier_; the previous notifier is restored
        // afterwards, which limits that registration to this call.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A view from the parent takes priority, and the card layout is inflated only when it
        // returns null; attachToRoot is false because the fragment manager adds the view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_home_blood_sugar_card, container,
                    false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and the bound fields drops references to the destroyed view tree;
        // onViewChanged binds them again when a new view is created.
        contentView_ = null;
        mLayoutNoData = null;
        mLayoutStandardRate = null;
        mTextLabelWelcome = null;
        mViewPager = null;
        mPageIndicator = null;
        mViewMask = null;
        mTextSuggest = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated means contentView_ is already set, so the lookups in
        // onViewChanged search the new view tree.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup for an id missing from the layout returns null and leaves the field null; the
        // casts throw ClassCastException if the layout uses another class for that id.
        mLayoutNoData = hasViews.internalFindViewById(R.id.mLayoutNoData);
        mLayoutStandardRate = hasViews.internalFindViewById(R.id.mLayoutStandardRate);
        mTextLabelWelcome = (TextView) hasViews.internalFindViewById(R.id.mTextLabelWelcome);
        mViewPager = (ViewPager) hasViews.internalFindViewById(R.id.mViewPager);
        mPageIndicator = (CirclePageIndicator) hasViews.internalFindViewById(R.id.mPageIndicator);
        mViewMask = hasViews.internalFindViewById(R.id.mViewMask);
        mTextSuggest = (TextView) hasViews.internalFindViewById(R.id.mTextSuggest);
        View imageRecordBloodSugar = hasViews.internalFindViewById(R.id.mImageRecordBloodSugar);
        View layoutLabel = hasViews.internalFindViewById(R.id.mLayoutLabel);
        // Both click targets are local lookups, and a listener is attached only when the view
        // exists; it calls the parent's handler named after the id.
        if (imageRecordBloodSugar != null) {
            imageRecordBloodSugar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeBloodSugarCardFragment_.this.mImageRecordBloodSugar();
                }
            });
        }
        if (layoutLabel != null) {
            layoutLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeBloodSugarCardFragment_.this.mLayoutLabel();
                }
            });
        }
        // afterView runs last, once every field is bound and both listeners are attached.
        afterView();
    }

    @Override
    public void setNoWeekDataStatus() {
        // Hands the parent's method to UiThreadExecutor with no delay and an empty id, so callers
        // on any thread get the view work done on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HomeBloodSugarCardFragment_.super.setNoWeekDataStatus();
            }
        }, 0L);
    }

    @Override
    public void setNoHistoryDataStatus() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HomeBloodSugarCardFragment_.super.setNoHistoryDataStatus();
            }
        }, 0L);
    }

    @Override
    public void initData() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HomeBloodSugarCardFragment_.super.initData();
            }
        }, 0L);
    }

    @Override
    public void checkEmptyDataStatus() {
        // Runs the parent's check on a BackgroundExecutor thread with zero delay, an empty id and
        // an empty serial; any Throwable is passed to the default uncaught handler rather than
        // being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    HomeBloodSugarCardFragment_.super.checkEmptyDataStatus();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, HomeBloodSugarCardFragment> {

        @Override
        public HomeBloodSugarCardFragment build() {
            HomeBloodSugarCardFragment_ fragment_ = new HomeBloodSugarCardFragment_();
            // args is the Bundle collected by the FragmentBuilder setters; attaching it before
            // returning makes it readable through getArguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
