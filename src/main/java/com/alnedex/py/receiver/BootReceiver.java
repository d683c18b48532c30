/*
 * Starts the step counting service through StepService_ on every broadcast it receives, without
 * checking the intent's action.
 */
package com.alnedex.py.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alnedex.py.pedometer.service.StepService_;

import org.androidannotations.annotations.EReceiver;

@EReceiver
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        StepService_.intent(context).start();
    }
}
