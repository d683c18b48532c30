/*
 * Creates the single PedometerService instance lazily on first use. It binds the instance to the
 * application context, fills its injected helpers, and then calls afterInject. Later calls return
 * the same instance, whatever context they pass.
 */
package com.alnedex.py.pedometer;

import android.content.Context;

import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.pd.user.utility.UserUtility_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PedometerService_
    extends PedometerService
{

    private static PedometerService_ instance_;
    private Context context_;

    private PedometerService_(Context context) {
        context_ = context;
    }

    public static PedometerService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is cleared during construction and restored after
            // it, so building the bean does not register with an outer notifier.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Using the application context keeps the long-lived singleton from holding an
            // activity.
            instance_ = new PedometerService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mNetManager = NetManager_.getInstance_(context_);
        mUserUtility = UserUtility_.getInstance_(context_);
        mRequestInterceptor = RequestInterceptor_.getInstance_(context_);
        // mContext must be set before afterInject, which reads it to reach the DAO session.
        mContext = context_;
        afterInject();
    }

}
