/*
 * Stand-in for the umeng share and social sign-in service (it can't be had here): a picture to
 * share, from a drawable resource or from an address.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int mResId;
    private final String mUrl;

    public UMImage(Context context, int resId) {
        mResId = resId;
        mUrl = null;
    }

    public UMImage(Context context, String url) {
        mResId = 0;
        mUrl = url;
    }

    /** The drawable resource, 0 for a picture given by address. */
    public int getResId() {
        return mResId;
    }

    /** The picture's address, null for a drawable resource. */
    public String getUrl() {
        return mUrl;
    }
}
