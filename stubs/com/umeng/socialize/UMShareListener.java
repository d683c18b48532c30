/*
 * Stand-in for the umeng share and social sign-in service (it can't be had here): the share
 * listener of ShareAction. The stand-in always answers onStart, then onCancel.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
