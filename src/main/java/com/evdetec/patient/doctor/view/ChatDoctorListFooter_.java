/*
 * Subclass of ChatDoctorListFooter that inflates the view_doctor_list_footer layout into itself,
 * binds the footer's child views to the parent's fields, and sends clicks on the assistant and
 * history rows to the parent's onClick. Each constructor registers this view with its own
 * OnViewChangedNotifier. onFinishInflate then inflates the layout once and fires that notifier,
 * which calls onViewChanged, and onViewChanged looks the views up through internalFindViewById. A
 * view created in code rather than from XML should come from a build method, so that inflation and
 * binding happen before the view is used.
 */
package com.evdetec.patient.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.effect.button.EffectColorButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatDoctorListFooter_ extends ChatDoctorListFooter implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate, so that repeated calls inflate the layout and bind the
     * views only once.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier with this view registered as a listener; calling notifyViewChanged on
     * it triggers onViewChanged once the layout's children exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChatDoctorListFooter_(Context context) {
        super(context);
        init_();
    }

    public ChatDoctorListFooter_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * A view made with new is not inflated from XML, so onFinishInflate is called here at once;
     * without it the view would have no children and its fields would stay null.
     */
    public static ChatDoctorListFooter build(Context context) {
        ChatDoctorListFooter_ instance = new ChatDoctorListFooter_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_doctor_list_footer, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static register call adds the listener to whichever notifier is current, so this
        // view's notifier is swapped in for that call and the previous one is put back, leaving
        // any enclosing view's notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Same as build(Context), but passes the XML attributes to the constructor.
     */
    public static ChatDoctorListFooter build(Context context, AttributeSet attrs) {
        ChatDoctorListFooter_ instance = new ChatDoctorListFooter_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null; only the assistant and history
        // rows are checked before their click handlers are attached.
        mItemLayoutHistory = (ItemLayout) hasViews.internalFindViewById(R.id.itemLayout_history);
        mTextDate = (TextView) hasViews.internalFindViewById(R.id.text_date);
        mEffectBtnUnRead = (EffectColorButton) hasViews.internalFindViewById(R.id.effectBtn_unread);
        mEffectBtnFindDoctorUnRead = (EffectColorButton) hasViews.internalFindViewById(R.id.effectBtn_unread_find_doctor);
        mItemLayoutAssistant = (ItemLayout) hasViews.internalFindViewById(R.id.itemLayout_assistant);
        if (mItemLayoutAssistant != null) {
            mItemLayoutAssistant.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChatDoctorListFooter_.this.onClick(view);
                }
            });
        }
        if (mItemLayoutHistory != null) {
            mItemLayoutHistory.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChatDoctorListFooter_.this.onClick(view);
                }
            });
        }
    }

    /**
     * Gives HasViews access to findViewById. The cast is unchecked, so asking for the wrong view
     * type fails with a ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
