package com.garlavo.android.common.database;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

/**
 * Holds the databases shared by the whole process.
 */
public class DBUtil {

    private static final String TAG = "DBUtil";

    /**
     * The shared HTTP data cache. It stays null when the database cannot be opened, and
     * HttpDataService then works without a cache.
     */
    public static HttpDataCache httpDataCache;

    /**
     * Opens the HTTP data cache and removes the entries that expired.
     */
    public static void initHttpDataCache(Context context) {
        try {
            httpDataCache = new HttpDataCache(context).open();
            httpDataCache.removeExpiredHttpData();
        } catch (SQLException e) {
            Log.e(TAG, "Error on initializing the http data cache." + e.toString());
        }
    }
}
