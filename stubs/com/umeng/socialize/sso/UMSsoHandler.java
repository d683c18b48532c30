/*
 * Stand-in for the umeng share and social sign-in service (it can't be had here): a platform
 * handler. addToSocialSDK registers it with the service for its platform.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

public abstract class UMSsoHandler {

    /** The platform this handler serves. */
    public abstract SHARE_MEDIA getPlatform();

    public void addToSocialSDK() {
        UMServiceFactory.registerHandler(this);
    }
}
