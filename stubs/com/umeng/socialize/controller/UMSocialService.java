/*
 * Stand-in for the umeng share and social sign-in service (it can't be had here): holds the
 * content to share per platform. There is no network and no platform client app, so a share does
 * nothing but report back: onStart, then onComplete with ST_CODE_CANCELLED for a platform whose
 * handler was added (the share could not be carried out, as if cancelled), or ST_CODE_NOT_CONFIGURED
 * when none was. With the toast on (see getConfig().closeToast()), the result is also toasted.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {

    /** Status code of a share that was cancelled. */
    public static final int ST_CODE_CANCELLED = 40000;
    /** Status code of a share to a platform whose handler was never added. */
    public static final int ST_CODE_NOT_CONFIGURED = 40002;

    private final SocializeEntity mEntity;
    private final SocializeConfig mConfig = new SocializeConfig();
    private final Map<SHARE_MEDIA, BaseShareContent> mShareMedia = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
    private String mShareContent;

    UMSocialService(String descriptor) {
        mEntity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return mConfig;
    }

    /** The text shared to platforms that have no content of their own. */
    public void setShareContent(String shareContent) {
        mShareContent = shareContent;
    }

    /** Replaces the content for the content's platform. */
    public void setShareMedia(BaseShareContent content) {
        mShareMedia.put(content.getTargetPlatform(), content);
    }

    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        boolean configured = UMServiceFactory.isRegistered(platform);
        if (mConfig.isShowToast()) {
            Toast.makeText(context, configured ? "分享已取消" : "分享失败", Toast.LENGTH_SHORT).show();
        }
        listener.onComplete(platform, configured ? ST_CODE_CANCELLED : ST_CODE_NOT_CONFIGURED, mEntity);
    }
}
