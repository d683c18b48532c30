package com.alnedex.common.managergoal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

/**
 * The user's management goal (blood sugar targets ...), kept on the device as one JSON text
 * (SharedPreferences).
 */
@EBean(scope = EBean.Scope.Singleton)
public class ManageGoal {

    private static final String PREF_NAME        = "manage_goal";
    private static final String KEY_MANAGER_GOAL = "manager_goal";

    @RootContext
    Context mContext;

    private SharedPreferences prefs() {
        return mContext.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored goal as JSON text, or null when none is stored.
     */
    public String getManagerGoal() {
        return prefs().getString(KEY_MANAGER_GOAL, null);
    }

    /**
     * Stores the goal: a JSONObject or JSON text as it is, any other object (a ManageGoalEntity)
     * as Gson writes it.
     */
    public void saveManagerGoal(Object managerGoal) {
        String json;
        if (managerGoal == null) {
            json = null;
        } else if (managerGoal instanceof JSONObject || managerGoal instanceof String) {
            json = managerGoal.toString();
        } else {
            json = new Gson().toJson(managerGoal);
        }
        prefs().edit().putString(KEY_MANAGER_GOAL, json).commit();
    }
}
