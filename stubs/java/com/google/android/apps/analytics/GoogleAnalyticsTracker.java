// Stand-in for the analytics library's GoogleAnalyticsTracker (no registry serves it).
// It sends nothing; it records what the app tells it, for tests to read.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared tracker. Holds the account and dispatch period given to start, whether it is
 * running, and every page view tracked, in order.
 */
public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private static final List<String> sPageViews = new ArrayList<String>();

    private static String sAccountId;
    private static int sDispatchPeriod;
    private static boolean sRunning;
    private static int sStartCount;
    private static int sStopCount;

    private GoogleAnalyticsTracker() {
    }

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void start(String accountId, int dispatchPeriod, Context context) {
        synchronized (GoogleAnalyticsTracker.class) {
            sAccountId = accountId;
            sDispatchPeriod = dispatchPeriod;
            sRunning = true;
            sStartCount++;
        }
    }

    public void stop() {
        synchronized (GoogleAnalyticsTracker.class) {
            sRunning = false;
            sStopCount++;
        }
    }

    public void trackPageView(String pageUrl) {
        synchronized (GoogleAnalyticsTracker.class) {
            sPageViews.add(pageUrl);
        }
    }

    /** The account id given to the last start, or null before any start. */
    public static synchronized String getStartedAccountId() {
        return sAccountId;
    }

    /** The dispatch period in seconds given to the last start. */
    public static synchronized int getDispatchPeriod() {
        return sDispatchPeriod;
    }

    /** True between a start and the next stop. */
    public static synchronized boolean isRunning() {
        return sRunning;
    }

    public static synchronized int getStartCount() {
        return sStartCount;
    }

    public static synchronized int getStopCount() {
        return sStopCount;
    }

    /** A copy of the tracked page views, oldest first. */
    public static synchronized List<String> getTrackedPageViews() {
        return new ArrayList<String>(sPageViews);
    }

    /** Forgets everything recorded so far. */
    public static synchronized void reset() {
        sPageViews.clear();
        sAccountId = null;
        sDispatchPeriod = 0;
        sRunning = false;
        sStartCount = 0;
        sStopCount = 0;
    }
}
