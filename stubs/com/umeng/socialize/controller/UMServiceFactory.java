/*
 * Stand-in for the umeng share and social sign-in service (it can't be had here): hands out one
 * UMSocialService per descriptor and keeps the platform handlers added with addToSocialSDK.
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

    private static final Map<String, UMSocialService> sServices = new HashMap<String, UMSocialService>();
    private static final Map<SHARE_MEDIA, UMSsoHandler> sHandlers = new EnumMap<SHARE_MEDIA, UMSsoHandler>(SHARE_MEDIA.class);

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = sServices.get(descriptor);
        if (service == null) {
            service = new UMSocialService(descriptor);
            sServices.put(descriptor, service);
        }
        return service;
    }

    /** Called by UMSsoHandler.addToSocialSDK; a later handler for the same platform replaces it. */
    public static synchronized void registerHandler(UMSsoHandler handler) {
        sHandlers.put(handler.getPlatform(), handler);
    }

    static synchronized boolean isRegistered(SHARE_MEDIA platform) {
        return sHandlers.containsKey(platform);
    }
}
