/*
 * Binds the layout's views and click listeners onto MallMainFragment once its view exists, then
 * runs afterViews. It keeps the inflated root in contentView_ so that internalFindViewById can
 * search it. It registers itself as the view-change listener during onCreate. onViewCreated then
 * fires that listener, which assigns the fields, wires the three sort tabs to onClick and finally
 * calls afterViews. onDestroyView clears every bound reference, and FragmentBuilder_ creates
 * instances that carry an arguments bundle.
 */
package com.evdetec.patient.mall.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.image.ImageLoaderView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MallMainFragment_
    extends MallMainFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is installed only while init_ registers this listener, then
        // the previous notifier is restored. This keeps the registration on this instance's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView runs and after onDestroyView clears the root, so
        // lookups in those windows find nothing.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the destroyed view hierarchy be released. Any code that
        // touches the fields before the next onViewChanged would hit null.
        contentView_ = null;
        mLinearSynthesize = null;
        mLinearPopularity = null;
        mLinearPrice = null;
        mLinearSort = null;
        mTextSynthesize = null;
        mTextPopularity = null;
        mTextPrice = null;
        mImageMallPriceDown = null;
        mImageMallPriceUp = null;
        mRecyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier is fired only after the base onViewCreated, when contentView_ is set and
        // lookups can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MallMainFragment_ .FragmentBuilder_ builder() {
        return new MallMainFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mLinearSynthesize = ((LinearLayout) hasViews.internalFindViewById(R.id.mLinearSynthesize));
        mLinearPopularity = ((LinearLayout) hasViews.internalFindViewById(R.id.mLinearPopularity));
        mLinearPrice = ((LinearLayout) hasViews.internalFindViewById(R.id.mLinearPrice));
        mLinearSort = ((LinearLayout) hasViews.internalFindViewById(R.id.mLinearSort));
        mTextSynthesize = ((TextView) hasViews.internalFindViewById(R.id.mTextSynthesize));
        mTextPopularity = ((TextView) hasViews.internalFindViewById(R.id.mTextPopularity));
        mTextPrice = ((TextView) hasViews.internalFindViewById(R.id.mTextPrice));
        mImageMallPriceDown = ((ImageLoaderView) hasViews.internalFindViewById(R.id.mImageMallPriceDown));
        mImageMallPriceUp = ((ImageLoaderView) hasViews.internalFindViewById(R.id.mImageMallPriceUp));
        mRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.mRecyclerView));
        {
            // A listener is attached only if the view exists in the layout, and every tab
            // delegates to the shared onClick switch.
            View view = hasViews.internalFindViewById(R.id.mLinearSynthesize);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MallMainFragment_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.mLinearPopularity);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MallMainFragment_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.mLinearPrice);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MallMainFragment_.this.onClick(view);
                    }

                }
                );
            }
        }
        // Runs last, so afterViews and the refresh it may start see every field already bound.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MallMainFragment_.FragmentBuilder_, MallMainFragment>
    {


        @Override
        public MallMainFragment build() {
            // The arguments gathered by the builder become the fragment's arguments, which
            // afterViews reads for CATEGORY.
            MallMainFragment_ fragment_ = new MallMainFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
