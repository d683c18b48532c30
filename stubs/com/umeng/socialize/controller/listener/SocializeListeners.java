/*
 * Stand-in for the umeng share and social sign-in service (it can't be had here): the listeners
 * of UMSocialService.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    /** Hears one share: onStart, then onComplete with a status code (200 = shared). */
    public interface SnsPostListener {

        void onStart();

        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }
}
