/*
 * An IntentService registered under the name pushActionService whose handler does nothing with the
 * intents it receives.
 */
package com.evdetec.patient.receiver.service;

import android.app.IntentService;
import android.content.Intent;

public class PushActionIntentService extends IntentService {

    public PushActionIntentService() {
        super("pushActionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
