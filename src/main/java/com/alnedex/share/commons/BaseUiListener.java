/*
 * Receives Tencent SDK login and share results through IUiListener. On completion it reports code
 * 200 and the platform to the ShareCallBack, if one was given; the platform is null unless a
 * constructor set it. Errors and cancellation are only logged.
 */
package com.alnedex.share.commons;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.share.callback.ShareCallBack;

/**
 * 腾讯qq第三方登录，分享回调
 */
public class BaseUiListener implements IUiListener {

    private Context         mContext;
    private ShareCallBack   mCallBack;
    public SHARE_MEDIA      mPlatform;


    public BaseUiListener(Context context) {
        mContext = context;
    }

    public BaseUiListener(Context context, SHARE_MEDIA platform) {
        mContext = context;
        mPlatform = platform;
    }

    public BaseUiListener(Context context, ShareCallBack callBack) {
        mContext = context;
        mCallBack = callBack;
    }

    public BaseUiListener(Context context, SHARE_MEDIA platform, ShareCallBack callBack) {
        mContext = context;
        mPlatform = platform;
        mCallBack = callBack;
    }

    @Override
    public void onComplete(Object response) {
        // 部分构造方法不传回调
        if (mCallBack != null) {
            // The SDK's response object is not forwarded; the callback always gets null as data.
            mCallBack.onComplete(mPlatform, 200, null);
        }
    }

    @Override
    public void onError(UiError e) {
        // Only the error message is logged, and no callback is made.
        CommonUtility.DebugLog.e(e.errorMessage);
    }

    @Override
    public void onCancel() {
        CommonUtility.DebugLog.e("qq、qzone取消分享");
    }
}
