package com.alnedex.share.callback;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/**
 * Told what becomes of a share started from a share board: which target the user tapped
 * ({@link #getShareTag}), then the share's start and its outcome.
 * <p>
 * Two generations of boards report here. The older one ({@code CustomShareBoard}) reports
 * {@link #onShareStart()} and {@link #onComplete}; the newer one ({@code AlnedexCustomShareBoard})
 * reports {@link #onStart}, {@link #onResult}, {@link #onError} and {@link #onCancel}. A screen
 * written for the older events still hears the newer board: its start is passed on as
 * onShareStart and a share that went through as onComplete with code 200.
 */
public interface ShareCallBack {

    /** The target the user tapped: the platform's name ("WEIXIN", "QQ", ...) or "SWEET". */
    void getShareTag(String tag);

    /** The older board has begun to share. */
    default void onShareStart() {
    }

    /** The older board's share has ended with the platform's status code. */
    default void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
    }

    default void onStart(SHARE_MEDIA platform) {
        onShareStart();
    }

    /** The share went through. */
    default void onResult(SHARE_MEDIA platform) {
        onComplete(platform, 200, null);
    }

    default void onError(SHARE_MEDIA platform, Throwable t) {
    }

    default void onCancel(SHARE_MEDIA platform) {
    }
}
