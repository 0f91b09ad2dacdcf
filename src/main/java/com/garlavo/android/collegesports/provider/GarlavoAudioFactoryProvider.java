package com.garlavo.android.collegesports.provider;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.garlavo.android.framework.activity.components.AudioService;
import com.garlavo.android.framework.providers.IAudioFactoryProvider;
import com.garlavo.android.framework.providers.impl.DefaultAudioFactoryProvider;

import garlavo.playcontrol.IGarlavoPlayer;
import garlavo.playcontrol.GarlavoPlayer;

/**
 * easy to use,just create plugin for audio play.
 */
public class GarlavoAudioFactoryProvider implements IAudioFactoryProvider {

    private String mPackageName;

    public GarlavoAudioFactoryProvider(String packageName) {
        mPackageName = packageName;
    }

    @Override
    public AudioPlayer createAudioPlayer(String url, AudioPlayer.IStatusSender statusSender) {
        AudioPlayer audioPlayer;
        // url must not be null. It is trimmed before the extension check so trailing spaces cannot
        // hide ".m3u8".
        String trimUrl = url.trim();
        // Only .m3u8 streams on devices below Honeycomb use the native player. Every other case
        // goes to the default player.
        if (trimUrl.toLowerCase().endsWith(".m3u8")
                && Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
            audioPlayer = new GarlavoAudioPlayer(trimUrl, mPackageName, statusSender);
        } else {
            audioPlayer = new DefaultAudioFactoryProvider.DefaultAudioPlayer(trimUrl, statusSender);
        }
        return audioPlayer;
    }

    /**
     * Wraps the native GarlavoPlayer. Playback starts only after the player reports it is
     * prepared.
     */
    public static final class GarlavoAudioPlayer extends AudioPlayer {

        private static final int MESSAGE_START = 0X01;
        private static final int MESSAGE_RELEASE = 0X02;
        private boolean mPrepared;
        private GarlavoPlayer mGarlavoPlayer;

        public GarlavoAudioPlayer(String audioUrl, String packageName, IStatusSender statusSender) {
            super(statusSender);
            // If the library fails to load, mGarlavoPlayer stays null. start, pause, resume,
            // release and playing tolerate that state.
            if (loadLibrary(packageName)) {
                mPrepared = false;
                mGarlavoPlayer = new GarlavoPlayer();
                mGarlavoPlayer.setDataSource(audioUrl, 0);
                initListeners();
            } else {
                // native library could not be loaded
                sendStatus(AudioService.STATUS_ERROR, 2);
            }
        }

        @Override
        public void start() {
            // prepareAsync returns at once. Playback begins when notify code 2 arrives.
            if (mGarlavoPlayer != null) {
                mGarlavoPlayer.prepareAsync();
            }
        }

        /**
         * Resumes playback. This method works only if the player has been stopped
         * through a previous call to pause().
         */
        @Override
        public void resume() {
            if (mPrepared) {
                mGarlavoPlayer.resume();
            }
        }

        /**
         * Pauses playback. Call resume() to resume.
         */
        @Override
        public void pause() {
            if (mPrepared) {
                mGarlavoPlayer.pause();
            }
        }

        /**
         * Frees the native player held by this object.
         */
        @Override
        public synchronized void release() {
            // The field is cleared before finalizing, so a second release, for example from
            // MESSAGE_RELEASE, sees null and does nothing, and pause and resume no longer reach it.
            GarlavoPlayer tempPlayer = mGarlavoPlayer;
            mGarlavoPlayer = null;
            mPrepared = false;
            if (tempPlayer != null) {
                tempPlayer.finalize();
            }
        }

        @Override
        public boolean playing() {
            // getPlayState gives 1 while the audio plays.
            return mGarlavoPlayer != null && mGarlavoPlayer.getPlayState() == 1;
        }


        private boolean loadLibrary(String packageName) {
            StringBuffer stringBuffer = new StringBuffer();
            // Native libraries are loaded from the app's private lib directory, for example
            // "/data/data/com.example.app/lib/".
            stringBuffer.append("/data/data/");
            stringBuffer.append(packageName);
            stringBuffer.append("/lib/");
            return GarlavoPlayer.initLibrary(stringBuffer.toString(), 0);
        }

        private void initListeners() {

            // A no-argument Handler binds to the looper of the thread that builds the player.
            // start and release therefore run there, not on the native callback thread.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MESSAGE_RELEASE:
                            release();
                            break;
                        case MESSAGE_START:
                            // A release that ran since the post has cleared the player.
                            if (mGarlavoPlayer != null) {
                                mGarlavoPlayer.start();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

            mGarlavoPlayer.setOnNotifyListener(new IGarlavoPlayer.playerNotifyIF() {
                @Override
                public void OnNotify(int notifyCode, int param1, int param2) {
                    switch (notifyCode) {
                        case 0:
                            // Codes 0 and 1 are reported only after preparation, so earlier
                            // callbacks are dropped.
                            if (mPrepared) {
                                sendStatus(AudioService.STATUS_PLAYING);
                            }
                            break;
                        case 1:
                            if (mPrepared) {
                                sendStatus(AudioService.STATUS_BUFFERING);
                            }
                            break;
                        case 2:
                            // prepared: report and start playback on the handler's thread
                            if (mGarlavoPlayer != null) {
                                mPrepared = true;
                                sendStatus(AudioService.STATUS_PREPARED);
                                handler.sendEmptyMessage(MESSAGE_START);
                            }
                            break;
                        // Codes 3, 9 and 8 end playback. Each sends its status, then release runs
                        // through the handler.
                        case 3:
                        case 9:
                            sendStatus(AudioService.STATUS_ERROR, 4);
                            handler.sendEmptyMessage(MESSAGE_RELEASE);
                            break;
                        case 8:
                            sendStatus(AudioService.STATUS_COMPLETED);
                            handler.sendEmptyMessage(MESSAGE_RELEASE);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

}
