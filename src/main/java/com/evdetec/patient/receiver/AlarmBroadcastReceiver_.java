/*
 * Wires up and routes broadcasts for the alarm receiver. onReceive stores the context, fills the
 * injected fields through init_, calls the empty base onReceive, and then calls the one handler
 * whose action string equals the intent's action. The three constants repeat the action strings in
 * the base class's @ReceiverAction annotations, so the two must stay the same.
 */
package com.evdetec.patient.receiver;

import android.content.Context;
import android.content.Intent;

import com.evdetec.patient.application.WApplication_;
import com.evdetec.patient.sync.service.SyncService_;
import com.evdetec.patient.utility.WAlarmUtility_;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.utility.NotificationManagementUtility_;
import com.alnedex.pd.user.utility.UserUtility_;

public final class AlarmBroadcastReceiver_ extends AlarmBroadcastReceiver {

    public static final String ACTION_ON_RECEIVE_DRUG_USE_ALARM = "com.evdetec.patient.action.drug.use.alarm";

    public static final String ACTION_ON_RECEIVE_SPORT_TIP = "com.evdetec.patient.action.sport.tip";

    public static final String ACTION_ON_RECEIVE_SPORT_UPLOAD_DATA = "com.evdetec.patient.action.sport.upload.data";

    private Context context_;

    /**
     * Runs on each broadcast before any handler, because the handlers use these fields. Each bean
     * is fetched through getInstance_ with the context of the current broadcast.
     */
    private void init_() {
        mApplication = WApplication_.getInstance();
        mAlarmUtility = WAlarmUtility_.getInstance_(context_);
        mSyncService = SyncService_.getInstance_(context_);
        mNotificationManagementUtility = NotificationManagementUtility_.getInstance_(context_);
        mNetManager = NetManager_.getInstance_(context_);
        mUserUtility = UserUtility_.getInstance_(context_);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context_ = context;
        init_();
        super.onReceive(context, intent);

        // A null or unknown action matches none of the branches, because equals is called on the
        // constants. In that case no handler runs.
        String action = intent.getAction();
        intent.getScheme();

        if (ACTION_ON_RECEIVE_SPORT_TIP.equals(action)) {
            onReceiveSportTip(context, intent);
        } else

        if (ACTION_ON_RECEIVE_SPORT_UPLOAD_DATA.equals(action)) {
            onReceiveSportUploadData(context, intent);
        } else

        if (ACTION_ON_RECEIVE_DRUG_USE_ALARM.equals(action)) {
            onReceiveDrugUseAlarm(context, intent);
        }
    }

}
