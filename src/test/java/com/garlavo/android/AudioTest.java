package com.garlavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlavo.android.collegesports.activity.components.MainActivity;
import com.garlavo.android.collegesports.component.AudioView;
import com.garlavo.android.collegesports.provider.GarlavoAudioFactoryProvider.GarlavoAudioPlayer;
import com.garlavo.android.framework.activity.components.AudioService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Issue 15: AudioService and the inline audio player in the row of the live event that plays. In
 * this edition the audio buttons show the upgrade prompt, so each test starts the stream with
 * AudioService.play, as the premium path would, and then opens the live events page (tab "Live").
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    /** The publish point of the event on air in stubs/feeds/live.xml/sport=. */
    private static final String URL = "http://127.0.0.1:18642/audio/fball-live.mp3";

    private static final int PREPARE_MILLIS = 2000;

    private static final int SDK = Build.VERSION.SDK_INT;

    private ShadowMediaPlayer mStream;

    /** The services this test has created, one instance per class, and the last start id. */
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    private int mStartId;

    @Before
    public void setUp() {
        AppHost.startFeedServer();
        // The host's part: the stream as the media framework would play it, prepared after a delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new MediaInfo(3600000, PREPARE_MILLIS));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mStream = shadow);
    }

    @After
    public void tearDown() {
        // Service state is static and outlives the test's application.
        AudioService.stop(RuntimeEnvironment.getApplication());
        runServices();
    }

    @Test
    public void livePageShowsThePlayingStreamInItsRowBufferingUntilPrepared() {
        MainActivity main = AppHost.launch();
        // Asked from the first tab's page, which the Live tab then replaces.
        AudioService.play(AppHost.currentPage(main), URL);
        AudioView player = player(AppHost.openTab(main, 3));
        assertFalse(player.getPlayButton().isEnabled());
        assertTrue(player.getStopButton().isEnabled());

        runServices();
        assertEquals(View.VISIBLE, player.findViewById(R.id.LoadingBar).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PREPARE_MILLIS));
        assertEquals(View.GONE, player.findViewById(R.id.LoadingBar).getVisibility());
        assertEquals(State.STARTED, mStream.getState());
    }

    @Test
    public void stopReportsToTheReceiversAndTheRowsPlayerStops() {
        MainActivity main = AppHost.launch();
        AudioView player = playAndOpenLive(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PREPARE_MILLIS));

        // As another screen's player would, e.g. a games-by-day card's.
        AudioService.stop(main);
        runServices();

        assertStopped(player);
        assertEquals(State.END, mStream.getState());
    }

    @Test
    public void volumeSliderSetsTheMusicVolumeAndFollowsTheVolumeKeys() {
        MainActivity main = AppHost.launch();
        AudioView player = playAndOpenLive(main);
        // Robolectric keeps volumes per AudioManager, not system-wide: read the page's.
        AudioManager audio = (AudioManager) player.getContext().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        drag(player.getVolumeSeekBar(), 100000);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertIcon(R.drawable.audio_player_icon_volumn, player);

        drag(player.getVolumeSeekBar(), 0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertIcon(R.drawable.audio_player_icon_mute, player);

        // A volume key: the system sets the volume, then the main screen hears the key go up.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        main.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(100, player.getVolumeSeekBar().getProgress());
        assertIcon(R.drawable.audio_player_icon_volumn, player);
    }

    @Test
    public void unplayableStreamReportsAnErrorAndTheRowsPlayerShowsStopped() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(URL), new IOException("No such stream"));
        MainActivity main = AppHost.launch();
        AudioService.play(main, URL);
        AudioView player = player(AppHost.openTab(main, 3));

        runServices();

        assertStopped(player);
    }

    @Test
    public void hlsStreamWithoutTheNativePlayerLibraryStopsWithAnError() {
        String hls = "http://127.0.0.1:18642/hls/short.m3u8";
        // Below Honeycomb an .m3u8 stream goes to the native player; below SDK 8 this host lacks
        // its library.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "7");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 7);
        try {
            AudioService.play(RuntimeEnvironment.getApplication(), hls);
            runServices();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", String.valueOf(SDK));
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", SDK);
        }
        assertFalse(AudioService.isPlaying(hls));
    }

    @Test
    public void nativeAudioPlayerPlaysToTheEndAndIsReleased() {
        List<Integer> statuses = new CopyOnWriteArrayList<Integer>();
        GarlavoAudioPlayer audio = new GarlavoAudioPlayer("http://127.0.0.1:18642/hls/short.m3u8",
                RuntimeEnvironment.getApplication().getPackageName(), (status, extra) -> statuses.add(status));
        audio.start();
        AppHost.idleUntil(audio::playing, 5000);

        // The two-second stream reaches its end (5) and the player releases itself.
        AppHost.idleUntil(() -> statuses.contains(5), 5000);
        shadowOf(Looper.getMainLooper()).idle();
        audio.pause();
        audio.resume();
        assertFalse(audio.playing());
    }

    /**
     * Plays the stream from the main screen, lets the service start it and opens the Live tab;
     * returns the row's player.
     */
    private AudioView playAndOpenLive(MainActivity main) {
        AudioService.play(main, URL);
        runServices();
        return player(AppHost.openTab(main, 3));
    }

    /**
     * Does the host's part for services (Robolectric only records startService/stopService): runs
     * each recorded start through its service's onStartCommand, creating the service on its first
     * start, then destroys the services that were stopped, and idles the main looper.
     */
    private void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = mServices.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                mServices.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++mStartId);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = mServices.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the live events and returns the inline player in the row of the event on air. */
    private static AudioView player(Activity page) {
        final ViewGroup content = (ViewGroup) page.findViewById(R.id.MainContent);
        AppHost.idleUntil(() -> content.getChildCount() > 0, 10000);
        for (int i = 0; i < content.getChildCount(); i++) {
            View row = content.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.Item_Text1);
            if (name != null && "Football vs. State".contentEquals(name.getText())) {
                assertEquals(View.VISIBLE, row.findViewById(R.id.AudioPlayerContainer).getVisibility());
                return (AudioView) row.findViewById(R.id.AudioPlayer);
            }
        }
        throw new AssertionError("No row for the event on air");
    }

    /** A tap on the slider at x, as a user lets go of it there. */
    private static void drag(SeekBar slider, float x) {
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
    }

    private static void assertStopped(AudioView player) {
        assertTrue(player.getPlayButton().isEnabled());
        assertFalse(player.getStopButton().isEnabled());
        assertEquals(View.GONE, player.findViewById(R.id.LoadingBar).getVisibility());
        assertFalse(AudioService.isPlaying(URL));
    }

    private static void assertIcon(int drawable, AudioView player) {
        assertEquals(drawable, shadowOf(player.getVolumeController().getDrawable()).getCreatedFromResId());
    }
}
