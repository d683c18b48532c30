package com.alnedex.pd.utility.push;

import android.content.Context;

import com.alnedex.pd.user.utility.UserUtility;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import cn.jpush.android.api.JPushInterface;

/**
 * The push service (JPush): messages are pushed to the alias of the signed-in user, its user id.
 */
@EBean(scope = EBean.Scope.Singleton)
public class JPushUtility {

    @RootContext
    Context     mContext;
    @Bean
    UserUtility mUserUtility;

    /** Starts the push service and sets the alias of the signed-in user. */
    public void init() {
        JPushInterface.init(mContext);
        setAlias();
    }

    /** Pushes go to the signed-in user (none while nobody is signed in). */
    public void setAlias() {
        JPushInterface.setAlias(mContext, mUserUtility.isLogin() ? mUserUtility.getUserEntity().getUserIdStr() : "");
    }
}
