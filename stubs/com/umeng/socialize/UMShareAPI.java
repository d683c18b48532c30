/*
 * Stand-in for the umeng share and social sign-in service (it can't be had here). No platform
 * client is installed and nothing is signed in: isInstall answers false, and a sign-in or a
 * profile request answers onStart, then onCancel, through the caller's listener. No key is made.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    /** The action codes passed back to UMAuthListener. */
    public static final int ACTION_AUTHORIZE = 0;
    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI sInstance;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    private UMShareAPI() {
    }

    /** No platform client app can be reached here, so none counts as installed. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    /** Authorization needs the platform's client app: answered as cancelled. */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onCancel(platform, ACTION_AUTHORIZE);
    }

    /** The profile needs an authorization: answered as cancelled. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onCancel(platform, ACTION_GET_PROFILE);
    }

    /**
     * Results of a platform client app come back here; the stand-in never hands off to one, so
     * no result is waiting.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Nothing is held per activity, so there is nothing to keep. */
    public void onSaveInstanceState(Bundle outState) {
    }

    /** Nothing is held per activity, so there is nothing to release. */
    public void release() {
    }
}
