package com.garlavo.android.collegesports.provider;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.config.ConfigManager;
import com.garlavo.android.framework.providers.IAnalyticsFactoryProvider;

import java.util.HashMap;

/**
 * Creates page trackers backed by the shared Google Analytics tracker, but only after initialize
 * has found a non-blank "gaa" config value. Every wrapper reads the provider's gaa value and app
 * name. Each wrapper needs start before trackPageCreated or end, and it records page views only.
 */
public class GoogleAnalyticsFactoryProvider implements IAnalyticsFactoryProvider {

    private boolean mTrackable = false;
    private String mGaa;
    private String mAppName;

    @Override
    public AnalyticsTracker createAnalyticsTracker(String pageId, String[] pageParentIds) {
        // Callers must handle null, which is returned before initialize runs or when the gaa value
        // is blank.
        return mTrackable ? new GoogleAnalyticsTrackerWrapper(pageId, pageParentIds) : null;
    }

    public void initialize(String appName, ConfigManager configManager) {
        mGaa = configManager.getValue("gaa");
        mAppName = appName;

        //程序可以运行跟踪!
        mTrackable = !StringUtil.isBlankSpace(mGaa);
    }

    private final class GoogleAnalyticsTrackerWrapper extends AnalyticsTracker {

        //60秒数据发送一次
        private static final int DISPATCH_PERIOD = 60;

        /**
         * Set only in start, so every other method on the wrapper depends on start having run
         * first.
         */
        private GoogleAnalyticsTracker mTracker;

        public GoogleAnalyticsTrackerWrapper(String pageId, String[] pageParentIds) {
            super(pageId, pageParentIds);
        }

        @Override
        public void start(Context context) {
            // getInstance returns one shared tracker, so start and stop on any wrapper act on the
            // same instance.
            mTracker = GoogleAnalyticsTracker.getInstance();
            mTracker.start(mGaa, DISPATCH_PERIOD, context);
        }

        @Override
        public void end(Context context) {
            mTracker.stop();
        }

        @Override
        public void trackPageCreated() {
            // The tracked path is app name, separator and page path. For example, an app name "My
            // App" is sent as "My%20App", followed by the separator and the page path.
            StringBuffer sb = new StringBuffer(50);
            sb.append(mAppName);
            sb.append(getPathSeparator());
            sb.append(getPagePath());

            String pageUrl = sb.toString();
            if (pageUrl != null) {
                pageUrl = pageUrl.replace(" ", "%20");
                mTracker.trackPageView(pageUrl);
            }
        }

        @Override
        public void trackAdClicked() {
            // not yet.
        }

        @Override
        public void trackVideoPlayed() {
            // not yet.
        }

        @Override
        public void trackEvent(int eventId, HashMap<String, Object> parameters) {
            // Event tracking is not supported, and any call throws IllegalStateException.
            throw new IllegalStateException("Un Support.");
        }
    }
}
