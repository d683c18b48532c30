package com.evdetec.patient.service;

import android.app.IntentService;
import android.content.Intent;

import com.alnedex.pd.sync.service.SyncService;
import com.alnedex.pd.user.utility.UserUtility;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;

/**
 * Carries out a doctor's instruction that came by push (PushReceiver.uploadDataByPatient, the
 * push as the extra "PushMessage"): the doctor asked for the patient's data, so the records and
 * reminders kept on the phone are given to the signed-in patient and uploaded, one instruction
 * after the other, off the main thread.
 */
@EService
public class InstructionService extends IntentService {

    @Bean
    SyncService mSyncService;
    @Bean
    UserUtility mUserUtility;

    public InstructionService() {
        super("InstructionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !mUserUtility.isLogin()) {
            return;
        }
        mSyncService.mergeData();
        mSyncService.uploadLocalRecord2Server();
        mSyncService.uploadLocalRemind2Server();
    }
}
