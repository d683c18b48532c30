/*
 * Holds the single instance: the first call to getInstance_ builds it with the application
 * context, assigns its three dependencies, then runs initData. Later calls return the same object
 * whatever context they pass.
 */
package com.evdetec.patient.utility.db.help;

import android.content.Context;

import com.evdetec.patient.application.WApplication_;
import com.alnedex.common.secret.UserSecret_;
import com.alnedex.pd.user.utility.UserUtility_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OldVersionDataCompatibility_ extends OldVersionDataCompatibility {
    private Context context_;
    private static OldVersionDataCompatibility_ instance_;

    private OldVersionDataCompatibility_(Context context) {
        context_ = context;
    }

    public static OldVersionDataCompatibility_ getInstance_(Context context) {
        if (instance_ == null) {
            // The static notifier is set to null while the instance is built and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new OldVersionDataCompatibility_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mApplication = WApplication_.getInstance();
        mUserSecret = UserSecret_.getInstance_(context_);
        mUserUtility = UserUtility_.getInstance_(context_);
        // Runs last because initData reads mUserUtility, which must be assigned first.
        initData();
    }

}
