/*
 * A bottom pop-up board that shares one piece of content to WeChat, WeChat Moments, QQ, Qzone or
 * SMS. The constructor registers the WeChat handlers with the Umeng service, inflates the board
 * and routes every click to onClick. Callers must call setShareContent before a target is tapped,
 * because it loads the service content and fills the two QQ bundles. WeChat, Moments and SMS go
 * through postShare on the Umeng service, while QQ and Qzone go through a Tencent instance created
 * lazily. Both paths report to the optional ShareCallBack, but only the Umeng path dismisses the
 * pop-up.
 */
package com.alnedex.share.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.share.R;
import com.alnedex.share.callback.ShareCallBack;
import com.alnedex.share.commons.ShareConfig;
import com.alnedex.share.commons.ShareData;

import java.util.ArrayList;

/**
 * 自定义ShowDailog
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {
    // 没有远程图片时QQ/QQ空间使用的默认图片
    private static final String DEFAULT_IMAGE_URL = "http://www.sugarapp.example/static/web/images/index/icon-title-logo.png";

    /**
     * Holds the text and per-platform media set by setShareContent. performShare posts whatever
     * this service holds at tap time.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    private ShareCallBack mCallBack;
    private Activity    mContext   = null;
    /**
     * Platform of the latest QQ or Qzone share. The shared uiListener has no platform argument, so
     * it reads this field to report which share completed.
     */
    private SHARE_MEDIA mPlatform;
    private ShareConfig mShareConfig;

    /**
     * The fields are assigned before configPlatforms because the WeChat handlers read mContext and
     * mShareConfig. closeToast turns off the service's own toasts, so results reach the app only
     * through the callback.
     */
    public CustomShareBoard(Activity context, ShareConfig shareConfig) {
        super(context);
        this.mContext = context;
        this.mShareConfig = shareConfig;
        mController.getConfig().closeToast();
        configPlatforms();
        initView(mContext);
    }

    /**
     * Registers two handlers with the same credentials. The second is flagged with setToCircle,
     * which lets SHARE_MEDIA.WEIXIN_CIRCLE be posted.
     */
    private void addWXPlatform() {
        // 注意：在微信授权的时候，必须传递appSecret
        String appId = mShareConfig.getWxAppId();
        String appSecret = mShareConfig.getWxAppSecret();
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(mContext, appId, appSecret);
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(mContext, appId, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * The remote picture wins whenever it is non-empty; otherwise defaultPic is used. If remotePic
     * is empty and defaultPic is 0, the launcher icon is used.
     */
    public void setShareContent(ShareData data) {
        String title = data.getTitle();
        String targetUrl = data.getTargetUrl();
        String content = data.getContent();
        int defaultPic = data.getDefaultPic();
        String remotePic = data.getRemotePic();
        if (TextUtils.isEmpty(remotePic) && defaultPic == 0) defaultPic = R.drawable.ic_launcher;
        // Content and URL are joined with no separator; for example, content "Hi " with targetUrl
        // "u" gives "Hi u". SMS below uses the same join.
        mController.setShareContent(content + targetUrl);

        // 设置图片分享
        UMImage urlImage = null;
        if (TextUtils.isEmpty(remotePic)) urlImage = new UMImage(mContext, defaultPic);
        else urlImage = new UMImage(mContext, remotePic);

        // 设置微信好友分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(content);
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(targetUrl);
        weixinContent.setShareMedia(urlImage);
        mController.setShareMedia(weixinContent);

        // 添加微信朋友圈
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(content);
        circleMedia.setTitle(title);
        circleMedia.setShareMedia(urlImage);
        circleMedia.setTargetUrl(targetUrl);
        mController.setShareMedia(circleMedia);

        // ***************** QQ空间分享内容 ***************//
        final ArrayList<String> imgUrl = new ArrayList<String>();
        // The QQ bundles carry only URL strings, so defaultPic never reaches QQ or Qzone. An empty
        // remotePic falls back to DEFAULT_IMAGE_URL. Qzone takes a list, hence the one-element
        // ArrayList.
        imgUrl.add(TextUtils.isEmpty(remotePic) ? DEFAULT_IMAGE_URL : remotePic);
        // The bundles are final fields reused across calls. Clearing them first keeps keys from an
        // earlier setShareContent call from mixing into the new content.
        mQzoneParams.clear();
        mQzoneParams.putInt("req_type", 1);
        mQzoneParams.putString("title", title);
        mQzoneParams.putString("summary", content);
        mQzoneParams.putString("targetUrl", targetUrl);
        mQzoneParams.putStringArrayList("imageUrl", imgUrl);
        mQzoneParams.putString("appName", "健康助手");

        // 设置QQ Title content url image
        mQQParams.clear();
        mQQParams.putInt("req_type", 1);
        mQQParams.putString("title", title);
        mQQParams.putString("summary", content);
        mQQParams.putString("targetUrl", targetUrl);
        mQQParams.putString("imageUrl", TextUtils.isEmpty(remotePic) ? DEFAULT_IMAGE_URL : remotePic);
        mQQParams.putString("appName", "健康助手");

        // sms
        SmsShareContent sms = new SmsShareContent();
        sms.setShareContent(content + targetUrl);
        mController.setShareMedia(sms);

        // 设置短信分享
        SmsHandler smsHandler = new SmsHandler();
        // The SMS handler is registered here, when content is set, rather than in configPlatforms
        // with the WeChat handlers.
        smsHandler.addToSocialSDK();
    }

    private void configPlatforms() {
        addWXPlatform();
    }

    public void setShareCallBack(ShareCallBack callBack) {
        this.mCallBack = callBack;
    }

    Tencent mTencent;

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        // Inflated with a null parent because the pop-up has none yet. The size comes from
        // setWidth and setHeight below.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_share_doctor_custom_board, null);
        rootView.findViewById(R.id.wechat).setOnClickListener(this);
        rootView.findViewById(R.id.wechat_circle).setOnClickListener(this);
        rootView.findViewById(R.id.qq).setOnClickListener(this);
        rootView.findViewById(R.id.qzone).setOnClickListener(this);
        rootView.findViewById(R.id.sms).setOnClickListener(this);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.view_cancel).setOnClickListener(this);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus together with a non-null background drawable is what lets a PopupWindow close on
        // outside touches and the back key.
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
    }

    public void setData() {
    }

    @Override
    public void onClick(View v) {
        // Both cancel views only dismiss the board. Unknown ids fall through and do nothing.
        int id = v.getId();
        if (id == R.id.wechat) {
            performShare(SHARE_MEDIA.WEIXIN);
        } else if (id == R.id.wechat_circle) {
            performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (id == R.id.qq) {
            shareQQ(SHARE_MEDIA.QQ);
        } else if (id == R.id.qzone) {
            shareQQ(SHARE_MEDIA.QZONE);
        } else if (id == R.id.sms) {
            performShare(SHARE_MEDIA.SMS);
        } else if (id == R.id.btn_cancel || id == R.id.view_cancel) {
            dismiss();
        }

    }

    // ***************** 指定分享参数 ***************//
    final Bundle    mQQParams     = new Bundle();
    final Bundle    mQzoneParams  = new Bundle();
    /**
     * Shared by QQ and Qzone. Only completion is forwarded: it reports code 200 with a null entity
     * for whichever platform mPlatform holds.
     */
    IUiListener     uiListener     = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            if (mCallBack != null) mCallBack.onComplete(mPlatform, 200, null);
        }

        @Override
        public void onError(UiError error) {
        }

    };

    /**
     * The Tencent instance is created on the first QQ or Qzone tap and then reused. Its app id is
     * picked once, by whether CommonUtility reports a patient client. mPlatform is set before
     * sharing so the listener sees the right platform. Any other platform is ignored.
     */
    private void shareQQ(SHARE_MEDIA platform) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(CommonUtility.isPatientClient(mContext) ? "YOUR_QQ_APP_ID_PATIENT" : "YOUR_QQ_APP_ID_DOCTOR", mContext);
        }
        mPlatform = platform;

        switch (platform) {
            case QQ:
                mTencent.shareToQQ(mContext, mQQParams, uiListener);
                break;
            case QZONE:
                mTencent.shareToQzone(mContext, mQzoneParams, uiListener);
                break;
            default:
                break;
        }
    }

    /**
     * Start and completion go to the callback when one is set. The board is dismissed on
     * completion whatever eCode is returned.
     */
    private void performShare(SHARE_MEDIA platform) {
        mController.postShare(mContext, platform, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
                if (mCallBack != null) {
                    mCallBack.onShareStart();
                }
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                if (mCallBack != null) {
                    mCallBack.onComplete(platform, eCode, entity);
                }
                dismiss();
            }
        });
    }
}
