package com.garlavo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlavo.android.collegesports.activity.components.MainActivity;
import com.garlavo.android.collegesports.activity.components.SplashActivity;
import com.garlavo.android.collegesports.bean.CustomData;
import com.garlavo.android.common.components.view.SliderView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import adserver.MarvelAdService;
import feedserver.FeedServer;
import qos.QosServer;
import signin.SignInService;

/**
 * The host's part in a test or a run, as Android would do it: starts the feed server stand-in, opens
 * the launcher, idles the main looper while the app's background tasks run, and starts the activity
 * that the app asked for.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Starts the feed server stand-in with the other stand-ins' handlers on it. The server outlives
     * a test: its request log and the QoS posts are cleared, so no test sees another test's.
     */
    public static FeedServer startFeedServer() {
        try {
            FeedServer server = FeedServer.start(FeedServer.DEFAULT_PORT);
            SignInService.register(server);
            MarvelAdService.register(server);
            QosServer.register(server);
            server.clearLog();
            QosServer.clear();
            return server;
        } catch (IOException e) {
            throw new AssertionError("The feed server stand-in cannot start", e);
        }
    }

    /**
     * Stops the feed server stand-in and serves the root folder on its port instead, without the
     * other stand-ins' handlers. The test stops it and starts the stand-in again when done.
     */
    public static FeedServer serveFrom(File root) {
        try {
            FeedServer.start(FeedServer.DEFAULT_PORT).stop();
            return FeedServer.start(FeedServer.DEFAULT_PORT, root);
        } catch (IOException e) {
            throw new AssertionError("The feed server cannot start", e);
        }
    }

    /** Idles the main looper until the condition holds; fails after the timeout. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the splash and idles until it finishes or starts another activity. */
    public static ActivityController<SplashActivity> openSplash() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        final Activity activity = splash.get();
        idleUntil(() -> activity.isFinishing() || shadowOf(activity).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() != null, 20000);
        return splash;
    }

    /** The page that the main activity hosts now (pages live in their own windows). */
    public static Activity currentPage(MainActivity main) {
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** Checks the main screen's tab at the index and returns the page it hosts. */
    public static Activity openTab(MainActivity main, int index) {
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.Main_Tabs);
        tabs.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return currentPage(main);
    }

    /** Opens the More list of the last tab and chooses the page of that name. */
    public static Activity openMore(MainActivity main, String pageName) {
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.Main_Tabs);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = more.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (pageName.equals(items.getItemAtPosition(i))) {
                shadowOf(more).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return currentPage(main);
            }
        }
        throw new AssertionError("No page " + pageName + " in the More list");
    }

    /**
     * Chooses the sport at the index in the sports slider as a user would (SportsBtn opens the
     * slider, the sport's button in the grid moves the wheel and closes it) and waits until the app
     * has switched to it. The wheel is in its single mode then, so no refresh thread runs.
     */
    public static Activity chooseSport(MainActivity main, int index) {
        final TextView label = (TextView) main.findViewById(R.id.botview_botTxt);
        final String abbr = ((CustomData) main.getCustomData()).getSports().get(index).getAbbr();
        SliderView slider = (SliderView) main.findViewById(R.id.SportsSlider);
        if (!slider.isShow()) {
            main.findViewById(R.id.SportsBtn).performClick();
            drawWheel(main);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The grid has rows of five columns (rowColumn0..4), one sports_list_item in each.
        ViewGroup row = (ViewGroup) ((ViewGroup) main.findViewById(R.id.SportsList)).getChildAt(index / 5);
        int[] columns = {R.id.rowColumn0, R.id.rowColumn1, R.id.rowColumn2, R.id.rowColumn3, R.id.rowColumn4};
        row.findViewById(columns[index % 5]).findViewById(R.id.SportButton).performClick();
        drawWheel(main);
        idleUntil(() -> abbr.contentEquals(label.getText()), 10000);
        // The app applies a sport change 300 ms after the wheel settles; the slider closes in 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return currentPage(main);
    }

    /**
     * Draws the sports wheel as the display does after the app invalidates it, frame after frame
     * while it turns (Robolectric draws no views by itself): the wheel steps its rotation and
     * reports a settled move from onDraw. A test calls this right after the action that moved the
     * wheel and before idling: in its full mode the wheel's refresh thread posts redraws without
     * pause until a frame reaches the target.
     */
    public static void drawWheel(MainActivity main) {
        View tray = main.findViewById(R.id.botview_mainView);
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, tray.getWidth()),
                Math.max(1, tray.getHeight()), Bitmap.Config.ARGB_8888));
        // 100 frames turn the wheel across some 60 sports; frames of a wheel at rest change nothing.
        for (int i = 0; i < 100; i++) {
            tray.draw(canvas);
        }
    }

    /** Runs the start-up through the splash and opens the main activity that it asks for. */
    public static MainActivity launch() {
        SplashActivity splash = openSplash().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("The splash did not open the main activity");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The text of the TextView with the id under the root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with the id in the activity's window. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Waits until the list under the root (MainContent) has rows or its LoadingInfoText is shown,
     * and returns the list.
     */
    public static ViewGroup waitForRows(final View root) {
        final ViewGroup content = (ViewGroup) root.findViewById(R.id.MainContent);
        idleUntil(() -> content.getChildCount() > 0
                || root.findViewById(R.id.LoadingInfoText).getVisibility() == View.VISIBLE, 5000);
        return content;
    }
}
