/*
 * Creates the single WAlarmUtility on the first getInstance_ call and wires its fields from the
 * application context. The view-change notifier is cleared while init_ runs and restored
 * afterwards. init_ sets mApplication, mContext, mAlarmUtility and mRecordUtility before calling
 * initData, which needs mApplication for the DAOs and mContext to read the saved request codes.
 */
package com.evdetec.patient.utility;

import android.content.Context;

import com.evdetec.patient.application.WApplication_;
import com.evdetec.patient.record.utility.RecordUtility_;
import com.alnedex.common.utility.AlarmUtility_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WAlarmUtility_ extends WAlarmUtility {
    private Context context_;

    private WAlarmUtility_(Context context) {
        context_ = context;

    }

    public static WAlarmUtility_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new WAlarmUtility_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static WAlarmUtility_ instance_;

    private void init_() {
        mApplication = WApplication_.getInstance();
        mContext = context_;
        mAlarmUtility = AlarmUtility_.getInstance_(context_);
        mRecordUtility = RecordUtility_.getInstance_(context_);
        initData();
    }

}
