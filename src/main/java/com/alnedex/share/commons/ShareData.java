package com.alnedex.share.commons;

import android.content.Context;

/**
 * What a share board shares: a web page (its address) with a title, a text, and a picture given
 * by address (remotePic) or else by drawable resource (defaultPic, 0 for none).
 */
public class ShareData {

    private String mTitle;
    private String mContent;
    private int mDefaultPic;
    private String mRemotePic;
    private String mTargetUrl;

    public ShareData(String title, String content, String remotePic, String targetUrl) {
        this(title, content, 0, remotePic, targetUrl);
    }

    public ShareData(String title, String content, int defaultPic, String remotePic, String targetUrl) {
        mTitle = title;
        mContent = content;
        mDefaultPic = defaultPic;
        mRemotePic = remotePic;
        mTargetUrl = targetUrl;
    }

    /** A web page shared with a picture from the app's drawables. */
    public static ShareData packageWebShareData(Context context, String title, String content, int defaultPic, String targetUrl) {
        return new ShareData(title, content, defaultPic, null, targetUrl);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public int getDefaultPic() {
        return mDefaultPic;
    }

    public String getRemotePic() {
        return mRemotePic;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }
}
