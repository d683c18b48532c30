package com.alnedex.pd;

import android.content.Context;

import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.entity.PDJavaScriptObject;
import com.alnedex.pd.i.JavaScriptCallbackInterface;
import com.alnedex.pd.utility.IntentUtility;
import com.alnedex.share.commons.ShareConfig;

import java.lang.reflect.Field;

/**
 * The application of the data layer's tests: a PDApplication on its own database, without the
 * app's screens. Each test gets a new one, so the app-wide beans (AndroidAnnotations singletons)
 * are made again for it.
 */
public class PDTestApplication extends PDApplication {

    /** The singletons the data layer's helpers keep; made again for each test's application. */
    private static final String[] SINGLETONS = {
            "com.alnedex.common.secret.UserSecret_",
            "com.alnedex.common.managergoal.ManageGoal_",
            "com.alnedex.pd.user.utility.UserUtility_",
            "com.alnedex.pd.goal.utility.ManageGoalUtility_",
            "com.alnedex.pd.record.utility.RecordUtility_",
            "com.alnedex.pd.record.utility.WAlarmUtility_",
            "com.alnedex.pd.sync.service.SyncService_",
            "com.alnedex.pd.utility.DictionaryUtility_",
    };

    @Override
    public void onCreate() {
        resetSingletons();
        super.onCreate();
    }

    static void resetSingletons() {
        resetSingletons(SINGLETONS);
    }

    /**
     * Forgets the AndroidAnnotations singletons of these generated classes and the default event
     * bus (whose subscribers, the screens of an earlier test, would still answer), as a new process
     * would; a class that is not in the build is passed over.
     */
    public static void resetSingletons(String... names) {
        try {
            Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("EventBus", e);
        }
        for (String name : names) {
            try {
                Field field = Class.forName(name).getDeclaredField("instance_");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ClassNotFoundException e) {
                // not in this build
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }

    @Override
    public String getDbName() {
        return "pd-test.db";
    }

    @Override
    public ShareConfig getShareConfig() {
        return null;
    }

    @Override
    public PDJavaScriptObject getJavaScriptObject(Context context, JavaScriptCallbackInterface callback) {
        // the tests show no web pages
        return null;
    }

    @Override
    public void forward2LoginPage(boolean back2Home) {
        IntentUtility.go2Login(this);
    }

    @Override
    public void forwardMainPage(Context context) {
        // the tests open no main page
    }
}
