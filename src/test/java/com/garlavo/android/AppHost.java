package com.garlavo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garlavo.android.collegesports.activity.components.MainActivity;
import com.garlavo.android.collegesports.activity.components.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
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
