/*
 * Extends BluetoothStatusView with the setup and threading it relies on. Each constructor injects
 * the application and user utility and registers for view binding; onFinishInflate then inflates
 * the layout once, and the registered notifier calls onViewChanged, which binds the child views
 * and runs initData. Most status and device callbacks are handed to the main looper so the
 * parent's view work runs on the UI thread. countTime and monitorImport instead run the parent's
 * method on a background executor after a delay.
 */
package com.evdetec.patient.bluetooth.view;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication_;
import com.alnedex.pd.user.utility.UserUtility_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings({
    "UnusedAssignment", "incomplete-switch"
})
@TargetApi(Build.VERSION_CODES.KITKAT)
public final class BluetoothStatusView_
    extends BluetoothStatusView
    implements HasViews, OnViewChangedListener
{

    // Set on the first onFinishInflate so the layout is inflated and views are bound only once.
    // build() calls onFinishInflate directly, and the framework calls it again when the view comes
    // from XML.
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    // Bound to the main looper, so every posted Runnable runs on the UI thread whatever thread
    // called the callback.
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public BluetoothStatusView_(Context context) {
        super(context);
        init_();
    }

    public BluetoothStatusView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    // Calls onFinishInflate itself because a view made in code never gets that framework call;
    // without it the layout would stay empty and the view fields would stay null.
    public static BluetoothStatusView build(Context context) {
        BluetoothStatusView_ instance = new BluetoothStatusView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflating first and only then notifying makes sure the child views exist before
        // onViewChanged looks them up.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_bluetooth_status, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped in only for this registration and the previous one is restored.
        // Views built while another view is still being set up then keep their own listener lists.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApplication = WApplication_.getInstance();
        mUserUtility = UserUtility_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static BluetoothStatusView build(Context context, AttributeSet attrs) {
        BluetoothStatusView_ instance = new BluetoothStatusView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup searches this view's inflated layout. A view whose type differs from the
        // cast fails at this assignment with a ClassCastException.
        mCheckBluetoothImport = ((CheckBox) hasViews.internalFindViewById(R.id.check_bluetooth_import));
        mLayoutMeasureImport = hasViews.internalFindViewById(R.id.ll_measure_import);
        mCheckBluetoothStatus = ((CheckBox) hasViews.internalFindViewById(R.id.check_bluetooth_status));
        mCheckBluetoothConnect = ((CheckBox) hasViews.internalFindViewById(R.id.check_bluetooth_connect));
        mImageStep1 = ((ImageView) hasViews.internalFindViewById(R.id.img_bluetooth_step1));
        mImageStep2 = ((ImageView) hasViews.internalFindViewById(R.id.img_bluetooth_step2));
        mLayoutConnect = hasViews.internalFindViewById(R.id.ll_connect);
        // Runs after every view field is assigned, so initData may use them.
        initData();
    }

    @Override
    public void onDeviceDisconnected() {
        // The parent method always runs later, never inside this call, even when the caller is
        // already on the UI thread. Posts to one Handler run in the order they were made, so
        // callbacks keep their order. The same pattern is used by each posted override below.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.onDeviceDisconnected();
            }
        });
    }

    @Override
    public void onDeviceConnected(final BluetoothDevice device) {
        // The device is final so the Runnable can capture it and pass it on when it runs.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.onDeviceConnected(device);
            }
        });
    }

    @Override
    public void onDeviceNotSupported() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.onDeviceNotSupported();
            }
        });
    }

    @Override
    public void scanDevice() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.scanDevice();
            }
        });
    }

    @Override
    public void onOperationCompleted() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.onOperationCompleted();
            }
        });
    }

    @Override
    public void waitConnectStatus() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.waitConnectStatus();
            }
        });
    }

    @Override
    public void enableBluetoothStatus() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.enableBluetoothStatus();
            }
        });
    }

    @Override
    public void stopScan() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.stopScan();
            }
        });
    }

    @Override
    public void isBluetoothEnable() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.isBluetoothEnable();
            }
        });
    }

    @Override
    public void onBondingRequired(final BluetoothDevice device) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.onBondingRequired(device);
            }
        });
    }

    @Override
    public void resetAllStatus() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.resetAllStatus();
            }
        });
    }

    @Override
    public void connectDevice(final BluetoothDevice device) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.connectDevice(device);
            }
        });
    }

    @Override
    public void importDataFail() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BluetoothStatusView_.super.importDataFail();
            }
        });
    }

    @Override
    public void countTime() {
        // The Task's middle argument is the delay in milliseconds, so the parent's countTime
        // starts about 15 seconds later on a worker thread. Views must not be changed directly
        // inside it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 15000, "") {


            @Override
            public void execute() {
                try {
                    BluetoothStatusView_.super.countTime();
                } catch (Throwable e) {
                    // Errors are passed to the process-wide default handler, so they are reported
                    // as on any other thread rather than lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void monitorImport() {
        // Same as countTime, but the parent's monitorImport starts after about 5 seconds.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 5000, "") {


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

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // The unchecked cast lets callers take the result as any View subtype. It returns null
        // when the id is not in this view's layout.
        return (T) findViewById(id);
    }
}
