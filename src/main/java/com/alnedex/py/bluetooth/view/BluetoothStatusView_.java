/*
 * Extends BluetoothStatusView with the wiring it depends on and with thread routing for its
 * methods. At construction it installs its own view-changed notifier, registers itself, sets
 * mUserUtility, calls inject() and then restores the previous notifier. When inflation finishes,
 * the notifier calls onViewChanged once, which binds the checkboxes, layouts and step images by id
 * and then calls initData(). Until that happens those fields are unset. Every status and device
 * callback hands the superclass method to UiThreadExecutor. countTime and monitorImport run their
 * superclass work on BackgroundExecutor after a delay.
 */
package com.alnedex.py.bluetooth.view;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.py.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@TargetApi(Build.VERSION_CODES.KITKAT)
public final class BluetoothStatusView_
    extends BluetoothStatusView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes sure the view binding and initData() run at most once, whether onFinishInflate is
     * reached through build() or through a layout inflater.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Collects the listeners registered in init_(). Calling notifyViewChanged on it makes each
     * registered listener, here this view, bind its child views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BluetoothStatusView_(Context context) {
        super(context);
        init_();
    }

    public BluetoothStatusView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * A view created in code gets no inflation callback, so build() calls onFinishInflate itself
     * to run the binding in onViewChanged before returning.
     */
    public static BluetoothStatusView build(Context context) {
        BluetoothStatusView_ instance = new BluetoothStatusView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // On the first pass the superclass hook runs only after the child fields are bound.
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so that any listener registered while init_() runs lands
        // on it. The previous notifier is restored at the end, so an enclosing component that is
        // being built at the same time keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before inject() runs, so the value is already in place when inject() executes.
        mUserUtility = UserUtility_.getInstance_(getContext());
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type only fails at the explicit cast in
        // onViewChanged.
        return ((T)findViewById(id));
    }

    public static BluetoothStatusView build(Context context, AttributeSet attrs) {
        BluetoothStatusView_ instance = new BluetoothStatusView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the inflated layout, so a missing id
        // leaves the matching field null instead of failing here.
        mCheckBluetoothStatus = ((CheckBox) hasViews.internalFindViewById(R.id.mCheckBluetoothStatus));
        mCheckBluetoothConnect = ((CheckBox) hasViews.internalFindViewById(R.id.mCheckBluetoothConnect));
        mCheckBluetoothImport = ((CheckBox) hasViews.internalFindViewById(R.id.mCheckBluetoothImport));
        mLayoutConnect = ((View) hasViews.internalFindViewById(R.id.mLayoutConnect));
        mLayoutMeasureImport = ((View) hasViews.internalFindViewById(R.id.mLayoutMeasureImport));
        mImageStep1 = ((ImageView) hasViews.internalFindViewById(R.id.mImageStep1));
        mImageStep2 = ((ImageView) hasViews.internalFindViewById(R.id.mImageStep2));
        // Called only after all seven fields are assigned, so initData() can use them.
        initData();
    }

    @Override
    void isBluetoothEnable() {
        // The superclass method is posted to the UI thread with zero delay, so this call may
        // return before any view changes. Every override down to doRequestPairing follows the same
        // pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.isBluetoothEnable();
            }
        }, 0L);
    }

    @Override
    public void enableBluetoothStatus() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.enableBluetoothStatus();
            }
        }, 0L);
    }

    @Override
    public void waitConnectStatus() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.waitConnectStatus();
            }
        }, 0L);
    }

    @Override
    public void connectedStatus() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.connectedStatus();
            }
        }, 0L);
    }

    @Override
    public void resetAllStatus() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.resetAllStatus();
            }
        }, 0L);
    }

    @Override
    public void scanDevice() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.scanDevice();
            }
        }, 0L);
    }

    @Override
    void stopScan() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.stopScan();
            }
        }, 0L);
    }

    @Override
    void connectDevice(final BluetoothDevice device) {
        // device is final so the runnable can capture it. The superclass receives the same
        // reference when the task runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.connectDevice(device);
            }
        }, 0L);
    }

    @Override
    void importDataFail() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.importDataFail();
            }
        }, 0L);
    }

    @Override
    public void onOperationCompleted() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.onOperationCompleted();
            }
        }, 0L);
    }

    @Override
    public void onDeviceConnected(final BluetoothDevice device) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.onDeviceConnected(device);
            }
        }, 0L);
    }

    @Override
    public void onDeviceDisconnected() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.onDeviceDisconnected();
            }
        }, 0L);
    }

    @Override
    public void onBondingRequired(final BluetoothDevice device) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.onBondingRequired(device);
            }
        }, 0L);
    }

    @Override
    public void onDeviceNotSupported() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.onDeviceNotSupported();
            }
        }, 0L);
    }

    @Override
    public void doRequestPairing(final BluetoothDevice btDevice) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.doRequestPairing(btDevice);
            }
        }, 0L);
    }

    @Override
    void countTime() {
        // Runs the superclass countTime on a background thread after a 300000 ms (five minute)
        // delay. The id countTime lets BackgroundExecutor find the task by that id, for example to
        // cancel it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("countTime", 300000L, "") {


            @Override
            public void execute() {
                try {
                    BluetoothStatusView_.super.countTime();
                } catch (Throwable e) {
                    // Any throwable is passed to the default uncaught handler, so it is handled as
                    // if thrown on an ordinary thread instead of stopping inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void monitorImport() {
        // Same pattern as countTime, but the superclass monitorImport starts after a 5000 ms (five
        // second) delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 5000L, "") {


            @Override
            public void execute() {
                try {
                    BluetoothStatusView_.super.monitorImport();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
