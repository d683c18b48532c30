package com.alnedex.pd.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Hands the result of work done off the main thread (an upload, a fetch of SyncService) to a
 * Receiver, on the handler's thread (the main thread for the screens).
 */
public class IntentServiceResultReceiver extends ResultReceiver {

    /** The work succeeded. */
    public static final int RESULT_SUCCESS = 1;
    /** The work failed or had nothing to do. */
    public static final int RESULT_FAILURE = 0;

    /** Gets the result. */
    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private Receiver mReceiver;

    public IntentServiceResultReceiver(Handler handler) {
        super(handler);
    }

    public IntentServiceResultReceiver(Handler handler, Receiver receiver) {
        super(handler);
        mReceiver = receiver;
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
