package com.garlavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlavo.android.collegesports.activity.components.MainActivity;
import com.garlavo.android.framework.activity.BaseApplication;
import com.garlavo.android.framework.activity.components.VideoPlayerActivity;
import com.garlavo.android.framework.providers.IVideoFactoryProvider.VideoPlayer;
import com.garlavo.android.framework.providers.impl.DefaultVideoFactoryProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;

import feedserver.FeedServer;
import garlavo.playcontrol.DefaultPlayerActivity;
import garlavo.playcontrol.GarlaVoPlayerActivity;
import garlavo.playcontrol.GarlavoPlayer;
import qos.QosServer;

/**
 * The three players, started with the intents the video providers build (the app's own video taps
 * only show the upgrade prompt). The host's part: the surface callbacks, and MediaPlayer's data
 * sources (ShadowMediaPlayer). GarlaVoPlayerActivity runs on the native stand-in in stubs/native.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayersTest {

    private static final String MASTER = "http://127.0.0.1:18642/hls/vod/master.m3u8";

    private FeedServer mServer;

    @Before
    public void setUp() {
        mServer = AppHost.startFeedServer();
    }

    @Test
    public void garlavoPlayerPlaysThePlaylistShowsTheVodTimeAndPosts() {
        MainActivity main = AppHost.launch();
        // The stand-in config has QoS off; a server config turning it on, posting every second.
        main.getConfigManager().putParam("isQos", "true");
        main.getConfigManager().putParam("qosInterval", "1000");
        GarlaVoPlayerActivity player = openGarlavo(main, MASTER);
        final TextView time = (TextView) player.findViewById(R.id.currentTime_Media);
        final TextView length = (TextView) player.findViewById(R.id.maxTime_Media);

        createSurface(player);
        AppHost.idleUntil(() -> "01:00".contentEquals(length.getText()) && !"00:00".contentEquals(time.getText()),
                10000);

        assertTrue(player.isPlaying());
        // The first variant of the master plays; the bar shows its bandwidth in Kbps.
        assertEquals("700", ((TextView) player.findViewById(R.id.controltextview)).getText().toString());
        AppHost.idleUntil(() -> !QosServer.posts().isEmpty(), 5000);
        Map<String, String> post = QosServer.posts().get(0);
        assertEquals(MASTER, post.get("streamURL"));
        assertEquals("garlavo_player.1", post.get("player"));
        assertEquals("650", post.get("bitrate"));
        assertEquals("Goals & saves", post.get("streamDescription"));
        back(player);
    }

    @Test
    public void garlavoPlayerSeeksFarIntoATenHourVodFromTheBar() {
        GarlaVoPlayerActivity player = openGarlavo(AppHost.launch(), "http://127.0.0.1:18642/hls/long.m3u8");
        final SeekBar bar = (SeekBar) player.findViewById(R.id.seekbar);
        createSurface(player);
        AppHost.idleUntil(() -> shadowOf(bar).getOnSeekBarChangeListener() != null && player.isPlaying(), 10000);

        // The host's part: the user drags the bar to 80 of 100, eight hours in.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 80, true);
        drag.onStopTrackingTouch(bar);
        // Only the position the player reports puts the bar back.
        bar.setProgress(0);

        AppHost.idleUntil(() -> bar.getProgress() == 80, 5000);
        back(player);
    }

    @Test
    public void garlavoPlayerRefusesAMissingPlaylistAndSeeksBeforeTheAudioStarts() {
        assertTrue(GarlavoPlayer.initLibrary("", 0));
        GarlavoPlayer player = new GarlavoPlayer();
        // The feed server answers 404.
        assertEquals(-1, player.setDataSource("http://127.0.0.1:18642/hls/missing.m3u8", 0));

        assertEquals(0, player.setDataSource("http://127.0.0.1:18642/hls/short.m3u8", 0));
        player.prepare(5000000);
        // Prepared, not started: the audio track does not exist yet.
        assertEquals(0, player.seekTo(500));
        assertEquals(500, player.getCurrentPosition());
        player.finalize();
    }

    @Test
    public void garlavoPlayerSwitchesToTheChosenBitrateAndSavesIt() {
        GarlaVoPlayerActivity player = openGarlavo(AppHost.launch(), MASTER);
        final TextView bitrate = (TextView) player.findViewById(R.id.bitratetextview);
        createSurface(player);
        AppHost.idleUntil(() -> "Bitrate: 650k ".contentEquals(bitrate.getText()), 10000);

        player.findViewById(R.id.controlimagebut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog quality = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, quality.getListView().getCount());
        assertEquals("1500  Kbps", quality.getListView().getItemAtPosition(2));
        mServer.clearLog();
        shadowOf(quality).clickOnItem(2);
        AppHost.idleUntil(() -> "Bitrate: 1400k ".contentEquals(bitrate.getText()) && player.isPlaying(), 10000);

        assertTrue(mServer.requests().contains("GET /hls/vod/1500k/index.m3u8"));
        assertEquals(1500000, player.getSharedPreferences(player.getPackageName(), Context.MODE_PRIVATE)
                .getInt(GarlaVoPlayerActivity.BITRATE_INT, 0));
        back(player);
    }

    @Test
    public void defaultPlayerPlaysAndPausesARegisteredUrl() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MASTER), new ShadowMediaPlayer.MediaInfo(60000, 0));
        final DefaultPlayerActivity player = openDefault(AppHost.launch(), MASTER);

        createSurface(player);
        AppHost.idleUntil(player::isPlaying, 5000);
        // The host's part: the framework reports the buffer half loaded, well ahead of the position.
        MediaPlayer media = ReflectionHelpers.getField(player, "mMediaPlayer");
        player.onBufferingUpdate(media, 50);
        player.onBufferingUpdate(media, 50);
        assertEquals(View.GONE, player.findViewById(R.id.progressbar).getVisibility());
        assertEquals(0, player.getBufferCount());
        AppHost.idleUntil(() -> player.getMediaSize() > 0, 5000);
        assertEquals(player.getMediaSize() / 2, player.getHasLoadedBytes());
        player.findViewById(R.id.playimagebut).performClick();

        assertFalse(player.isPlaying());
        back(player);
    }

    @Test
    public void defaultPlayerPostsTheStatisticsOfAnRtspStream() {
        MainActivity main = AppHost.launch();
        main.getConfigManager().putParam("isQos", "true");
        main.getConfigManager().putParam("qosInterval", "1000");
        String url = "rtsp://127.0.0.1:18642/live/fball";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        DefaultPlayerActivity player = openDefault(main, url);

        createSurface(player);
        AppHost.idleUntil(() -> !QosServer.posts().isEmpty(), 5000);

        assertEquals("Goals & saves", QosServer.posts().get(0).get("streamDescription"));
        back(player);
    }

    @Test
    public void defaultPlayerShowsTheCannotPlayDialogForAUrlItCannotOpen() {
        // No media info is registered for it, so setDataSource fails.
        DefaultPlayerActivity player = openDefault(AppHost.launch(), "http://127.0.0.1:18642/video/gone.mp4");

        createSurfaceThenCannotPlay(player);
    }

    @Test
    public void videoPlayerActivityPlaysItsExtrasUrl() {
        String url = "http://127.0.0.1:18642/video/clip.mp4";
        // The framework's default provider reads nothing from the config.
        VideoPlayer video = new DefaultVideoFactoryProvider().createVideoPlayer(url, "Clip", null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        Activity player = open(video);
        assertEquals(VideoPlayerActivity.class, player.getClass());

        createSurface(player);
        shadowOf(Looper.getMainLooper()).idle();

        // The loading panel goes once the player has prepared the URL and started it.
        assertEquals(View.GONE, player.findViewById(R.id.VideoPlayer_LoadingPanel).getVisibility());
    }

    @Test
    public void garlavoPlayerShowsTheCannotPlayDialogForAUrlThatIsNoPlaylist() {
        // The player's own entry point, a data URL; the provider sends it .m3u8 URLs only.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GarlaVoPlayerActivity.class)
                .setData(Uri.parse("http://127.0.0.1:18642/sports.xml"));
        GarlaVoPlayerActivity player = Robolectric.buildActivity(GarlaVoPlayerActivity.class, intent).setup().get();

        createSurfaceThenCannotPlay(player);
    }

    @Test
    public void garlavoPlayerToastsCannotPlayWhenThePlaylistUrlServesNoPlaylist() {
        GarlaVoPlayerActivity player = openGarlavo(AppHost.launch(), "http://127.0.0.1:18642/hls/expired.m3u8");

        createSurface(player);
        // The player's own fetch finds no #EXTM3U and reports the prepare as failed.
        AppHost.idleUntil(() -> ShadowToast.getLatestToast() != null, 5000);

        TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_textview);
        assertEquals(player.getString(R.string.video_cannot_play), text.getText().toString());
        assertFalse(player.isPlaying());
        back(player);
    }

    @Test
    public void garlavoPlayerWithoutItsLibraryShowsTheLoadError() {
        MainActivity main = AppHost.launch();
        Intent intent = garlavoIntent(main, MASTER);
        // A device below SDK 8 needs libstlport and libneulionplayerjni_7, which this host lacks.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 7);
        GarlaVoPlayerActivity player;
        try {
            player = Robolectric.buildActivity(GarlaVoPlayerActivity.class, intent).create().get();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertCannotPlayThenOkFinishes(player);
    }

    /**
     * The intent the app's provider builds for an HLS URL on a device that its gate (SDK below 11)
     * sends to GarlaVoPlayerActivity.
     */
    private static Intent garlavoIntent(MainActivity main, String url) {
        String sdk = Build.VERSION.SDK;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "10");
        try {
            VideoPlayer video = BaseApplication.getVideoFactoryProvider(main)
                    .createVideoPlayer(url, "Goals & saves", main.getConfigManager());
            assertEquals(GarlaVoPlayerActivity.class, video.activityClass);
            return intent(video);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", sdk);
        }
    }

    /** On SDK 35 the provider's gate picks the MediaPlayer player, HLS included. */
    private static DefaultPlayerActivity openDefault(MainActivity main, String url) {
        VideoPlayer video = BaseApplication.getVideoFactoryProvider(main)
                .createVideoPlayer(url, "Goals & saves", main.getConfigManager());
        assertEquals(DefaultPlayerActivity.class, video.activityClass);
        return (DefaultPlayerActivity) open(video);
    }

    private static GarlaVoPlayerActivity openGarlavo(MainActivity main, String url) {
        return Robolectric.buildActivity(GarlaVoPlayerActivity.class, garlavoIntent(main, url)).setup().get();
    }

    /** Starts the player as BaseActivity starts an activity from a class and extras. */
    private static Intent intent(VideoPlayer video) {
        return new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), video.activityClass))
                .putExtras(video.extras);
    }

    private static Activity open(VideoPlayer video) {
        return Robolectric.buildActivity(video.activityClass, intent(video)).setup().get();
    }

    /** The host's part: the window system creates the player's surface. */
    private static void createSurface(Activity player) {
        SurfaceView view = (SurfaceView) player.findViewById(player instanceof VideoPlayerActivity
                ? R.id.surface_view : R.id.surfaceview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** The host creates the surface; the player then fails and shows its dialog. */
    private static void createSurfaceThenCannotPlay(Activity player) {
        createSurface(player);
        AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        assertCannotPlayThenOkFinishes(player);
    }

    /** The player's dialog says it cannot play the video; its OK button finishes the player. */
    private static void assertCannotPlayThenOkFinishes(Activity player) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(player.getString(R.string.video_cannot_play), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }

    /** BACK: the players release everything on key down and finish on key up. */
    private static void back(Activity player) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
    }
}
