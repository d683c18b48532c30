/*
 * Receiver subclass that sets userUtility from its singleton before running the parent's
 * onReceive.
 */
package com.alnedex.py.pedometer.receiver;

import android.content.Context;
import android.content.Intent;

import com.alnedex.pd.user.utility.UserUtility_;

public final class PedometerReceiver_
    extends PedometerReceiver
{

    private void init_(Context context) {
        userUtility = UserUtility_.getInstance_(context);
    }

    public void onReceive(Context context, Intent intent) {
        // Runs first so userUtility is set before super.onReceive.
        init_(context);
        super.onReceive(context, intent);
    }

}
