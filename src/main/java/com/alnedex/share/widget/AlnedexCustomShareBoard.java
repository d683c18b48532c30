package com.alnedex.share.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.alnedex.share.R;
import com.alnedex.share.callback.ShareCallBack;
import com.alnedex.share.commons.ShareConfig;
import com.alnedex.share.commons.ShareData;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * The share board on the newer share service ({@link ShareAction}): the same panel as
 * {@link CustomShareBoard}, plus the in-app "SWEET" target (sharing into the app's own community,
 * which the calling screen carries out). It shares either a web page ({@link #setShareContent})
 * or a picture ({@link #showImageUriShareBoard}). Each tap on a target is reported by its tag,
 * then the share's start and outcome go to the {@link ShareCallBack}.
 */
public class AlnedexCustomShareBoard extends CustomShareBoard {

    /** Tag of the in-app community target. */
    public static final String TAG_SWEET = "SWEET";

    /**
     * Told which target the user tapped: the platform's name ("WEIXIN", "WEIXIN_CIRCLE", "QQ",
     * "QZONE", "SMS") or {@link #TAG_SWEET}.
     */
    public interface ShareOnClickListener {
        void getShareTag(String tag);
    }

    private final Activity mActivity;
    private ShareCallBack mShareCallBack;
    private ShareOnClickListener mShareOnClickListener;

    /** The web page shared, or null when a picture is. */
    private ShareData mShareData;
    /** The picture shared, or null when a web page is. */
    private UMImage mShareImage;
    /** What Moments gets instead of the web page, when set by shareWeiXinCircle. */
    private UMWeb mCircleWeb;

    /**
     * A board without the app's keys: the newer share service takes the platform keys once, at
     * the app's start, so only the older service's WeChat handlers go without them.
     */
    public AlnedexCustomShareBoard(Activity activity) {
        this(activity, new ShareConfig(null, null));
    }

    public AlnedexCustomShareBoard(Activity activity, ShareConfig shareConfig) {
        super(activity, shareConfig);
        mActivity = activity;
        View sweet = getContentView().findViewById(R.id.sweet);
        sweet.setOnClickListener(this);
    }

    /**
     * Shows a board sharing the web page at targetUrl, its picture a drawable of the app.
     */
    public static void showWebShareBoard(Activity activity, ShareCallBack callBack, String title, String content, int logoResId, String targetUrl) {
        AlnedexCustomShareBoard board = new AlnedexCustomShareBoard(activity);
        board.setShareCallBack(callBack);
        board.setShareContent(ShareData.packageWebShareData(activity, title, content, logoResId, targetUrl));
        board.show();
    }

    /**
     * Shows a board sharing the web page at targetUrl, its picture at picUrl (the app's icon when
     * there is none).
     */
    public static void showWebShareBoard(Activity activity, ShareCallBack callBack, String title, String content, String picUrl, String targetUrl) {
        showWebShareBoard(activity, callBack, title, content, picUrl, targetUrl, false);
    }

    /**
     * As above; with showSweet the board also offers the in-app community target.
     */
    public static void showWebShareBoard(Activity activity, ShareCallBack callBack, String title, String content, String picUrl, String targetUrl, boolean showSweet) {
        AlnedexCustomShareBoard board = new AlnedexCustomShareBoard(activity);
        board.setShareCallBack(callBack);
        board.setShareContent(new ShareData(title, content, picUrl, targetUrl));
        board.setSweetVisible(showSweet);
        board.show();
    }

    /**
     * Shows a board sharing the picture at imageUri. With showSweet the board also offers the
     * in-app community target; a picture can't go by text message, so SMS shows only with
     * showSms.
     */
    public static void showImageUriShareBoard(Activity activity, ShareCallBack callBack, String imageUri, boolean showSweet, boolean showSms) {
        AlnedexCustomShareBoard board = new AlnedexCustomShareBoard(activity);
        board.setShareCallBack(callBack);
        board.mShareImage = new UMImage(activity, imageUri);
        board.setSweetVisible(showSweet);
        board.getContentView().findViewById(R.id.sms).setVisibility(showSms ? View.VISIBLE : View.GONE);
        board.show();
    }

    private void show() {
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void setSweetVisible(boolean visible) {
        getContentView().findViewById(R.id.sweet).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setShareCallBack(ShareCallBack callBack) {
        super.setShareCallBack(callBack);
        mShareCallBack = callBack;
    }

    public void setShareOnClickListener(ShareOnClickListener listener) {
        mShareOnClickListener = listener;
    }

    @Override
    public void setShareContent(ShareData data) {
        super.setShareContent(data);
        mShareData = data;
        mShareImage = null;
    }

    /**
     * Moments gets this page instead of the one set with setShareContent (the other targets
     * keep that one).
     */
    public void shareWeiXinCircle(String title, String content, String targetUrl, UMImage image) {
        mCircleWeb = new UMWeb(targetUrl);
        mCircleWeb.setTitle(title);
        mCircleWeb.setDescription(content);
        mCircleWeb.setThumb(image);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wechat) {
            share(SHARE_MEDIA.WEIXIN);
        } else if (id == R.id.wechat_circle) {
            share(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (id == R.id.qq) {
            share(SHARE_MEDIA.QQ);
        } else if (id == R.id.qzone) {
            share(SHARE_MEDIA.QZONE);
        } else if (id == R.id.sms) {
            share(SHARE_MEDIA.SMS);
        } else if (id == R.id.sweet) {
            // The calling screen carries out the in-app share when it hears the tag.
            reportTag(TAG_SWEET);
            dismiss();
        } else {
            super.onClick(v);
        }
    }

    /** The tag goes to the click listener and to the callback, once to a screen that is both. */
    private void reportTag(String tag) {
        if (mShareOnClickListener != null) {
            mShareOnClickListener.getShareTag(tag);
        }
        if (mShareCallBack != null && mShareCallBack != mShareOnClickListener) {
            mShareCallBack.getShareTag(tag);
        }
    }

    private void share(SHARE_MEDIA platform) {
        reportTag(platform.name());
        ShareAction action = new ShareAction(mActivity).setPlatform(platform).setCallback(mShareListener);
        if (mShareImage != null) {
            action.withMedia(mShareImage);
        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE && mCircleWeb != null) {
            action.withMedia(mCircleWeb);
        } else if (platform == SHARE_MEDIA.SMS) {
            // A text message carries the text with the page's address after it.
            action.withText(mShareData.getContent() + mShareData.getTargetUrl());
        } else {
            action.withMedia(toWeb(mShareData));
        }
        action.share();
    }

    private UMWeb toWeb(ShareData data) {
        UMWeb web = new UMWeb(data.getTargetUrl());
        web.setTitle(data.getTitle());
        web.setDescription(data.getContent());
        if (!TextUtils.isEmpty(data.getRemotePic())) {
            web.setThumb(new UMImage(mActivity, data.getRemotePic()));
        } else {
            web.setThumb(new UMImage(mActivity, data.getDefaultPic() != 0 ? data.getDefaultPic() : R.drawable.ic_launcher));
        }
        return web;
    }

    /** Passes the share's start and outcome on to the callback; the board closes on an outcome. */
    private final UMShareListener mShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            if (mShareCallBack != null) {
                mShareCallBack.onStart(platform);
            }
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (mShareCallBack != null) {
                mShareCallBack.onResult(platform);
            }
            dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (mShareCallBack != null) {
                mShareCallBack.onError(platform, t);
            }
            dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (mShareCallBack != null) {
                mShareCallBack.onCancel(platform);
            }
            dismiss();
        }
    };
}
