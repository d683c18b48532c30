package com.alnedex.pd.user.utility;

import android.text.TextUtils;

import com.alnedex.common.secret.UserSecret;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.user.entity.Patient;
import com.google.gson.JsonParseException;

import java.util.Iterator;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in patient. The patient is kept on the device as JSON by UserSecret (the login, the
 * profile screens and the logout write it through updateLocalUser, some screens through UserSecret
 * directly); nobody signed in is the default patient of Patient.init() (userId -1001).
 */
@EBean(scope = EBean.Scope.Singleton)
public class UserUtility {

    @Bean
    UserSecret mUserSecret;

    /** The patient read last, and the stored JSON it was read from. */
    private Patient mPatient;
    private String  mPatientJson;

    /**
     * The signed-in patient, or the default patient when nobody is signed in. The same object is
     * returned until the stored patient changes, so a caller may change it and hand it back to
     * updateLocalUser.
     */
    public synchronized Patient getUserEntity() {
        String json = mUserSecret.getUserSecret();
        if (mPatient == null || !TextUtils.equals(json, mPatientJson)) {
            Patient patient = null;
            if (!TextUtils.isEmpty(json)) {
                try {
                    patient = CommonUtility.JSONObjectUtility.GSON.fromJson(json, Patient.class);
                } catch (JsonParseException e) {
                    CommonUtility.DebugLog.log("stored patient unreadable: " + e);
                }
            }
            mPatient = patient == null ? new Patient().init() : patient;
            mPatientJson = json;
        }
        return mPatient;
    }

    /** Whether a patient is signed in: the stored patient has a server user id. */
    public boolean isLogin() {
        return getUserEntity().getUserId() > 0;
    }

    /**
     * Stores the patient as the signed-in one (Patient.init() before storing signs out).
     */
    public synchronized void updateLocalUser(Patient patient) {
        mUserSecret.saveUserSecret(patient);
        mPatient = patient;
        mPatientJson = mUserSecret.getUserSecret();
    }

    /**
     * Stores the patient's profile as the server sent it ("domain" of ~/patients/fetch_profile):
     * its fields replace those of the stored patient, the others are kept.
     */
    public synchronized void updateLocalUser(JSONObject profile) {
        if (profile == null) {
            return;
        }
        try {
            JSONObject merged = new JSONObject(CommonUtility.JSONObjectUtility.GSON.toJson(getUserEntity()));
            Iterator<String> keys = profile.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                merged.put(key, profile.get(key));
            }
            updateLocalUser(CommonUtility.JSONObjectUtility.GSON.fromJson(merged.toString(), Patient.class));
        } catch (JSONException | JsonParseException e) {
            CommonUtility.DebugLog.log("profile not stored: " + e);
        }
    }
}
