/*
 * Extends BloodSugarLevelTipView with the AndroidAnnotations wiring. The view_bloodsugar_add
 * layout is inflated into this RelativeLayout, the four view fields are bound, and both buttons
 * are hooked to onClick. Each constructor registers this view on its own notifier and calls
 * initData. Inflation in onFinishInflate then fires that notifier, which calls onViewChanged to
 * look up the views. The fields stay null until onFinishInflate has run, either through build or
 * through inflation from XML, so setIndex must come after that.
 */
package com.evdetec.patient.record.bloodsugar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.effect.button.EffectColorButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BloodSugarLevelTipView_
        extends BloodSugarLevelTipView
        implements HasViews, OnViewChangedListener {

    /**
     * build calls onFinishInflate directly, and the framework may call it again. This flag makes
     * sure the layout is inflated and bound only once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public BloodSugarLevelTipView_(Context context) {
        super(context);
        init_();
    }

    public BloodSugarLevelTipView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Creates the view and inflates it right away, so it can be used straight after the call.
     */
    public static BloodSugarLevelTipView build(Context context) {
        BloodSugarLevelTipView_ instance = new BloodSugarLevelTipView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_bloodsugar_add, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The instance's notifier is swapped in only long enough to register this listener on it.
        // The previous notifier is then put back, so the global state is left as it was found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        initData();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static BloodSugarLevelTipView build(Context context, AttributeSet attrs) {
        BloodSugarLevelTipView_ instance = new BloodSugarLevelTipView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null if an id is absent from the layout; the checks below then skip
        // wiring that button.
        mBloodSugarAdd = (ImageView) hasViews.internalFindViewById(R.id.iv_blood_sugar_add);
        mBtnIKnow = (Button) hasViews.internalFindViewById(R.id.btn_i_know);
        mBtnChatDoctor = (EffectColorButton) hasViews.internalFindViewById(R.id.btn_chat_doctor);
        mBloodSugarDescribe = (TextView) hasViews.internalFindViewById(R.id.tv_blood_sugar_describe);
        if (mBtnChatDoctor != null) {
            mBtnChatDoctor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    BloodSugarLevelTipView_.this.onClick(view);
                }
            });
        }
        if (mBtnIKnow != null) {
            mBtnIKnow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    BloodSugarLevelTipView_.this.onClick(view);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // The cast is unchecked. A view of the wrong type fails with ClassCastException at the
        // caller's assignment, not here.
        return (T) findViewById(id);
    }
}
