package com.garlavo.android.framework.providers.impl;

import android.media.MediaPlayer;

import com.garlavo.android.framework.activity.components.AudioService;
import com.garlavo.android.framework.providers.IAudioFactoryProvider;

import java.io.IOException;

public class DefaultAudioFactoryProvider implements IAudioFactoryProvider
{
    @Override
    public AudioPlayer createAudioPlayer(String url, AudioPlayer.IStatusSender statusSender)
    {
        return new DefaultAudioPlayer(url, statusSender);
    }

    /**
     * Plays the stream with android.media.MediaPlayer, which plays on the music stream. Playback
     * starts as soon as the player reports it is prepared.
     */
    public static final class DefaultAudioPlayer extends AudioPlayer
    {
        private String mUrl;
        private boolean mPrepared;
        private MediaPlayer mMediaPlayer;

        public DefaultAudioPlayer(String audioUrl, IStatusSender statusSender)
        {
            super(statusSender);
            mUrl = audioUrl;
            mPrepared = false;
            // The callbacks run on the looper of the thread that builds the player.
            mMediaPlayer = new MediaPlayer();
            initListeners();
        }

        @Override
        public void start()
        {
            // prepareAsync returns at once. Playback begins in onPrepared.
            try
            {
                mMediaPlayer.setDataSource(mUrl);
                mMediaPlayer.prepareAsync();
            }
            catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e)
            {
                // prepare failed
                sendStatus(AudioService.STATUS_ERROR, 4);
                release();
            }
        }

        /**
         * Resumes playback. This method works only if the player has been stopped
         * through a previous call to pause().
         */
        @Override
        public void resume()
        {
            if (mPrepared)
            {
                mMediaPlayer.start();
            }
        }

        /**
         * Pauses playback. Call resume() to resume.
         */
        @Override
        public void pause()
        {
            if (mPrepared)
            {
                mMediaPlayer.pause();
            }
        }

        /**
         * Frees the MediaPlayer held by this object. A second call does nothing.
         */
        @Override
        public synchronized void release()
        {
            MediaPlayer tempPlayer = mMediaPlayer;
            mMediaPlayer = null;
            mPrepared = false;
            if (tempPlayer != null)
            {
                tempPlayer.release();
            }
        }

        @Override
        public boolean playing()
        {
            return mMediaPlayer != null && mMediaPlayer.isPlaying();
        }

        private void initListeners()
        {
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    // prepared: report it, start playback and report playing
                    if (mMediaPlayer != null)
                    {
                        mPrepared = true;
                        sendStatus(AudioService.STATUS_PREPARED);
                        mMediaPlayer.start();
                        sendStatus(AudioService.STATUS_PLAYING);
                    }
                }
            });

            mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener()
            {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra)
                {
                    // Buffering is reported only after preparation, so earlier notices are
                    // dropped.
                    if (mPrepared)
                    {
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
                        {
                            sendStatus(AudioService.STATUS_BUFFERING);
                            return true;
                        }
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
                        {
                            sendStatus(AudioService.STATUS_PLAYING);
                            return true;
                        }
                    }
                    return false;
                }
            });

            // An error and the end of the stream each send their status, then free the player.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    sendStatus(AudioService.STATUS_ERROR, 4);
                    release();
                    // handled, so onCompletion is not called as well
                    return true;
                }
            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    sendStatus(AudioService.STATUS_COMPLETED);
                    release();
                }
            });
        }
    }
}
