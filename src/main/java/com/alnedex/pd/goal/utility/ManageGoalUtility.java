package com.alnedex.pd.goal.utility;

import android.text.TextUtils;

import com.alnedex.common.managergoal.ManageGoal;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.google.gson.JsonParseException;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * The signed-in patient's management goal (blood sugar targets), kept on the device as JSON by
 * ManageGoal. Callers change the object getManageGoalEntity returns and store it with
 * updateManageGoalEntity.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ManageGoalUtility {

    @Bean
    ManageGoal mManageGoal;

    /** The goal read last, and the stored JSON it was read from. */
    private ManageGoalEntity mManageGoalEntity;
    private String           mManageGoalJson;

    /**
     * The stored goal, or the default goal when none is stored. The same object is returned until
     * the stored goal changes.
     */
    public synchronized ManageGoalEntity getManageGoalEntity() {
        String json = mManageGoal.getManagerGoal();
        if (mManageGoalEntity == null || !TextUtils.equals(json, mManageGoalJson)) {
            ManageGoalEntity entity = null;
            if (!TextUtils.isEmpty(json)) {
                try {
                    entity = CommonUtility.JSONObjectUtility.GSON.fromJson(json, ManageGoalEntity.class);
                } catch (JsonParseException e) {
                    CommonUtility.DebugLog.log("stored goal unreadable: " + e);
                }
            }
            mManageGoalEntity = entity == null ? new ManageGoalEntity().initManagerGoal() : entity;
            mManageGoalJson = json;
        }
        return mManageGoalEntity;
    }

    /** Stores the goal getManageGoalEntity handed out, as the caller changed it. */
    public synchronized void updateManageGoalEntity() {
        mManageGoal.saveManagerGoal(mManageGoalEntity != null ? mManageGoalEntity : getManageGoalEntity());
        mManageGoalJson = mManageGoal.getManagerGoal();
    }
}
