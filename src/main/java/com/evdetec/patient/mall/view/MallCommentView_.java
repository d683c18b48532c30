/*
 * Subclass that inflates the review layout into itself, binds the annotated fields and wires the
 * look-all click. Each constructor registers the instance on its own notifier. onFinishInflate
 * then inflates once and fires that notifier, which calls onViewChanged to look up the views and
 * run afterView. The build factories call onFinishInflate straight away so the returned view is
 * ready to use; when the view comes from XML, the framework makes that call instead.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.flexlayout.FlexboxLayout;
import com.alnedex.pd.view.RatingBar;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MallCommentView_
    extends MallCommentView
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second inflation, for example when build has already inflated the view and
     * onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MallCommentView_(Context context) {
        super(context);
        init_();
    }

    public MallCommentView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MallCommentView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static MallCommentView build(Context context) {
        MallCommentView_ instance = new MallCommentView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_mall_comment, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier only long enough to register the listener, then
        // restores the previous global notifier so that other views being set up keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MallCommentView build(Context context, AttributeSet attrs) {
        MallCommentView_ instance = new MallCommentView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MallCommentView build(Context context, AttributeSet attrs, int defStyleAttr) {
        MallCommentView_ instance = new MallCommentView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mFlexBoxLayoutGoodsEvaluate = ((FlexboxLayout) hasViews.internalFindViewById(R.id.mFlexBoxLayoutGoodsEvaluate));
        mLinearEvaluate = ((LinearLayout) hasViews.internalFindViewById(R.id.mLinearEvaluate));
        mLinearLookAllEvaluate = ((LinearLayout) hasViews.internalFindViewById(R.id.mLinearLookAllEvaluate));
        mRatingBar = ((RatingBar) hasViews.internalFindViewById(R.id.mRatingBar));
        mTextEvaluateCount = ((TextView) hasViews.internalFindViewById(R.id.mTextEvaluateCount));
        mTextScore = ((TextView) hasViews.internalFindViewById(R.id.mTextScore));
        mImageArrow = hasViews.internalFindViewById(R.id.mImageArrow);
        // If the layout lacks the link view, the click wiring is skipped, but afterView still
        // runs.
        if (mLinearLookAllEvaluate!= null) {
            mLinearLookAllEvaluate.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MallCommentView_.this.onClick(view);
                }

            });
        }
        afterView();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong expected type fails with ClassCastException at the assignment in
        // onViewChanged.
        return ((T) findViewById(id));
    }

}
