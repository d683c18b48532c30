/*
 * Broadcast receiver, extending BootReceiver, that acts only on devices able to use the step
 * sensor. On such a device it takes the PYApplication, asks its DAO session for the pedometer DAO,
 * and reads the clean-shutdown preference.
 */
package com.alnedex.py.pedometer.receiver;

import android.content.Context;
import android.content.Intent;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.receiver.BootReceiver;

import org.androidannotations.annotations.EReceiver;

@EReceiver
public class PedometerReceiver extends BootReceiver {
    PYApplication mApp;
    /** Set by the generated PedometerReceiver_ before onReceive. */
    UserUtility userUtility;
    /**
     * Preference key read in onReceive.
     */
    private final String PREF_CORRECT_SHUT_DOWN = "correctShutdown";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (CommonUtility.DeviceInfoUtility.isCanUseStepSensor(context)) {
            mApp = (PYApplication) context.getApplicationContext();

            mApp.getDaoSession().getPedometerDao();
            // A missing preference reads as false, so the check treats it as an unclean shutdown.
            if (!CommonUtility.SharedPreferencesUtility.getBoolean(context, PREF_CORRECT_SHUT_DOWN, false)) {
            }
        }
    }

}
