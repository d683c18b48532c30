/*
 * Subclass of RcdBloodSugarFragment40 that adds the layout, an injected helper, view binding and
 * click wiring to the fragment lifecycle. onCreate registers this object as a listener on its own
 * notifier and sets mRecordUtility. onCreateView caches the root view, and onViewCreated fires the
 * notifier so onViewChanged binds the fields, attaches click listeners and then calls afterViews.
 * Both lookup methods search only the cached root. onDestroyView clears that root and every bound
 * view field, and builder() creates this subclass with the builder's arguments.
 */
package com.evdetec.patient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.view.WaveView;
import com.alnedex.py.record.utility.RecordUtility_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RcdBloodSugarFragment40_
        extends RcdBloodSugarFragment40
        implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this instance; init_ registers this fragment on it, and onViewCreated
     * fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root returned from onCreateView; it is null before onCreateView and after onDestroyView, and
     * findViewById then returns null for any id.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one and returns the old one,
        // so the registration inside init_ lands here; the old notifier is put back after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so mRecordUtility is already set when the base class's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Fragment has no view lookup of its own, so this searches the cached root; it returns null
     * outside the window between onCreateView and onDestroyView.
     */
    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view built by the base class takes precedence; the fixed layout is inflated only when
        // it returns null, with attachToRoot false because the fragment manager adds the view to
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_rcd_bloodsugar, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache makes later lookups return null; the assignments below drop the views
        // bound in onViewChanged.
        this.contentView_ = null;
        mImageProgressOut = null;
        mImageProgressInner = null;
        mImageRecordInsulin = null;
        mImageRecordPedometer = null;
        mImageRecordMeal = null;
        mImageLoaderMore = null;
        mTextInsulin = null;
        mTextPedometer = null;
        mTextMeal = null;
        mTextMore = null;
        mWaveView = null;
        mTextRanking = null;
        mTextRcdBloodSugarTip = null;
        mTextLastBloodSugarValue = null;
        mImageHistoryArrow = null;
        mTextHistory = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The helper instance is fetched with the hosting activity from getActivity().
        mRecordUtility = RecordUtility_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super runs first. The notifier then calls onViewChanged with this fragment as the
        // HasViews source, so lookups go through the root that onCreateView just stored.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.mImageProgressOut = hasViews.internalFindViewById(R.id.mImageProgressOut);
        this.mImageProgressInner = hasViews.internalFindViewById(R.id.mImageProgressInner);
        this.mImageRecordInsulin = (ImageLoaderView) hasViews.internalFindViewById(R.id.mImageRecordInsulin);
        this.mImageRecordPedometer = (ImageLoaderView) hasViews.internalFindViewById(R.id.mImageRecordPedometer);
        this.mImageRecordMeal = (ImageLoaderView) hasViews.internalFindViewById(R.id.mImageRecordMeal);
        this.mImageLoaderMore = (ImageLoaderView) hasViews.internalFindViewById(R.id.mImageLoaderMore);
        this.mTextInsulin = (TextView) hasViews.internalFindViewById(R.id.mTextInsulin);
        this.mTextPedometer = (TextView) hasViews.internalFindViewById(R.id.mTextPedometer);
        this.mTextMeal = (TextView) hasViews.internalFindViewById(R.id.mTextMeal);
        this.mTextMore = (TextView) hasViews.internalFindViewById(R.id.mTextMore);
        this.mWaveView = (WaveView) hasViews.internalFindViewById(R.id.mWaveView);
        this.mTextRanking = (TextView) hasViews.internalFindViewById(R.id.mTextRanking);
        this.mTextRcdBloodSugarTip = (TextView) hasViews.internalFindViewById(R.id.mTextRcdBloodSugarTip);
        this.mTextLastBloodSugarValue = (TextView) hasViews.internalFindViewById(R.id.mTextLastBloodSugarValue);
        this.mImageHistoryArrow = (ImageLoaderView) hasViews.internalFindViewById(R.id.mImageHistoryArrow);
        this.mTextHistory = (TextView) hasViews.internalFindViewById(R.id.mTextHistory);
        // These two containers are looked up only to attach click listeners; no field keeps them.
        View view_mLayoutBloodSugar = hasViews.internalFindViewById(R.id.mLayoutBloodSugar);
        View view_mLayoutHistory = hasViews.internalFindViewById(R.id.mLayoutHistory);
        // Insulin, more, pedometer and meal images, the blood sugar layout, the last-value text
        // and the history layout all route to the same onClick.
        if (mImageRecordInsulin != null) {
            mImageRecordInsulin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RcdBloodSugarFragment40_.this.onClick(view);
                }
            });
        }
        if (mImageLoaderMore != null) {
            mImageLoaderMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RcdBloodSugarFragment40_.this.onClick(view);
                }
            });
        }
        if (mImageRecordPedometer != null) {
            mImageRecordPedometer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RcdBloodSugarFragment40_.this.onClick(view);
                }
            });
        }
        if (mImageRecordMeal != null) {
            mImageRecordMeal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RcdBloodSugarFragment40_.this.onClick(view);
                }
            });
        }
        if (view_mLayoutBloodSugar != null) {
            view_mLayoutBloodSugar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RcdBloodSugarFragment40_.this.onClick(view);
                }
            });
        }
        if (mTextLastBloodSugarValue != null) {
            mTextLastBloodSugarValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RcdBloodSugarFragment40_.this.onClick(view);
                }
            });
        }
        if (view_mLayoutHistory != null) {
            view_mLayoutHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RcdBloodSugarFragment40_.this.onClick(view);
                }
            });
        }
        // afterViews runs after every field and listener above is set, so it can use any bound
        // view.
        afterViews();
    }

    /**
     * build() instantiates this subclass rather than the base class, so the lifecycle overrides
     * above apply, and it hands the fragment the args collected through the FragmentBuilder base.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, RcdBloodSugarFragment40> {

        @Override
        public RcdBloodSugarFragment40 build() {
            RcdBloodSugarFragment40_ fragment = new RcdBloodSugarFragment40_();
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * T comes from the caller's expected type and the cast is unchecked, so a wrong type shows up
     * as a ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
