package com.alnedex.common.utility;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * The app's one player of sounds and voice clips (a local path or a URL). Playing a clip stops the
 * one before. The listener hears when a clip ends or fails; the tag says who started it.
 */
public class MediaPlayerUtility {

    /** Told when the clip played last has ended or could not be played. */
    public interface OnVoiceFinishedListener {
        void onVoiceFinished();

        void onVoiceError(Context context);
    }

    private static MediaPlayerUtility sInstance;

    private Context mContext;
    private MediaPlayer mMediaPlayer;
    private OnVoiceFinishedListener mOnVoiceFinishedListener;
    private Object mTag;

    private MediaPlayerUtility() {
    }

    public static synchronized MediaPlayerUtility getInstance(Context context) {
        MediaPlayerUtility instance = getInstance();
        if (instance.mContext == null) {
            instance.mContext = context.getApplicationContext();
        }
        return instance;
    }

    public static synchronized MediaPlayerUtility getInstance() {
        if (sInstance == null) {
            sInstance = new MediaPlayerUtility();
        }
        return sInstance;
    }

    /** Stops what is playing and plays the clip at the path or URL, once. */
    public void play(String path) {
        stop();
        final MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release(mp);
                if (mOnVoiceFinishedListener != null) {
                    mOnVoiceFinishedListener.onVoiceFinished();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                failed(mp);
                return true;
            }
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            CommonUtility.DebugLog.e("MediaPlayerUtility", e);
            failed(player);
        }
    }

    /** Stops and lets go of the clip playing, if any; the listener is not told. */
    public void stop() {
        if (mMediaPlayer != null) {
            MediaPlayer player = mMediaPlayer;
            mMediaPlayer = null;
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (IllegalStateException ignored) {
                // not yet prepared: released below
            }
            player.release();
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void setOnVoiceFinishedListener(OnVoiceFinishedListener listener) {
        mOnVoiceFinishedListener = listener;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    private void failed(MediaPlayer mp) {
        release(mp);
        if (mOnVoiceFinishedListener != null) {
            mOnVoiceFinishedListener.onVoiceError(mContext);
        }
    }

    private void release(MediaPlayer mp) {
        if (mMediaPlayer == mp) {
            mMediaPlayer = null;
        }
        mp.release();
    }
}
