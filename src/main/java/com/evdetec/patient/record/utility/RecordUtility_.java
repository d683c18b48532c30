/*
 * Supplies the shared RecordUtility instance, created lazily from the application context. Its
 * dependencies are wired by hand and then initData is called, in that order, because initData
 * reads mApplication.
 */
package com.evdetec.patient.record.utility;

import android.content.Context;

import com.evdetec.patient.application.WApplication_;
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
            // Detaches the current view-change notifier while the singleton is built and restores
            // it afterwards, so construction does not register with whatever notifier is active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RecordUtility_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * The two fields must be assigned before initData, which dereferences mApplication.
     */
    private void init_() {
        mApplication = WApplication_.getInstance();
        mUserUtility = UserUtility_.getInstance_(context_);
        initData();
    }

}
