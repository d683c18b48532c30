/*
 * A voice-clip player for a Collection: it shows the clip length in seconds and animates the icon
 * while the clip plays. Every instance shares one static MediaPlayerUtility, whose tag records
 * which VoiceView currently owns playback. When a view starts playing, it resets the previous
 * owner's animation and flag. setData must be called before the first tap, because play reads
 * mCollection. With setIsClick(false), a tap goes to the VoiceViewClickListener instead of
 * playing. onDestroy stops the shared player and clears the owner.
 */
package com.alnedex.py.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.manager.download.DownloadUtility;
import com.alnedex.common.manager.download.DownloadUtility_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.MediaPlayerUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.entity.Collection;
import com.alnedex.py.interfaces.VoiceViewClickListener;

import java.io.File;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 语音播放控件
 */
@EViewGroup
public class VoiceView extends LinearLayout implements MediaPlayerUtility.OnVoiceFinishedListener {

    /**
     * Provides the audio URL and duration. play may overwrite its URL with a local file path.
     */
    Collection mCollection;
    @ViewById
    View mRootView;
    @ViewById
    ImageLoaderView mVoice;

    /**
     * %s receives the whole number of seconds computed in setSecond.
     */
    String              sencond = "语音%s秒";
    @ViewById
    TextView            mTextSecond;
    VoiceViewClickListener mVoiceViewClickListener;
    /**
     * Created lazily in play and shared by all instances; its tag holds the VoiceView that started
     * the current clip.
     */
    public static transient MediaPlayerUtility mMediaPlayerUtility;

    /**
     * Created lazily on the first play.
     */
    private transient DownloadUtility mDownloadUtility;

    /** 是否可以点击，默认可以 */
    private boolean     mIsClick          = true;

    @AfterViews
    public void initAfterView() {

    }

    public VoiceView(Context context) {
        super(context);
    }

    public VoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterInject
    public void afterInject() {
        CommonUtility.UIUtility.inflate(R.layout.view_voice, this);
    }

    public void setVoiceViewClickListener(VoiceViewClickListener voiceViewClickListener) {
        this.mVoiceViewClickListener = voiceViewClickListener;
    }

    @Click
    public void mRootView() {
        // When clicks are enabled, a tap toggles playback. Otherwise the tap goes to the listener,
        // or is ignored if no listener is set.
        if (mIsClick) { // 播放语音
            play();
        } else if (mVoiceViewClickListener != null) {
            mVoiceViewClickListener.onVoiceViewClick();
        }
    }

    /**
     * 当前的view是否处于播放状态
     */
    private boolean isVoicePlaying = false;

    /**
     * Stops the clip if this view owns the player and is playing. In every other case, this view
     * takes over the player and starts its own clip.
     */
    private void play() {
        if (mMediaPlayerUtility == null)
            mMediaPlayerUtility = MediaPlayerUtility.getInstance(getContext());
        if (CommonUtility.Utility.isNull(mDownloadUtility)) {
            mDownloadUtility = DownloadUtility_.getInstance_(getContext());
        }
        // The cast assumes only VoiceViews ever set the player's tag.
        VoiceView mVoiceView = (VoiceView) mMediaPlayerUtility.getTag();
        // Both conditions are needed, because the tag still points here after a clip finishes. In
        // that case isVoicePlaying is false, and the tap replays the clip.
        if (mVoiceView == this && isVoicePlaying) { // 停止
            mMediaPlayerUtility.stop();
            CommonUtility.AnimationUtility.stopAnimation(mVoice);
            isVoicePlaying = false;
        } else { //播放
            // Only the previous owner's animation and flag are reset; the shared player simply
            // receives this view's URL below.
            if (mVoiceView != null && mVoiceView != this) {
                mVoiceView.stopPlay();
            }
            // The listener and tag are set before play, so finish or error callbacks reach this
            // view.
            mMediaPlayerUtility.setOnVoiceFinishedListener(this);
            mMediaPlayerUtility.setTag(this);
            // For an http URL, the code looks in the voice directory for a file named after the
            // URL. If the file is found, the collection's URL is replaced by the local path, so
            // later taps skip this check. If it is not found, a download to the temp directory
            // starts, and this play still uses the remote URL.
            if (!CommonUtility.Utility.isNull(mCollection.getArticleUrl()) && mCollection.getArticleUrl().startsWith("http")) { //判断是否是网络路径
                File mFile = new File(CommonUtility.FileUtility.getVoiceDirPath() + CommonUtility.FileUtility.getFileNameString(mCollection.getArticleUrl()));
                if (mFile.exists()) {
                    mCollection.setArticleUrl(mFile.getAbsolutePath());
                } else {
                    mDownloadUtility.download(mCollection.getArticleUrl(), CommonUtility.FileUtility.getVoiceTempDirPath());
                }
            }
            mMediaPlayerUtility.play(mCollection.getArticleUrl());
            CommonUtility.AnimationUtility.playAnimation(mVoice);
            isVoicePlaying = true;
        }
    }

    /**
     * Resets only this view's animation and flag and leaves the shared player alone; another view
     * calls this when it takes over.
     */
    public void stopPlay() {
        CommonUtility.AnimationUtility.stopAnimation(mVoice);
        isVoicePlaying = false;
    }

    public void setData(Collection collection) {
        this.mCollection = collection;
        setSecond(mCollection.getAudioDuration());
    }

    /**
     * second is in milliseconds and integer division truncates, so 4500 gives 4 and 999 gives 0.
     */
    public void setSecond(int second) {
        mTextSecond.setText(String.format(sencond, second / 1000));
    }

    public void setIsClick(boolean isClick) {
        this.mIsClick = isClick;
    }

    /**
     * Both player callbacks end playback in the same way, clearing the animation and the playing
     * flag.
     */
    @Override
    public void onVoiceFinished() {
        CommonUtility.AnimationUtility.stopAnimation(mVoice);
        isVoicePlaying = false;
    }

    @Override
    public void onVoiceError(Context context) {
        CommonUtility.AnimationUtility.stopAnimation(mVoice);
        isVoicePlaying = false;
    }

    /**
     * Stops the shared player no matter which view owns it, and clears the tag so that no view
     * counts as the owner.
     */
    public void onDestroy() {
        if (mMediaPlayerUtility != null) {
            mMediaPlayerUtility.stop();
            mMediaPlayerUtility.setTag(null);
        }
    }

}
