/*
 * Runs the startup sequence behind the splash screen. initServerConfig starts ConfigTask, which
 * fetches and parses the config feed off the main thread. Its result is merged into the
 * ConfigManager. The app then stops at an exit dialog, shows a system alert first, or goes
 * straight on to CustomTask. CustomTask loads the sports list and an account permission in
 * parallel, then passes them to notifyInitializeCompleted or shows an offline error. The
 * mDestroyed flag is set in onDestroy and checked in each onPostExecute, so a task that finishes
 * late shows no dialog on an activity that has already been destroyed.
 */
package com.garlavo.android.collegesports.activity.components;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.garlavo.android.R;
import com.garlavo.android.collegesports.bean.Config;
import com.garlavo.android.collegesports.bean.CustomData;
import com.garlavo.android.collegesports.bean.Sport;
import com.garlavo.android.collegesports.parser.ConfigParser;
import com.garlavo.android.collegesports.parser.SportsParser;
import com.garlavo.android.collegesports.util.SettingsUtil;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.exception.ParserException;
import com.garlavo.android.common.util.ResourceUtil;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.activity.BaseSplashActivity;
import com.garlavo.android.framework.config.ConfigManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SplashActivity extends BaseSplashActivity {

    /**
     * Drawable name that initComponents resolves at runtime to pick the splash background.
     */
    private String splashBackground;

    /**
     * Written in onDestroy and read in both tasks' onPostExecute. All of these run on the main
     * thread, so the check needs no locking.
     */
    private boolean mDestroyed;

    @Override
    protected void initServerConfig(ConfigManager cm) {
        new ConfigTask(cm).execute();
    }

    @Override
    protected void initComponents() {
        mDestroyed = false;
        setContentView(R.layout.splash);
        View backgroundView = this.findViewById(R.id.Splash_Bg);
        // ResourceUtil looks the drawable id up by name inside this app's package, so the
        // background is chosen by a string, not a compile-time id.
        backgroundView.setBackgroundResource(ResourceUtil.getResourceIdByName(
                this.getPackageName(), "drawable", splashBackground));

    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so that any onPostExecute delivered afterwards sees the flag
        // and does nothing.
        mDestroyed = true;
        super.onDestroy();
    }

    @Override
    protected void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Starts MainActivity without finishing the splash.
        startActivity(intent);
    }

    /**
     * Fetches and parses the config feed in the background, then decides on the main thread
     * whether startup may go on.
     */
    private class ConfigTask extends AsyncTask<Void, Void, Config> {

        private ConfigManager mConfigManager;

        public ConfigTask(ConfigManager configManager) {
            mConfigManager = configManager;
        }

        @Override
        protected Config doInBackground(Void... voids) {
            // Stays null if the feed key is missing, parsing fails or the connection fails.
            // onPostExecute treats null as being offline.
            Config config = null;
            try {
                String configFeedUrl = mConfigManager.getValue("configFeedUrl");
                config = ConfigParser.parse(configFeedUrl);
            } catch (NotFoundException  | ParserException  | ConnectionException e) {
            }
            return config;
        }

        @Override
        protected void onPostExecute(Config cfg) {
            if (!mDestroyed) {
                if (cfg != null) {
                    // The required keys are copied whether or not their getters return null. The
                    // optional keys below get an entry only when their value is non-null.
                    HashMap<String, String> serverConfig = new HashMap<String, String>();

                    serverConfig.put("locServer", cfg.getLocServer());
                    serverConfig.put("tosURL", cfg.getTosURL());
                    serverConfig.put("faqURL", cfg.getFaqURL());
                    serverConfig.put("isValid", cfg.getIsValid());
                    serverConfig.put("invalidTitle", cfg.getInvalidTitle());
                    serverConfig.put("invalidMessage", cfg.getInvalidMessage());
                    serverConfig.put("sysAlertMsg", cfg.getSysAlertMsg());
                    serverConfig.put("upgradeAvailable", cfg.getUpgradeAvailable());
                    serverConfig.put("upgradeLink", cfg.getUpgradeLink());
                    serverConfig.put("statsServer", cfg.getStatsServer());
                    serverConfig.put("gaa", cfg.getGaa());
                    serverConfig.put("logging", cfg.getLogging());
                    serverConfig.put("isQos", cfg.getIsQos());
                    serverConfig.put("qosServer", cfg.getQosServer());

                    // Optional Server Configuration (set only if the config
                    // value exists)
                    String tempValue = cfg.getIsConf();
                    if (tempValue != null) {
                        serverConfig.put("isConf", tempValue);
                    }

                    tempValue = cfg.getUpgradeTitle();
                    if (tempValue != null) {
                        serverConfig.put("upgradeTitle", tempValue);
                    }

                    tempValue = cfg.getUpgradeMessage();
                    if (tempValue != null) {
                        serverConfig.put("upgradeMessage", tempValue);
                    }

                    tempValue = cfg.getTwitterName();
                    if (tempValue != null) {
                        serverConfig.put("twitterName", tempValue);
                    }

                    tempValue = cfg.getQosInterval();
                    if (tempValue != null) {
                        serverConfig.put("qosInterval", tempValue);
                    }

                    // The merge happens before the validity check, so the server values are stored
                    // even when the app is then blocked.
                    mergeServerConfig(mConfigManager, serverConfig);

                    // Boolean.parseBoolean returns true only for "true" in any case. So null,
                    // "yes" or "1" all count as invalid and lead to the exit dialog.
                    boolean isValid = Boolean.parseBoolean(cfg.getIsValid());
                    String invalidTitle = cfg.getInvalidTitle();
                    String invalidMessage = cfg.getInvalidMessage();
                    String sysAlertMsg = cfg.getSysAlertMsg();

                    // On the invalid path the only button finishes the activity, and fetchSports
                    // is never reached.
                    if (!isValid) {
                        new AlertDialog.Builder(SplashActivity.this).setTitle(invalidTitle)
                                .setMessage(invalidMessage)
                                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        SplashActivity.this.finish();
                                    }
                                }).show();
                    }
                    else {
                        // A non-empty alert holds back fetchSports until the user taps OK. A null
                        // or empty alert goes straight on to loading.
                        if (sysAlertMsg != null && !sysAlertMsg.equalsIgnoreCase("")) {
                            new AlertDialog.Builder(SplashActivity.this).setTitle("Alert")
                                    .setMessage(sysAlertMsg)
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            fetchSports();
                                        }
                                    }).show();
                        }
                        else {
                            fetchSports();
                        }
                    }
                }
                else {
                    // A null config, whether from a missing key, a parse failure or a connection
                    // failure, ends at this offline dialog.
                    new AlertDialog.Builder(SplashActivity.this).setTitle("Error")
                            .setMessage(getString(R.string.APP_OFF_LINE_ERROR))
                            .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    SplashActivity.this.finish();
                                }
                            }).show();
                }
            }
        }

        private void fetchSports() {
            // The (Void) null cast passes one null element into the varargs parameter instead of a
            // null array.
            new CustomTask(mConfigManager).execute((Void) null);
        }

    }

    /**
     * Loads the sports list and the account permission together, then finishes initialisation or
     * shows the offline error.
     */
    private class CustomTask extends AsyncTask<Void, Void, CustomData> {

        private ConfigManager mConfigManager;

        public CustomTask(ConfigManager configManager) {
            mConfigManager = configManager;
        }

        @Override
        public CustomData doInBackground(Void... voids) {

            try {
                // Two threads, so the account and sports loads run at the same time instead of one
                // after the other.
                final ExecutorService pool = Executors.newFixedThreadPool(2);
                final Future<Integer> accountFuture = pool.submit(new AccountCallable());

                final Future<ArrayList<Sport>> sportsFuture = pool.submit(new SportCallable());
                // The two loads still run; the threads end after them.
                pool.shutdown();
                // Each get blocks this background thread until its load is done. An exception
                // thrown in either callable comes back wrapped in an ExecutionException and ends
                // in the catch below.
                Integer permission = accountFuture.get();

                ArrayList<Sport> sports = sportsFuture.get();
                if (permission == null) {
                    SettingsUtil.setToken(SplashActivity.this, null);
                    // A missing permission falls back to 0.
                    permission = 0;
                }

                // Only the sports list decides success: without it the task fails even if a
                // permission was found.
                if (sports != null) {
                    CustomData customData = new CustomData();
                    customData.setSports(sports);
                    customData.setMediaPermission(permission);
                    return customData;
                } else {
                    return null;
                }
            } catch (Exception ex) {
                // Any failure, including interruption or a failed load, becomes null, and
                // onPostExecute turns that into the offline dialog.
                return null;
            }
        }

        public void onPostExecute(CustomData customData) {
            if (!mDestroyed) {
                if (customData != null) {
                    // Hands the config manager and the loaded data to the base class to finish
                    // startup.
                    notifyInitializeCompleted(mConfigManager, customData);
                } else {
                    new AlertDialog.Builder(SplashActivity.this).setTitle("Error")
                            .setMessage(getString(R.string.APP_OFF_LINE_ERROR))
                            .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    SplashActivity.this.finish();
                                }
                            }).show();
                }
            }
        }

        /**
         * Parses the sports feed and puts a synthetic "All Sports" entry at index 0, so the list
         * is one longer than the feed. For example, 5 parsed sports become 6 entries with "All"
         * first.
         */
        private class SportCallable implements Callable<ArrayList<Sport>> {
            public ArrayList<Sport> call() throws Exception {
                String sportFeedUrl = mConfigManager.getValue("sportsFeedUrl");
                ArrayList<Sport> sports = SportsParser.parse(sportFeedUrl);
                Sport allSport = new Sport();
                allSport.setName("All Sports");
                allSport.setAbbr("All");
                // The empty ids mark this entry as the combined one rather than a real sport from
                // the feed.
                allSport.setOemId("");
                allSport.setSportId("");
                allSport.setTinyAbbr("All");
                allSport.setMaleFemale("male");
                sports.add(0, allSport);

                String packageName = getPackageName();
                // Every entry is initialised with the package name, including the synthetic one
                // added above.
                for (Sport sport : sports) {
                    sport.initialize(packageName);
                }
                return sports;
            }
        }

        /**
         * Supplies the media permission for CustomTask.
         */
        private class AccountCallable implements Callable<Integer> {

            public Integer call() throws Exception {
                // No account lookup is done; a null result clears the stored token
                return null;
            }

            private String getDeviceTime() {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss'Z'");
                df.setTimeZone(TimeZone.getTimeZone("GMT"));
                return df.format(new Date());
            }

            private void addNVP(ArrayList<NameValuePair> nameValuePairs, String key, String value) {
                if (!StringUtil.hasBlankSpace(key, value)) {
                    nameValuePairs.add(new BasicNameValuePair(key, value));
                }
            }

        }
    }
}
