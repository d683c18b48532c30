package com.alnedex.pd.service;

import android.app.IntentService;
import android.content.Intent;

import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Splash;
import com.alnedex.pd.db.entity.SplashDao;
import com.google.gson.JsonParseException;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EIntentService;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the splash pictures of the start screen (itemList of {id, theme, url, type, from, to,
 * picture, pictureHd}; from / to in seconds) and keeps them in SplashDao for the next starts.
 * The start screen starts it each time.
 */
@EIntentService
public class SplashService extends IntentService {

    public static final String URL_SPLASH = "/weitang/splash_screens/list";

    @Bean
    RequestInterceptor mRequestInterceptor;

    public SplashService() {
        super("SplashService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        fetchSplash();
    }

    /** Replaces the stored splash pictures with the server's. */
    void fetchSplash() {
        Params params = NetUtility.getJSONGetMapNoErrorTip();
        params.put("platform", "android");
        NetUtility.addReportUrl(params, URL_SPLASH);
        String body = mRequestInterceptor.requestInvokeDependOnCurrentThread(URL_SPLASH, params, false);
        if (body == null) {
            return;
        }
        try {
            JSONObject envelope = new JSONObject(body);
            if (!RequestInterceptor.isRespSuccess(envelope)) {
                return;
            }
            List<Splash> splashes = CommonUtility.JSONObjectUtility.convertJSONArray2Array(envelope.optJSONArray("itemList"), Splash.class);
            SplashDao splashDao = ((PDApplication) getApplication()).getDaoSession().getSplashDao();
            splashDao.deleteAll();
            splashDao.insertOrReplaceInTx(splashes);
        } catch (JSONException | JsonParseException e) {
            CommonUtility.DebugLog.log("splash not stored: " + e);
        }
    }
}
