/*
 * Keeps the one WAlarmUtility instance, built on the first getInstance_ with the application
 * context. init_ sets the two utilities and the context before initData, which depends on them.
 * Later calls return the same object whatever context is passed.
 */
package com.alnedex.py.record.utility;

import android.content.Context;

import com.alnedex.common.utility.AlarmUtility_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WAlarmUtility_
    extends WAlarmUtility
{

    private Context context_;
    private static WAlarmUtility_ instance_;

    private WAlarmUtility_(Context context) {
        context_ = context;
    }

    public static WAlarmUtility_ getInstance_(Context context) {
        if (instance_ == null) {
            // No notifier is active while the bean is built.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new WAlarmUtility_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        mRecordUtility = RecordUtility_.getInstance_(context_);
        mAlarmUtility = AlarmUtility_.getInstance_(context_);
        mContext = context_;
        initData();
    }

}
