/*
 * Application-wide singleton holding network, user and request helpers plus the pedometer record
 * DAO. The DAO comes from the application's DAO session in afterInject, which needs mContext
 * already injected.
 */
package com.alnedex.py.pedometer;

import android.content.Context;

import com.alnedex.common.manager.net.NetManager;
import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.pd.db.entity.PedometerRecordDao;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.py.application.PYApplication;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class PedometerService {
    @RootContext
    Context mContext;
    public PYApplication mApplication;

    @Bean
    NetManager mNetManager;
    @Bean
    UserUtility mUserUtility;
    @Bean
    RequestInterceptor mRequestInterceptor;
    PedometerRecordDao mPedometerRecordDao;
    private boolean isUploadPedometerData = false;

    @AfterInject
    public void afterInject() {
        // The cast requires the app's Application class to be PYApplication, otherwise a
        // ClassCastException is thrown.
        mApplication = (PYApplication) mContext.getApplicationContext();
        mPedometerRecordDao = mApplication.getDaoSession().getPedometerRecordDao();
    }

    public void doUploadPedometerData() {
    }
}
