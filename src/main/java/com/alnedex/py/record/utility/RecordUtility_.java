/*
 * Supplies one process-wide RecordUtility instance, created on the first getInstance_ call from
 * the application context. init_ wires mUserUtility and mContext before calling initData, so the
 * DAOs are ready when the instance is returned. The view-change notifier is cleared during
 * construction and then restored.
 */
package com.alnedex.py.record.utility;

import android.content.Context;

import com.alnedex.pd.user.utility.UserUtility_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecordUtility_
    extends RecordUtility
{

    private Context context_;
    private static RecordUtility_ instance_;

    private RecordUtility_(Context context) {
        context_ = context;
    }

    public static RecordUtility_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RecordUtility_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mUserUtility = UserUtility_.getInstance_(context_);
        mContext = context_;
        // initData reads mContext, so the assignments above must come first.
        initData();
    }

}
