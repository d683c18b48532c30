/*
 * Connects the receiver to the broadcast actions handled by its parent. onReceive first fills
 * every @Bean field through each helper's getInstance_, then lets the parent store the context and
 * application. It then compares the intent's action with each constant and calls the one matching
 * handler. The constants hold the same strings as the parent's @ReceiverAction annotations, so a
 * change to one must be made in both. An action that matches none of them, or a null action, falls
 * through without running any handler.
 */
package com.alnedex.py.receiver;

public final class AlarmBroadcastReceiver_ extends AlarmBroadcastReceiver {

	public static final java.lang.String ACTIONS_ON_RECEIVER_SPORT_INSERT_DATA = "com.evdetec.patient.action.sport.insert.data";

	public static final java.lang.String ACTIONS_ON_RECEIVE_BLOOD_SUGAR_ALARM = "com.evdetec.patient.action.RECORD_BLOOD_SUGAR_ACTION";

	public static final java.lang.String ACTIONS_ON_RECEIVE_DRUG_USE_ALARM = "com.evdetec.patient.action.drug.use.alarm";

	public static final java.lang.String ACTIONS_ON_RECEIVE_SPORT_PLAN_ALARM = "com.evdetec.patient.action.sport.plan.alarm";

	public static final java.lang.String ACTIONS_ON_RECEIVE_SPORT_TIP = "com.evdetec.patient.action.sport.tip";

	public static final java.lang.String ACTIONS_ON_RECEIVE_SPORT_UPLOAD_DATA = "com.evdetec.patient.action.sport.upload.data";

	public static final java.lang.String ACTIONS_ON_RECEIVE_TIP2_RECORD_BLOOD_SUGAR = "com.evdetec.patient.action.TIP_2_RECORD_BLOOD_SUGAR_ACTION";

	private void init_(android.content.Context context) {
		mNetManager = com.alnedex.common.manager.net.NetManager_.getInstance_(context);
		mUserUtility = com.alnedex.pd.user.utility.UserUtility_.getInstance_(context);
		mSyncService = com.alnedex.pd.sync.service.SyncService_.getInstance_(context);
		mNotificationManagementUtility = com.alnedex.common.utility.NotificationManagementUtility_.getInstance_(context);
		mAlarmUtility = com.alnedex.pd.record.utility.WAlarmUtility_.getInstance_(context);
		mRequestInterceptor = com.alnedex.common.task.net.RequestInterceptor_.getInstance_(context);
	}

	public void onReceive(android.content.Context context, android.content.Intent intent) {
		init_(context);
		// Must come after init_ and before dispatch, because the handlers use both the beans and
		// the stored context.
		super.onReceive(context,intent);
		String action;
		action = intent.getAction();
		// Calling equals on the constant keeps a null action from throwing.
		if (ACTIONS_ON_RECEIVE_BLOOD_SUGAR_ALARM.equals(action)) {
			onReceiveBloodSugarAlarm(context,intent);
		} else {
			if (ACTIONS_ON_RECEIVE_SPORT_PLAN_ALARM.equals(action)) {
				onReceiveSportPlanAlarm(context,intent);
			} else {
				if (ACTIONS_ON_RECEIVE_DRUG_USE_ALARM.equals(action)) {
					onReceiveDrugUseAlarm(context,intent);
				} else {
					if (ACTIONS_ON_RECEIVE_SPORT_TIP.equals(action)) {
						onReceiveSportTip(context,intent);
					} else {
						if (ACTIONS_ON_RECEIVER_SPORT_INSERT_DATA.equals(action)) {
							onReceiverSportInsertData(context,intent);
						} else {
							if (ACTIONS_ON_RECEIVE_SPORT_UPLOAD_DATA.equals(action)) {
								onReceiveSportUploadData(context,intent);
							} else {
								if (ACTIONS_ON_RECEIVE_TIP2_RECORD_BLOOD_SUGAR.equals(action)) {
									onReceiveTip2RecordBloodSugar(context,intent);
								}
							}
						}
					}
				}
			}
		}
	}

}
