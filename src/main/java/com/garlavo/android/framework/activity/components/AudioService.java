package com.garlavo.android.framework.activity.components;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.garlavo.android.framework.activity.BaseApplication;
import com.garlavo.android.framework.providers.IAudioFactoryProvider;

import java.util.ArrayList;

/**
 * Plays one audio stream at a time in the background. The player comes from the application's
 * {@link IAudioFactoryProvider}.
 * <p/>
 * Screens use the static helpers only: {@link #play(Context, String)} and {@link #stop(Context)}
 * send commands to the service, {@link #isPlaying(String)} answers from static state, and the
 * player's status reaches every registered {@link AudioServiceReceiver} on the main thread.
 * The service lives as long as the main activity group, so a stream goes on when the screen that
 * started it is gone.
 */
public class AudioService extends Service {

    /** Starts playing the URL in {@link #EXTRA_URL}, replacing the current stream. */
    public static final String ACTION_PLAY = "com.garlavo.android.framework.activity.components.AudioService.PLAY";

    /** Stops and releases the current stream. */
    public static final String ACTION_STOP = "com.garlavo.android.framework.activity.components.AudioService.STOP";

    /** The stream URL of {@link #ACTION_PLAY}. */
    public static final String EXTRA_URL = "com.garlavo.android.framework.activity.components.AudioService.URL";

    // Status codes sent by IAudioFactoryProvider.AudioPlayer through its IStatusSender.
    public static final int STATUS_PREPARED = 1;
    public static final int STATUS_BUFFERING = 2;
    public static final int STATUS_PLAYING = 3;
    public static final int STATUS_ERROR = 4;
    public static final int STATUS_COMPLETED = 5;

    /**
     * Receivers live in this process only, so a plain list is enough; no broadcast is sent.
     * It is only touched on the main thread.
     */
    private static final ArrayList<AudioServiceReceiver> sReceivers = new ArrayList<AudioServiceReceiver>();

    /**
     * URL asked for by play() and not yet stopped, ended or failed; null when idle or not running.
     */
    private static String sPlayingUrl;

    private Handler mHandler;

    private IAudioFactoryProvider.AudioPlayer mAudioPlayer;

    /** Sender of the current player; statuses from any other sender are dropped. */
    private StatusSender mStatusSender;

    /**
     * Starts the service without playing anything.
     */
    public static void startService(Context context) {
        context.startService(new Intent(context, AudioService.class));
    }

    /**
     * Stops the service; the current stream is released in {@link #onDestroy()}.
     */
    public static void stopService(Context context) {
        context.stopService(new Intent(context, AudioService.class));
    }

    /**
     * Tells every registered receiver that the media volume has changed.
     */
    public static void updateVolume(Context context) {
        for (AudioServiceReceiver receiver : receivers()) {
            receiver.onVolumeChanged();
        }
    }

    /**
     * Registers a receiver for the player's status and volume changes. Callbacks run on the main
     * thread until {@link #unregisterStatusReceiver(Context, AudioServiceReceiver)} is called.
     */
    public static void registerStatusReceiver(Context context, AudioServiceReceiver receiver) {
        if (!sReceivers.contains(receiver)) {
            sReceivers.add(receiver);
        }
    }

    public static void unregisterStatusReceiver(Context context, AudioServiceReceiver receiver) {
        sReceivers.remove(receiver);
    }

    /**
     * Returns true from the moment {@link #play(Context, String)} asks for the URL until it is
     * stopped, fails or ends, so a screen built before the service has taken the command already
     * shows the stream.
     */
    public static boolean isPlaying(String url) {
        return sPlayingUrl != null && sPlayingUrl.equals(url);
    }

    /**
     * Asks the service to play the URL. Any stream already playing is stopped first.
     */
    public static void play(Context context, String url) {
        sPlayingUrl = url;
        Intent intent = new Intent(context, AudioService.class);
        intent.setAction(ACTION_PLAY);
        intent.putExtra(EXTRA_URL, url);
        context.startService(intent);
    }

