package com.garlavo.android.framework.providers;

public interface IAudioFactoryProvider
{
    /**
     * Plays one audio stream and reports its progress through an {@link IStatusSender}.
     * <p>
     * Status codes: 1 prepared, 2 buffering started, 3 playing (buffering ended), 4 error with the
     * error code as extra, 5 reached the end.
     */
    static abstract class AudioPlayer
    {
        /**
         * Receives the statuses of one player. It may be called on any thread.
         */
        public interface IStatusSender
        {
            public void sendStatus(int status, int extra);
        }

        private IStatusSender mStatusSender;

        public AudioPlayer(IStatusSender statusSender)
        {
            mStatusSender = statusSender;
        }

        /**
         * Sends a status without an extra value, which is then 0.
         */
        protected final void sendStatus(int status)
        {
            sendStatus(status, 0);
        }

        protected final void sendStatus(int status, int extra)
        {
            mStatusSender.sendStatus(status, extra);
        }

        /**
         * Starts preparing the stream. Playback begins once it is prepared.
         */
        public abstract void start();

        public abstract void resume();

        public abstract void pause();

        public abstract void release();

        public abstract boolean playing();
    }

    public AudioPlayer createAudioPlayer(String url, AudioPlayer.IStatusSender statusSender);
}
