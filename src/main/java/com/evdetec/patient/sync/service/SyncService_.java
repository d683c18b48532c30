/*
 * Builds the single process-wide SyncService on first getInstance_ call and runs its sync on a
 * background thread. Creation uses the application context, swaps the view-change notifier out
 * while init_ runs and restores it afterwards. init_ sets every injected field before initSomeDao
 * runs last. sync hands super.sync() to BackgroundExecutor, so it returns at once and its errors
 * never reach the caller.
 */
package com.evdetec.patient.sync.service;

import android.content.Context;

import com.evdetec.patient.application.WApplication_;
import com.evdetec.patient.utility.db.help.OldVersionDataCompatibility_;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.secret.UserSecret_;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.pd.user.utility.UserUtility_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SyncService_ extends SyncService {
    private Context context_;

    private SyncService_(Context context) {
        context_ = context;

    }

    public static SyncService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context keeps the long-lived instance from holding on to whatever
            // context the caller passed.
            instance_ = new SyncService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static SyncService_ instance_;

    private void init_() {
        mApplication = WApplication_.getInstance();
        mUserSecret = UserSecret_.getInstance_(context_);
        mOldVersionDataCompatibility = OldVersionDataCompatibility_.getInstance_(context_);
        mRequestInterceptor = RequestInterceptor_.getInstance_(context_);
        mUserUtility = UserUtility_.getInstance_(context_);
        mNetManager = NetManager_.getInstance_(context_);
        initSomeDao();
    }

    @Override
	public void sync() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					SyncService_.super.sync();
				} catch (Throwable e) {
					// Any Throwable from the superclass sync goes to the default
					// uncaught-exception handler with the executor thread, rather than being lost
					// in the task.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		} );
	}

}
