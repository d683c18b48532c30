package com.evdetec.patient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.views.BaseRecordCardView;
import com.evdetec.patient.views.RecordStepCardView;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.utility.RecordUtility_;
import com.alnedex.pd.view.X5WebView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RcdMainPageFragment_ extends RcdMainPageFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RcdMainPageFragment_()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id)
    {
        if (contentView_ == null)
        {
            return null;
        } else
        {
            return contentView_.findViewById(id);
        }
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        contentView_ = super.onCreateView(layoutinflater, viewgroup, bundle);
        if (contentView_ == null)
        {
            contentView_ = layoutinflater.inflate(R.layout.fragment_rcd_main_page, viewgroup, false);
        }
        return contentView_;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        contentView_ = null;
        mTextTimes = null;
        mTextRank = null;
        mTextRate = null;
        mTextNoData = null;
        mLinearRanking = null;
        mRecordFoodCardView = null;
        mRecordDrugCardView = null;
        mRecordStepCardView = null;
        mRecordSportCardView = null;
        mRecordHWCardView = null;
        mRecordBloodPressureCardView = null;
        mRecordHBA1CCardView = null;
        mRecordCheckCardView = null;
        mX5WebView = null;
    }

    private void init_(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mRecordUtility = RecordUtility_.getInstance_(getActivity());
    }

    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasviews)
    {
        mTextTimes = (TextView)hasviews.internalFindViewById(R.id.mTextTimes);
        mTextRank = (TextView)hasviews.internalFindViewById(R.id.mTextRank);
        mTextRate = (TextView)hasviews.internalFindViewById(R.id.mTextRate);
        mTextNoData = (TextView)hasviews.internalFindViewById(R.id.mTextNoData);
        mLinearRanking = hasviews.internalFindViewById(R.id.mLinearRanking);
        mRecordFoodCardView = (BaseRecordCardView)hasviews.internalFindViewById(R.id.mRecordFoodCardView);
        mRecordDrugCardView = (BaseRecordCardView)hasviews.internalFindViewById(R.id.mRecordDrugCardView);
        mRecordStepCardView = (RecordStepCardView)hasviews.internalFindViewById(R.id.mRecordStepCardView);
        mRecordSportCardView = (BaseRecordCardView)hasviews.internalFindViewById(R.id.mRecordSportCardView);
        mRecordHWCardView = (BaseRecordCardView)hasviews.internalFindViewById(R.id.mRecordHWCardView);
        mRecordBloodPressureCardView = (BaseRecordCardView)hasviews.internalFindViewById(R.id.mRecordBloodPressureCardView);
        mRecordHBA1CCardView = (BaseRecordCardView)hasviews.internalFindViewById(R.id.mRecordHBA1CCardView);
        mRecordCheckCardView = (BaseRecordCardView)hasviews.internalFindViewById(R.id.mRecordCheckCardView);
        mX5WebView = (X5WebView)hasviews.internalFindViewById(R.id.mX5WebView);
        View viewWebViewCover = hasviews.internalFindViewById(R.id.mWebViewCover);
        View viewAddBloodSugar = hasviews.internalFindViewById(R.id.mImageAddBloodSugar);
        View viewComparativeAnalysis = hasviews.internalFindViewById(R.id.mImageComparativeAnalysis);
        if (viewWebViewCover != null)
        {
            viewWebViewCover.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    mWebViewCover();
                }

            });
        }
        if (viewAddBloodSugar != null)
        {
            viewAddBloodSugar.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    mImageAddBloodSugar();
                }

            });
        }
        if (viewComparativeAnalysis != null)
        {
            viewComparativeAnalysis.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    RcdMainPageFragment_.this.onClick(view);
                }

            });
        }
        afterView();
    }

    public void updateWebViewData(final String json)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                RcdMainPageFragment_.super.updateWebViewData(json);
            }

        }
, 0L);
    }

    public void setTargetRate(final List<Rcd> rcds, final float targetRate)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                RcdMainPageFragment_.super.setTargetRate(rcds, targetRate);
            }

        }
, 0L);
    }

    public void loadChartData()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    RcdMainPageFragment_.super.loadChartData();
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    public void getTargetRate()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    RcdMainPageFragment_.super.getTargetRate();
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }


    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, RcdMainPageFragment>
    {

        public RcdMainPageFragment build()
        {
            RcdMainPageFragment_ fragment = new RcdMainPageFragment_();
            fragment.setArguments(args);
            return fragment;
        }
    }

}
