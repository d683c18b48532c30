/*
 * Shows one saved collection item passed in as an intent extra. It fills the sender's name and
 * avatar and the send and collect dates as yyyy-MM-dd. It then shows one body view chosen by
 * collectType: 3 text, 4 voice, 5 image. Any other type leaves all three views as the layout
 * defines them. Tapping the image opens a full-screen pager, and onDestroy releases the voice
 * view.
 */
package com.alnedex.py.personal.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.alnedex.common.image.viewpager.ImagePagerActivity;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.flexlayout.FlexLayout;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.entity.Collection;
import com.alnedex.pd.view.emoji.EmojiconTextView;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;
import com.alnedex.py.view.VoiceView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EActivity
public class CollectionDetailActivity extends PYBaseActivity {

    @ViewById
    ImageLoaderView mImgAvatar;
    @ViewById
    TextView mTextName;
    @ViewById
    TextView mTextSendDate;
    @ViewById
    TextView mTextCollectionDate;
    @ViewById
    ImageLoaderView mImg;
    @ViewById
    EmojiconTextView mTextTxt;
    @ViewById
    VoiceView mVoiceView;
    /**
     * Injected from the launching intent and read in afterViews, so it must be present when the
     * screen starts.
     */
    @Extra
    Collection mCollection;

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_detail);

    }

    @AfterViews
    void afterViews() {
        initActionBar();
        mActionBar.setNavTitle("我的收藏");
        initData();
    }

    private SimpleTarget target = new SimpleTarget<Bitmap>(android.R.attr.width, android.R.attr.height) {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

        }
    };

    private void initData() {

        mTextName.setText(mCollection.getFromUserName());
        mImgAvatar.loadImage(mCollection.getFromUserAvatar());
        // Both dates go through Joda DateTime, so they print in the device's default time zone.
        mTextSendDate.setText(CommonUtility.formatString("发送于", new DateTime(mCollection.getSendTime()).toString("yyyy-MM-dd")));
        mTextCollectionDate.setText(CommonUtility.formatString("收藏时间：", new DateTime(mCollection.getReceiveTime()).toString("yyyy-MM-dd")));
        switch (mCollection.getCollectType()) {
            // Each case hides the two other body views and shows only its own.
            case 3: {
                mTextTxt.setText(mCollection.getTitle());
                mImg.setVisibility(View.GONE);
                mVoiceView.setVisibility(View.GONE);
                mTextTxt.setVisibility(View.VISIBLE);
            }
            break;
            case 4: {
                mVoiceView.setData(mCollection);
                mImg.setVisibility(View.GONE);
                mTextTxt.setVisibility(View.GONE);
                mVoiceView.setVisibility(View.VISIBLE);
            }
            break;
            case 5: {
                // Final so the Glide callback can resize it later; the cast assumes mImg sits
                // inside a FlexLayout.
                final FlexLayout.LayoutParams lp = (FlexLayout.LayoutParams) mImg.getLayoutParams();
                //处理ssl证书
                String imageUrl = CommonUtility.Utility.addImageSSLVerification(activity, mCollection.getArticleUrl());
                // The bitmap is fetched at original size only to read its dimensions; mImg is
                // sized in the callback.
                Glide.with(activity).load(imageUrl).asBitmap().placeholder(R.drawable.default_image_empty).dontAnimate().into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        int imageWidth = resource.getWidth();
                        CommonUtility.DebugLog.e("9577", "width=" + resource.getWidth() + "  height=" + resource.getHeight());
                        CommonUtility.DebugLog.e("9577", "ScreenWidth=" + (CommonUtility.UIUtility.getScreenWidth(activity) - CommonUtility.UIUtility.dip2px(activity, 30)));

                        // Example: a 1080 px screen with 30 dp at density 3 (90 px) gives a 990 px
                        // limit. An 800x600 image keeps 800x600, and a 1980x1000 image becomes 990
                        // wide and 990*1000/1980 = 500 high, with integer division truncating.
                        if (imageWidth < CommonUtility.UIUtility.getScreenWidth(activity) - CommonUtility.UIUtility.dip2px(activity, 30)) {//如果图片宽度小于屏幕宽度，图片宽度不变
                            lp.width = imageWidth;
                            lp.height = resource.getHeight();
                        } else {//图片宽度大于或等于屏幕宽度，需要适配屏幕
                            lp.width = CommonUtility.UIUtility.getScreenWidth(activity) - CommonUtility.UIUtility.dip2px(activity, 30);
                            lp.height = lp.width * resource.getHeight() / imageWidth;
                        }
                        mImg.setLayoutParams(lp);
                    }
                });
                // The view loads the unmodified article URL for display, separately from the
                // measuring load above.
                mImg.loadImage(mCollection.getArticleUrl());
                mVoiceView.setVisibility(View.GONE);
                mTextTxt.setVisibility(View.GONE);
                mImg.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    /**
     * Bound by AndroidAnnotations to the view with id mImg; opens the pager on the article URL.
     */
    @Click
    public void mImg() {
        ImagePagerActivity.go2ImageViewPager(activity, mCollection.getArticleUrl());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the voice view release what it holds once the activity is destroyed.
        mVoiceView.onDestroy();
    }
}
