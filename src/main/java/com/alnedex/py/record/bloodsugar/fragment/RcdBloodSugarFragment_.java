/*
 * Extends RcdBloodSugarFragment to inject helper instances, bind view fields from the inflated
 * layout and move several callbacks onto particular threads. onCreate installs this instance's
 * notifier while init_ registers the listener. onCreateView keeps the root view, and onViewCreated
 * fires the notifier, which runs onViewChanged to look up every view and then afterViews.
 * onDestroyView drops all view references. The callback overrides post the superclass logic to the
 * main thread, or run it on a background thread after a delay.
 */
package com.alnedex.py.record.bloodsugar.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.common.utility.NotificationManagementUtility_;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.UISwitchButton;
import com.alnedex.common.widget.fancy.FancyButton;
import com.alnedex.common.widget.tablayout.SlidingTabLayout;
import com.alnedex.common.widget.wheel.utility.WheelViewUtility_;
import com.alnedex.pd.bloodsugar.event.EventTypeRecord;
import com.alnedex.py.R;
import com.alnedex.py.record.bloodsugar.view.BloodSugarReelView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RcdBloodSugarFragment_ extends RcdBloodSugarFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view returned by the superclass; it is null before onCreateView and after
     * onDestroyView, and internalFindViewById returns null in those periods.
     */
    private View contentView_;
    /**
     * Notifier owned by this instance; only listeners registered while it is installed in onCreate
     * receive its view-changed call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so that the registration in init_ goes to it. The
        // previous notifier is put back afterwards, so components created later register with
        // their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the injected helpers already exist when the superclass
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // The cast is unchecked, so the type the caller expects must match the real view class, or
        // the caller fails with ClassCastException.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and all bound views so the fragment instance does not keep a destroyed
        // view hierarchy alive.
        contentView_ = null;
        mTabLayout = null;
        mEmptyViewPager = null;
        mTextActionTime = null;
        mTextBloodSugarValue = null;
        mTextBloodSugarValueDL = null;
        mSwitchUnitExchange = null;
        mBloodSugarReelView = null;
        mItemLayoutRemark = null;
        mImageKeyboard = null;
        mTextTips = null;
        mBtnDelete = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both helpers come from getActivity(), which is available here because onCreate runs
        // after attach.
        mWheelViewUtility = WheelViewUtility_.getInstance_(getActivity());
        mNotificationManagementUtility = NotificationManagementUtility_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies after the superclass has handled the created view, which triggers onViewChanged
        // on this instance.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RcdBloodSugarFragment_.FragmentBuilder_ builder() {
        return new RcdBloodSugarFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the matching field null; the code that follows only null-checks
        // mTextTips.
        mTabLayout = ((SlidingTabLayout) hasViews.internalFindViewById(R.id.mTabLayout));
        mEmptyViewPager = ((ViewPager) hasViews.internalFindViewById(R.id.mEmptyViewPager));
        mTextActionTime = ((ItemLayout) hasViews.internalFindViewById(R.id.mTextActionTime));
        mTextBloodSugarValue = ((FancyButton) hasViews.internalFindViewById(R.id.mTextBloodSugarValue));
        mTextBloodSugarValueDL = ((TextView) hasViews.internalFindViewById(R.id.mTextBloodSugarValueDL));
        mSwitchUnitExchange = ((UISwitchButton) hasViews.internalFindViewById(R.id.mSwitchUnitExchange));
        mBloodSugarReelView = ((BloodSugarReelView) hasViews.internalFindViewById(R.id.mBloodSugarReelView));
        mItemLayoutRemark = ((ItemLayout) hasViews.internalFindViewById(R.id.mItemLayoutRemark));
        mImageKeyboard = ((View) hasViews.internalFindViewById(R.id.mImageKeyboard));
        mTextTips = ((TextView) hasViews.internalFindViewById(R.id.mTextTips));
        mBtnDelete = ((View) hasViews.internalFindViewById(R.id.mBtnDelete));
        // The click handler is attached only when the tips view exists in the layout.
        if (mTextTips!= null) {
            mTextTips.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    mTextTips();
                }

            }
            );
        }
        // Called last, so afterViews sees every view field already assigned.
        afterViews();
    }

    @Override
    public void onOperateSuccess(final EventTypeRecord.OperateType operateType) {
        // Posts the superclass logic to the main thread with no delay. It runs later, not inside
        // this call, so callers may be on any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RcdBloodSugarFragment_.super.onOperateSuccess(operateType);
            }

        }
        , 0L);
    }

    @Override
    public void onOperateFailed(final EventTypeRecord.OperateType operateType) {
        // Same handoff as onOperateSuccess: the superclass failure handler runs on the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RcdBloodSugarFragment_.super.onOperateFailed(operateType);
            }

        }
        , 0L);
    }

    @Override
    void  positionSituation() {
        // Moves the superclass positionSituation onto the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RcdBloodSugarFragment_.super.positionSituation();
            }

        }
        , 0L);
    }

    @Override
    void  positionSituationBackground() {
        // Runs the superclass logic on a background thread after a 200 ms delay; the caller
        // returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 200L, "") {


            @Override
            public void execute() {
                try {
                    RcdBloodSugarFragment_.super.positionSituationBackground();
                } catch (Throwable e) {
                    // Hands any throwable to the default uncaught-exception handler, so it is
                    // reported like any other uncaught failure on that thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder whose arguments bundle becomes the new fragment's arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<RcdBloodSugarFragment_.FragmentBuilder_, RcdBloodSugarFragment>
    {


        @Override
        public RcdBloodSugarFragment build() {
            // Builds this subclass, not the base class, so the view binding and thread handoffs
            // above apply.
            RcdBloodSugarFragment_ fragment_ = new RcdBloodSugarFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
