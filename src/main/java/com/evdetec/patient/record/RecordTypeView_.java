/*
 * Subclass of RecordTypeView that inflates the view_record_types layout and binds its views. Each
 * constructor registers the instance with its own OnViewChangedNotifier. onFinishInflate inflates
 * the layout once and fires that notifier. onViewChanged then collects the check boxes into
 * mRecordTypes, routes their clicks to onClick, and calls initData. The build methods create an
 * instance in code and call onFinishInflate themselves, which is the same step inflation from XML
 * reaches.
 */
package com.evdetec.patient.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.evdetec.patient.R;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecordTypeView_
    extends RecordTypeView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the layout is inflated and the views bound only once, even if onFinishInflate runs
     * more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RecordTypeView_(Context context) {
        super(context);
        init_();
    }

    public RecordTypeView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Creates an instance from code and calls onFinishInflate directly to inflate and bind the
     * views.
     */
    public static RecordTypeView build(Context context) {
        RecordTypeView_ instance = new RecordTypeView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Adds the layout's views as children of this view.
            inflate(getContext(), R.layout.view_record_types, this);
            // Calls onViewChanged, which binds the check boxes and then calls initData.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Runs in both constructors before any view exists. It swaps in this view's notifier so the
     * listener registration attaches to it, then restores the previous notifier. The box list is
     * created here and filled later in onViewChanged.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        mRecordTypes = new ArrayList<CheckBox>();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static RecordTypeView build(Context context, AttributeSet attrs) {
        RecordTypeView_ instance = new RecordTypeView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Cleared first so that a repeated notification does not add the same boxes twice.
        mRecordTypes.clear();
        CheckBox t = null;
        // A box whose id is missing from the layout is skipped, so the list can hold fewer than
        // nine boxes; it keeps the order of the ids below.
        t = (CheckBox) hasViews.internalFindViewById(R.id.check_all_record);
        if (t!= null) {
            mRecordTypes.add(t);
            // Each box's click is forwarded to RecordTypeView.onClick, which chooses the type
            // array from the view id.
            t.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RecordTypeView_.this.onClick(view);
                }

            }
            );
        }
        t = (CheckBox) hasViews.internalFindViewById(R.id.check_blood_sugar);
        if (t!= null) {
            mRecordTypes.add(t);
            t.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RecordTypeView_.this.onClick(view);
                }

            }
            );
        }
        t = (CheckBox) hasViews.internalFindViewById(R.id.check_drug);
        if (t!= null) {
            mRecordTypes.add(t);
            t.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RecordTypeView_.this.onClick(view);
                }

            }
            );
        }
        t = (CheckBox) hasViews.internalFindViewById(R.id.check_meal);
        if (t!= null) {
            mRecordTypes.add(t);
            t.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RecordTypeView_.this.onClick(view);
                }

            }
            );
        }
        t = (CheckBox) hasViews.internalFindViewById(R.id.check_sport);
        if (t!= null) {
            mRecordTypes.add(t);
            t.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RecordTypeView_.this.onClick(view);
                }

            }
            );
        }
        t = (CheckBox) hasViews.internalFindViewById(R.id.check_mood);
        if (t!= null) {
            mRecordTypes.add(t);
            t.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RecordTypeView_.this.onClick(view);
                }

            }
            );
        }
        t = (CheckBox) hasViews.internalFindViewById(R.id.check_hw);
        if (t!= null) {
            mRecordTypes.add(t);
            t.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RecordTypeView_.this.onClick(view);
                }

            }
            );
        }
        t = (CheckBox) hasViews.internalFindViewById(R.id.check_blood_pressure);
        if (t!= null) {
            mRecordTypes.add(t);
            t.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RecordTypeView_.this.onClick(view);
                }

            }
            );
        }
        t = (CheckBox) hasViews.internalFindViewById(R.id.check_check);
        if (t!= null) {
            mRecordTypes.add(t);
            t.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RecordTypeView_.this.onClick(view);
                }

            }
            );
        }
        // Called last, because initData loops over the boxes collected above.
        initData();
    }

    /**
     * The cast is unchecked; asking for the wrong view type fails with a ClassCastException where
     * the result is used.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
