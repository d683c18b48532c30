package com.alnedex.pd.chat.view;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays the chat's voice messages, one at a time: starting one stops the one playing, and
 * playing the one already playing stops it.
 */
final class ChatVoicePlayer {

    private static MediaPlayer sPlayer;
    private static String sPlayingPath;

    private ChatVoicePlayer() {
    }

    /** Plays the voice file at path (a local path or an address), or stops it if it is playing. */
    static synchronized void toggle(String path) {
        boolean wasPlaying = path.equals(sPlayingPath);
        stop();
        if (wasPlaying) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(path);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            player.prepareAsync();
            sPlayer = player;
            sPlayingPath = path;
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
        }
    }

    /** Stops and frees the voice playing, if any. */
    static synchronized void stop() {
        if (sPlayer != null) {
            sPlayer.release();
            sPlayer = null;
        }
        sPlayingPath = null;
    }
}
