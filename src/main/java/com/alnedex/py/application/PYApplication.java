/*
 * Sets up the app's shared helpers and default data when it first starts, and keeps the
 * step-counting service running. initOnce obtains the singleton helpers, then calls initAllData,
 * whose background thread needs those fields. That thread stores a default patient and goal if
 * none exist and reschedules every reminder alarm. The application also registers itself on the
 * default EventBus. onApplicationCreate starts StepService_ only when it is not already running.
 */
package com.alnedex.py.application;

import com.alnedex.common.managergoal.ManageGoal;
import com.alnedex.common.managergoal.ManageGoal_;
import com.alnedex.common.secret.UserSecret;
import com.alnedex.common.secret.UserSecret_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.alnedex.pd.record.utility.WAlarmUtility;
import com.alnedex.pd.record.utility.WAlarmUtility_;
import com.alnedex.pd.sync.service.SyncService;
import com.alnedex.pd.sync.service.SyncService_;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.py.pedometer.service.StepService_;

import de.greenrobot.event.EventBus;

import org.joda.time.DateTime;

public abstract class PYApplication extends PDApplication {

    @Override
    public void initOnce() {
        super.initOnce();
        // These four assignments must come before initAllData, because its thread reads
        // mUserSecret, mManagerGoal and mAlarmUtility as soon as it starts.
        mUserSecret = UserSecret_.getInstance_(this);
        mManagerGoal = ManageGoal_.getInstance_(this);
        mSyncService = SyncService_.getInstance_(this);
        mAlarmUtility = WAlarmUtility_.getInstance_(this);
        initAllData();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onApplicationCreate() {
        super.onApplicationCreate();
        // Checking first means a relaunch does not start the step service a second time.
        if(!CommonUtility.UIUtility.serviceIsRunning(this, StepService_.class))
        {
            StepService_.intent(this).start();
        }
    }

    public void initAllData() {

        // The storage reads and alarm scheduling run on a new thread, so initOnce returns before
        // the defaults exist.
        new Thread() {
            @Override
            public void run() {
                mGlobalDateTime = DateTime.now();
                // A fresh Patient is saved only when nothing is stored, so existing user data is
                // never overwritten here.
                if (CommonUtility.Utility.isNull(mUserSecret.getUserSecret())) {
                    Patient userInfo = new Patient();
                    userInfo.init();
                    mUserSecret.saveUserSecret(userInfo);
                }

                if (CommonUtility.Utility.isNull(mManagerGoal.getManagerGoal())) {
                    ManageGoalEntity manageGoalEntity = new ManageGoalEntity();
                    manageGoalEntity.initManagerGoal();
                    mManagerGoal.saveManagerGoal(manageGoalEntity);
                }
                // Cancelling everything first means each run starts from no alarms and then
                // schedules exactly the set below, so repeated runs do not stack duplicates.
                mAlarmUtility.cancelAllAlarm();
                mAlarmUtility.setSportTipAlarm();
                mAlarmUtility.setSportDataUploadAlarm();
                mAlarmUtility.setDrugUseAlarm();
                mAlarmUtility.setTip2RecordBloodSugarAlarm();
                mAlarmUtility.setBloodAlarm();
                mAlarmUtility.setSportPlanAlarm();
            }
        }.start();
    }

    public WAlarmUtility mAlarmUtility;
    public SyncService mSyncService;
    public UserSecret mUserSecret;
    public ManageGoal mManagerGoal;
}
