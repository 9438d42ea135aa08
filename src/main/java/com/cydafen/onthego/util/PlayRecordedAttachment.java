package com.cydafen.onthego.util;

import android.media.MediaPlayer;

import com.cydafen.onthego.ui.activities.RecordAudioActivity;

import java.io.IOException;

/**
 * Plays one recorded clip and tells its listener when playback ends.
 */
public class PlayRecordedAttachment {

    /**
     * Told when the clip has stopped playing (true) or could not be played (false).
     */
    public interface IPlayerStopped {
        void isPlayerStopped(boolean stopped);
    }

    private final String mPath;
    private MediaPlayer mPlayer;

    public PlayRecordedAttachment(String path) {
        mPath = path;
    }

    /**
     * Starts playing. With no listener, the open recorder screen is told.
     */
    public void startPlayer(IPlayerStopped listener) {
        final IPlayerStopped stopped = listener != null ? listener : RecordAudioActivity.recording;
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
                mPlayer = null;
                if (stopped != null) {
                    stopped.isPlayerStopped(true);
                }
            }
        });
        try {
            mPlayer.setDataSource(mPath);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            mPlayer.release();
            mPlayer = null;
            if (stopped != null) {
                stopped.isPlayerStopped(false);
            }
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void stop() {
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
    }
}
