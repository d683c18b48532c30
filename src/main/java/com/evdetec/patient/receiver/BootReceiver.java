/*
 * Declares a receiver that holds an injected UserUtility field, with an onReceive that does
 * nothing with the broadcast.
 */
package com.evdetec.patient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alnedex.pd.user.utility.UserUtility;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;

@EReceiver
public class BootReceiver extends BroadcastReceiver {
    @Bean
    public UserUtility userUtility;

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
