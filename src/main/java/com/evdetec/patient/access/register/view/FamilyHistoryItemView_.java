/*
 * Subclass that does the view wiring FamilyHistoryItemView's annotations ask for. It inflates
 * view_family_history_item into itself once, then looks up the three child views by id. Next it
 * hooks the click listener and calls afterView. The constructors register this object with its own
 * OnViewChangedNotifier, and onFinishInflate fires that notifier, so binding happens right after
 * inflation. The static build methods call onFinishInflate directly for instances made in code.
 */
package com.evdetec.patient.access.register.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.patient.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FamilyHistoryItemView_ extends FamilyHistoryItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps inflation and binding to one run even when onFinishInflate is called both by build and
     * by the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FamilyHistoryItemView_(Context context) {
        super(context);
        init_();
    }

    public FamilyHistoryItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static FamilyHistoryItemView build(Context context) {
        FamilyHistoryItemView_ instance = new FamilyHistoryItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_family_history_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is made current only long enough to register itself, then the
        // previous one is restored for whatever view was being set up before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static FamilyHistoryItemView build(Context context, AttributeSet attrs) {
        FamilyHistoryItemView_ instance = new FamilyHistoryItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        // Fields are filled by id from the layout just inflated; the click hook is added only if
        // mLayoutItem was found.
        mLayoutItem = hasViews.internalFindViewById(R.id.mLayoutItem);
        mImageSelect = ((ImageView) hasViews.internalFindViewById(R.id.mImageSelect));
        mTextName = ((TextView) hasViews.internalFindViewById(R.id.mTextName));
        View view_mLayoutItem = this.mLayoutItem;
        if (view_mLayoutItem!= null) {
            view_mLayoutItem.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    FamilyHistoryItemView_.this.mLayoutItem();
                }

            }
            );
        }
        // Called last, so mTextName is already assigned when the label is set.
        afterView();
    }

}
