/*
 * Base activity that fills nine inherited helper fields itself, fetching each singleton through
 * its generated getInstance_ factory with this activity as the context, and only then calls
 * WBaseActivity.onCreate. Subclasses that override onCreate must call super, or these assignments
 * never run. Moving super.onCreate above the assignments would let the base class read fields that
 * are not yet set.
 */
package com.evdetec.patient

import android.os.Bundle
import com.alnedex.common.manager.net.NetManager_
import com.alnedex.common.managergoal.ManageGoal_
import com.alnedex.common.net.ApiProcess_
import com.alnedex.common.secret.UserSecret_
import com.alnedex.common.task.net.RequestInterceptor_
import com.alnedex.common.widget.wheel.utility.WheelViewUtility_
import com.alnedex.pd.goal.utility.ManageGoalUtility_
import com.alnedex.pd.user.utility.UserUtility_
import com.alnedex.pd.utility.push.JPushUtility_

open class WKotlinBaseActivity : WBaseActivity() {
    // The injected helpers must be set before the base class uses them in onCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        mRequestInterceptor = RequestInterceptor_.getInstance_(this)
        mNetManager = NetManager_.getInstance_(this)
        mApiProcess = ApiProcess_.getInstance_(this)
        mUserSecret = UserSecret_.getInstance_(this)
        mWheelViewUtility = WheelViewUtility_.getInstance_(this)
        mUserUtility = UserUtility_.getInstance_(this)
        mJPushUtility = JPushUtility_.getInstance_(this)
        mManagerGoal = ManageGoal_.getInstance_(this)
        mManageGoalUtility = ManageGoalUtility_.getInstance_(this)
        super.onCreate(savedInstanceState)
    }
}
