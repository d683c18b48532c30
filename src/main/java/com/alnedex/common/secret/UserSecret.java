package com.alnedex.common.secret;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

/**
 * The signed-in user's profile, kept on the device as one JSON text (SharedPreferences).
 */
@EBean(scope = EBean.Scope.Singleton)
public class UserSecret {

    private static final String PREF_NAME       = "user_secret";
    private static final String KEY_USER_SECRET = "user_secret";

    @RootContext
    Context mContext;

    private SharedPreferences prefs() {
        return mContext.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored profile as JSON text, or null when none is stored.
     */
    public String getUserSecret() {
        return prefs().getString(KEY_USER_SECRET, null);
    }

    /**
     * Stores the profile: a JSONObject or JSON text as it is, any other object (a Patient, a
     * UserEntity) as Gson writes it.
     */
    public void saveUserSecret(Object userSecret) {
        String json;
        if (userSecret == null) {
            json = null;
        } else if (userSecret instanceof JSONObject || userSecret instanceof String) {
            json = userSecret.toString();
        } else {
            json = new Gson().toJson(userSecret);
        }
        prefs().edit().putString(KEY_USER_SECRET, json).commit();
    }
}