    /**
     * Asks the service to stop the current stream; the receivers then hear
     * {@link AudioServiceReceiver#onCompleted()}. When nothing is playing, nothing is reported.
     */
    public static void stop(Context context) {
        sPlayingUrl = null;
        Intent intent = new Intent(context, AudioService.class);
        intent.setAction(ACTION_STOP);
        context.startService(intent);
    }

    /**
     * Sets the media volume from a progress on a 0..max scale. Any progress above 0 gives at least
     * the lowest audible volume, so only 0 mutes.
     */
    public static void setVolume(Context context, int progress, float max) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = (int) Math.ceil(progress * maxVolume / max);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Returns the media volume as a progress on a 0..max scale.
     */
    public static int getVolumeProgress(Context context, float max) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return Math.round(volume * max / maxVolume);
    }

    /**
     * A copy, so a callback may register or unregister receivers.
     */
    private static AudioServiceReceiver[] receivers() {
        return sReceivers.toArray(new AudioServiceReceiver[sReceivers.size()]);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent of startService(Context) has no action and only keeps the service running.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            playStream(intent.getStringExtra(EXTRA_URL));
        } else if (ACTION_STOP.equals(action)) {
            stopStream();
        }
        // Not restarted after the process is killed; the main group starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Releases the current stream without a report and starts preparing the new one. Receivers
     * hear that it buffers until the player reports it is prepared; playback begins then.
     */
    private void playStream(String url) {
        releasePlayer();

        mStatusSender = new StatusSender();
        mAudioPlayer = BaseApplication.getAudioFactoryProvider(this).createAudioPlayer(url, mStatusSender);
        sPlayingUrl = url;
        mStatusSender.sendStatus(STATUS_BUFFERING, 0);
        mAudioPlayer.start();
    }

    /**
     * Releases the current stream and tells the receivers it has ended, so every screen showing it
     * stops its player. Nothing is reported when no stream is playing.
     */
    private void stopStream() {
        boolean playing = mAudioPlayer != null;
        releasePlayer();
        if (playing) {
            for (AudioServiceReceiver receiver : receivers()) {
                receiver.onCompleted();
            }
        }
    }

    private void releasePlayer() {
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        mStatusSender = null;
        sPlayingUrl = null;
    }

    /**
     * Runs on the main thread. An error or the end of the stream releases the player before the
     * receivers hear of it, so isPlaying() is already false in their callbacks.
     */
    private void handleStatus(StatusSender sender, int status, int extra) {
        // Statuses still queued from a released player are dropped.
        if (sender != mStatusSender) {
            return;
        }

        switch (status) {
            case STATUS_PREPARED:
                for (AudioServiceReceiver receiver : receivers()) {
                    receiver.onPrepared();
                }
                break;

            case STATUS_BUFFERING:
                for (AudioServiceReceiver receiver : receivers()) {
                    receiver.onBuffer(true);
                }
                break;

            case STATUS_PLAYING:
                for (AudioServiceReceiver receiver : receivers()) {
                    receiver.onBuffer(false);
                }
                break;

            case STATUS_ERROR:
                releasePlayer();
                for (AudioServiceReceiver receiver : receivers()) {
                    receiver.onError(extra);
                }
                break;

            case STATUS_COMPLETED:
                releasePlayer();
                for (AudioServiceReceiver receiver : receivers()) {
                    receiver.onCompleted();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Forwards one player's statuses to the main thread, whatever thread the player reports on.
     */
    private final class StatusSender implements IAudioFactoryProvider.AudioPlayer.IStatusSender {

        @Override
        public void sendStatus(final int status, final int extra) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleStatus(StatusSender.this, status, extra);
                }
            });
        }
    }

    /**
     * Receives the audio player's status and volume changes. All callbacks run on the main thread.
     */
    public static abstract class AudioServiceReceiver {

        /** The stream is prepared and starts playing. */
        protected abstract void onPrepared();

        /**
         * Buffering started (true) or ended and playback goes on (false).
         */
        protected abstract void onBuffer(boolean bufferStart);

        /**
         * Playback failed; the stream has been released.
         *
         * @param error the player's error code
         */
        protected abstract void onError(int error);

        /** The stream reached its end or was stopped, and has been released. */
        protected abstract void onCompleted();

        /** The media volume has changed. */
        protected abstract void onVolumeChanged();
    }
}
