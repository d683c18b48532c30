/*
 * Subclass that does the binding for JourneyContainerLayout: it inflates view_journey into itself,
 * copies the child views into the parent's fields, hooks up the enter button and then calls
 * initData. The constructors register this object with its own notifier, and onFinishInflate fires
 * that notifier once, which leads to onViewChanged. The build methods drive the same path for
 * instances created in code rather than from XML.
 */
package com.evdetec.patient.access.journey.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JourneyContainerLayout_ extends JourneyContainerLayout implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public JourneyContainerLayout_(Context context) {
        super(context);
        init_();
    }

    public JourneyContainerLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Code-built instances are not inflated by the framework, so build calls onFinishInflate
     * itself to load and bind the children.
     */
    public static JourneyContainerLayout build(Context context) {
        JourneyContainerLayout_ instance = new JourneyContainerLayout_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps inflation to a single pass, so a second call, from build and later the
        // framework, does not add the layout's children twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_journey, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The shared notifier is swapped for this instance's own during registration and then
        // restored, so the listener lands only on this object.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApplication = WApplication_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static JourneyContainerLayout build(Context context, AttributeSet attrs) {
        JourneyContainerLayout_ instance = new JourneyContainerLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mText4 = ((TextView) hasViews.internalFindViewById(R.id.text_4));
        mText5 = ((TextView) hasViews.internalFindViewById(R.id.text_5));
        mText6 = ((TextView) hasViews.internalFindViewById(R.id.text_6));
        mText2 = ((TextView) hasViews.internalFindViewById(R.id.text_2));
        mImageSport = hasViews.internalFindViewById(R.id.image_sport);
        mText7 = ((TextView) hasViews.internalFindViewById(R.id.text_7));
        mText8 = ((TextView) hasViews.internalFindViewById(R.id.text_8));
        mText1 = ((TextView) hasViews.internalFindViewById(R.id.text_1));
        mText10 = ((TextView) hasViews.internalFindViewById(R.id.text_10));
        mImageRecord = hasViews.internalFindViewById(R.id.image_record);
        mPoint1 = hasViews.internalFindViewById(R.id.effectBtn_point_1);
        mImageAskDoctor = hasViews.internalFindViewById(R.id.image_ask_doctor);
        mImageMeal = hasViews.internalFindViewById(R.id.image_meal);
        mPoint3 = hasViews.internalFindViewById(R.id.effectBtn_point_3);
        mImageDrug = hasViews.internalFindViewById(R.id.image_drug);
        mPoint2 = hasViews.internalFindViewById(R.id.effectBtn_point_2);
        mText3 = ((TextView) hasViews.internalFindViewById(R.id.text_3));
        View view_enter = hasViews.internalFindViewById(R.id.btn_enter);
        // The enter button is wired only when the inflated layout contains it.
        if (view_enter != null) {
            view_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JourneyContainerLayout_.this.onClick(view);
                }
            });
        }
        // initData runs last because it reads mPoint1 and the resources, which are usable only
        // once the fields above are set.
        initData();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // The cast is unchecked; a wrong view type for an id fails only at the assignment in
        // onViewChanged.
        return (T) findViewById(id);
    }
}
