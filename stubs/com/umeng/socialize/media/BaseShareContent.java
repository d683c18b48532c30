/*
 * Stand-in for the umeng share and social sign-in service (it can't be had here): the content one
 * platform shares (text, title, link and picture), set on a UMSocialService.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {

    private String mShareContent;
    private String mTitle;
    private String mTargetUrl;
    private UMImage mShareMedia;

    /** The platform this content is shared to. */
    public abstract SHARE_MEDIA getTargetPlatform();

    public void setShareContent(String shareContent) {
        mShareContent = shareContent;
    }

    public String getShareContent() {
        return mShareContent;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }

    public void setShareMedia(UMImage shareMedia) {
        mShareMedia = shareMedia;
    }
}
