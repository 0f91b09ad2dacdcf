/*
 * Stores fetched HTTP bodies in a SQLite table keyed by url, together with the Last-Modified
 * header that came with each body and the time the row was last read or written. A caller
 * constructs it with a Context and must call open before any other method, because every query
 * uses the handle that open sets. insertHttpData replaces a row inside a transaction, getHttpData
 * reads one and stamps its access time, and removeExpiredHttpData drops rows left untouched for
 * seven days. The nested helper creates the table and, on a version upgrade, drops and recreates
 * it, discarding every cached row.
 */
package com.garlavo.android.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * This class used to cache data from remote server into database with the
 * header(Last-Modified) of the data
 *
 */

public class HttpDataCache {

    private static final String TAG                       = "HttpDataCache";
    private static final String DATABASE_NAME             = "Http_Data_Cache.db";
    /**
     * Raising this number makes the next open run onUpgrade, which throws away the whole cache.
     */
    private static final int    DATABASE_VERSION          = 20413;
    private static final String HTTP_DATA_CACHE_TABLE     = "Http_Data_Cache";

    /**
     * Seven days in milliseconds: 60*60*24*7*1000 = 604800000, compared against lastAccessTime.
     */
    private static final long expiredTime = 60 * 60 * 24 * 7 * 1000;

    private Context             mCtx                      = null;

    private DatabaseHelper      mDbHelper;
    private SQLiteDatabase      mDb;

    /**
     * Database creation sql statement
     */
    private static final String CREATE_HTTP_DATA_CACHE  = "CREATE TABLE IF NOT EXISTS "
        + HTTP_DATA_CACHE_TABLE
        + "("
        + "url TEXT NOT NULL PRIMARY KEY , "
        + "httpHeaderLastModified TEXT, "
        + "httpDataContent TEXT, "
        + "lastAccessTime INTEGER"
        + ");";

    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // If execSQL throws, the error is only logged and the transaction ends without being
            // marked successful, so it rolls back.
            try {
                db.beginTransaction();
                db.execSQL(CREATE_HTTP_DATA_CACHE);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "Error on creating all tables." + e.toString());
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion
                + " to " + newVersion + ", which will destroy all old data");
            // The drop comes first because CREATE TABLE IF NOT EXISTS would otherwise leave the
            // old table as it was.
            dropAll(db);
            onCreate(db);
        }

        public void dropAll(SQLiteDatabase db) {
            try {
                db.beginTransaction();
                db.execSQL("DROP TABLE IF EXISTS " + HTTP_DATA_CACHE_TABLE);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "Error on dropping all tables." + e.toString());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Constructor - takes the Context to allow the database to be
     * opened/created
     *
     * @param c the Context within which to work
     */
    public HttpDataCache(Context c) {
        // Only keeps the Context; no database work happens until open.
        mCtx = c;
    }

    /**
     * Open the httpDataCache. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure.
     *
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened nor created
     */
    public HttpDataCache open() throws SQLException {
        // getWritableDatabase creates the file and runs onCreate on first use, or runs onUpgrade
        // when DATABASE_VERSION is higher than the stored version.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    public void insertHttpData(String url, HttpData httpData) {
        insertHttpData(url, httpData.getLastModified(), httpData.getContent());
    }

    public void insertHttpData(String url, String lastModified, String content) {
        try {
            // Delete and insert share one transaction so each url keeps at most one row. If any
            // step throws, the error is swallowed and the unmarked transaction rolls back, leaving
            // the previous row in place.
            mDb.beginTransaction();
            mDb.delete(HTTP_DATA_CACHE_TABLE, "url=?", new String[]{url});
            ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("httpHeaderLastModified", lastModified);
            values.put("httpDataContent", content);
            // New rows start with the current time, so removeExpiredHttpData keeps them for at
            // least seven days.
            values.put("lastAccessTime", System.currentTimeMillis());
            mDb.insert(HTTP_DATA_CACHE_TABLE, null, values);
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            //ignore
        } finally {
            mDb.endTransaction();
        }
    }

    public String getLastModified(String url) {
        HttpData httpData = getHttpData(url);
        return httpData.getLastModified();
    }

    public String getContent(String url) {
        HttpData httpData = getHttpData(url);
        return httpData.getContent();
    }

    public HttpData getHttpData(String url) {

        // Yields an HttpData with both fields null when no row matches, so getLastModified and
        // getContent return null for an unknown url instead of failing.
        Cursor c = mDb.query(HTTP_DATA_CACHE_TABLE, new String[]{"url", "httpHeaderLastModified", "httpDataContent"}, "url=?", new String[]{url}, null, null, null);
        int httpHeaderLastModifiedColumn = c.getColumnIndex("httpHeaderLastModified");
        int httpDataContentColumn = c.getColumnIndex("httpDataContent");

        HttpData httpData = new HttpData();
        if (c != null && c.moveToFirst()) {
            String lastModified = c.getString(httpHeaderLastModifiedColumn);
            String content = c.getString(httpDataContentColumn);

            httpData.setLastModified(lastModified);
            httpData.setContent(content);
        }
        c.close();

        // Touching lastAccessTime on every read keeps entries that are still in use from expiring;
        // for an unknown url the update matches no row.
        ContentValues update = new ContentValues();
        update.put("lastAccessTime", System.currentTimeMillis());
        mDb.update(HTTP_DATA_CACHE_TABLE, update, "url=?", new String[]{url});

        return httpData;
    }

    /**
     * delete cached data last access before one week(or more).
     */
    public void removeExpiredHttpData() {
        // With a current time of 1,000,000,000 ms the cutoff is 395,200,000, and only rows whose
        // lastAccessTime is below that are deleted.
        long delta = System.currentTimeMillis() - expiredTime;
        mDb.delete(HTTP_DATA_CACHE_TABLE, "lastAccessTime<?", new String[]{"" + delta});
    }

    public void removeAll() {
        mDb.delete(HTTP_DATA_CACHE_TABLE, null, null);
    }

    /**
     * These pass-throughs let callers group several writes in one transaction; SQLiteDatabase
     * needs each beginTransaction matched by endTransaction, with setTransactionSuccessful called
     * before it to commit.
     */
    public void beginTransaction() {
        mDb.beginTransaction();
    }

    public void endTransaction() {
        mDb.endTransaction();
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    public Boolean inTransaction() {
        return mDb.inTransaction();
    }

    /**
     * Holds one cached row; both fields stay null when getHttpData finds no match.
     */
    public static class HttpData {

        String lastModified;

        String content;

        public String getLastModified() {
            return lastModified;
        }

        public void setLastModified(String lastModified) {
            this.lastModified = lastModified;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
