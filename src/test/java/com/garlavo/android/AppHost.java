package com.garlavo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlavo.android.collegesports.activity.components.MainActivity;
import com.garlavo.android.collegesports.activity.components.SplashActivity;
import com.garlavo.android.collegesports.bean.CustomData;
import com.garlavo.android.collegesports.component.TrayView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import feedserver.FeedServer;

/**
 * The host's part in a test or a run, as Android would do it: starts the feed server stand-in, opens
 * the launcher, idles the main looper while the app's background tasks run, and starts the activity
 * that the app asked for.
 */
public final class AppHost {

    private AppHost() {
    }

    public static FeedServer startFeedServer() {
        try {
            return FeedServer.start(FeedServer.DEFAULT_PORT);
        } catch (IOException e) {
            throw new AssertionError("The feed server stand-in cannot start", e);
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

    /** Moves the sports wheel to the sport at the index and waits until the app has switched to it. */
    public static Activity chooseSport(MainActivity main, int index) {
        TrayView tray = (TrayView) main.findViewById(R.id.botview_mainView);
        final TextView label = (TextView) main.findViewById(R.id.botview_botTxt);
        final String abbr = ((CustomData) main.getCustomData()).getSports().get(index).getAbbr();
        tray.move(index);
        idleUntil(() -> abbr.contentEquals(label.getText()), 10000);
        // The app applies a sport change a moment after the wheel settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return currentPage(main);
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
}
