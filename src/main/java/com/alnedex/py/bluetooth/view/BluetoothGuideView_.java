/*
 * Builds a BluetoothGuideView and binds its annotated fields. The constructor calls init_, which
 * installs this view's own notifier, registers the view as listener, runs inject() to inflate the
 * layout, and then restores the prior notifier. build() then calls onFinishInflate, which notifies
 * once and so runs onViewChanged, looking up the image and tip views by id into the fields.
 */
package com.alnedex.py.bluetooth.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.py.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothGuideView_ extends BluetoothGuideView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against a second onFinishInflate call, so the view lookup runs at most once per
     * instance.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BluetoothGuideView_(Context context) {
        super(context);
        init_();
    }

    public static BluetoothGuideView build(Context context) {
        BluetoothGuideView_ instance = new BluetoothGuideView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Restoring the previous notifier afterwards keeps registrations made while other views
        // are set up tied to their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        image_bluetooth_guide = (ImageLoaderView) hasViews.internalFindViewById(R.id.image_bluetooth_guide);
        text_tip = (TextView) hasViews.internalFindViewById(R.id.text_tip);
    }

}
