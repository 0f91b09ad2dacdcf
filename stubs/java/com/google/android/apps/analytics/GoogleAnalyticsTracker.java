// Stand-in for the analytics library's GoogleAnalyticsTracker (no registry serves it).
// It sends nothing; it records what the app tells it, for tests to read.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared tracker. Holds the account given to the last start and every page view tracked, in
 * order.
 */
public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private static final List<String> sPageViews = new ArrayList<String>();

    private static String sAccountId;

    private GoogleAnalyticsTracker() {
    }

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void start(String accountId, int dispatchPeriod, Context context) {
        synchronized (GoogleAnalyticsTracker.class) {
            sAccountId = accountId;
        }
    }

    public void stop() {
        // Nothing is sent, so there is nothing to stop.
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

    /** A copy of the tracked page views, oldest first. */
    public static synchronized List<String> getTrackedPageViews() {
        return new ArrayList<String>(sPageViews);
    }

    /** Forgets everything recorded so far. */
    public static synchronized void reset() {
        sPageViews.clear();
        sAccountId = null;
    }
}
