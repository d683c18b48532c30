/*
 * Concrete subclass of OnARollView that inflates view_integral_on_a_roll into itself and fills the
 * annotated fields. Its constructors register it with its own OnViewChangedNotifier.
 * onFinishInflate inflates once and notifies, which leads to onViewChanged: it finds the child
 * views, routes button clicks to onClick and runs initData. The build factories call
 * onFinishInflate directly, so the views are ready when build returns.
 */
package com.evdetec.patient.integral.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.patient.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OnARollView_
        extends OnARollView
        implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice when onFinishInflate is called both by build and by the
     * framework, which would add the layout children a second time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OnARollView_(Context context) {
        super(context);
        init_();
    }

    public OnARollView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static OnARollView build(Context context) {
        OnARollView_ instance = new OnARollView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_integral_on_a_roll, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is swapped in only while registering, then the previous one is
        // restored. Registration therefore lands on this instance's notifier without disturbing
        // whichever notifier was active.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast, so the field receiving the result decides T. A wrong view type in the
        // layout fails at assignment.
        return (T) findViewById(id);
    }

    public static OnARollView build(Context context, AttributeSet attrs) {
        OnARollView_ instance = new OnARollView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mImageOnARoll = hasViews.internalFindViewById(R.id.image_on_a_roll);
        mImageOnARollBox = hasViews.internalFindViewById(R.id.image_on_a_roll_box);
        mButtonKnow = hasViews.internalFindViewById(R.id.button_know);
        mTextAwardName = hasViews.internalFindViewById(R.id.text_award_name);
        mTextIntegralNumber = hasViews.internalFindViewById(R.id.text_integral_number);
        // The null check keeps binding going when the layout has no button_know.
        if (mButtonKnow!= null) {
            mButtonKnow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OnARollView_.this.onClick(view);
                }

            });
        }

        // initData runs last, after every field is assigned, so mContext is set only once the
        // views exist.
        initData();
    }

}
