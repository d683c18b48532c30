package com.evdetec.patient;

import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.application.WApplication_;
import com.alnedex.pd.PDTestApplication;


/**
 * The app's application for tests that run several starts of the program in one JVM: the
 * app-wide beans (AndroidAnnotations singletons, which live in static fields) are made again for
 * each test's application, as a new process would, so no login or base path of an earlier test
 * is left over. robolectric.properties makes it the tests' application.
 */
public class TestWApplication extends WApplication {

    private static final String[] SINGLETONS = {
            "com.alnedex.common.secret.UserSecret_",
            "com.alnedex.common.managergoal.ManageGoal_",
            "com.alnedex.common.manager.net.NetManager_",
            "com.alnedex.common.manager.init.InitManager_",
            "com.alnedex.common.manager.download.DownloadUtility_",
            "com.alnedex.common.utility.Encrypt_",
            "com.alnedex.common.cookie.CookieStoreManager_",
            "com.alnedex.pd.goal.utility.ManageGoalUtility_",
            "com.alnedex.pd.user.utility.UserUtility_",
            "com.alnedex.pd.record.utility.RecordUtility_",
            "com.alnedex.pd.record.utility.WAlarmUtility_",
            "com.alnedex.pd.sync.service.SyncService_",
            "com.alnedex.pd.utility.push.JPushUtility_",
            "com.alnedex.pd.utility.DictionaryUtility_",
            "com.alnedex.py.record.drug.wheel.DrugChooseWheelViewUtility_",
            "com.alnedex.py.record.utility.RecordUtility_",
            "com.alnedex.py.record.utility.WAlarmUtility_",
            "com.alnedex.py.sync.service.SyncService_",
            "com.alnedex.py.pedometer.PedometerService_",
            "com.evdetec.patient.record.utility.RecordUtility_",
            "com.evdetec.patient.sync.service.SyncService_",
            "com.evdetec.patient.utility.db.help.OldVersionDataCompatibility_",
            "com.evdetec.patient.utility.WAlarmUtility_",
    };

    @Override
    public void onCreate() {
        PDTestApplication.resetSingletons(SINGLETONS);
        // What the generated WApplication_ does before its super.onCreate().
        WApplication_.setForTesting(this);
        super.onCreate();
    }
}
