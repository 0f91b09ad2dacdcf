package com.garlavo.android.framework.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.os.Bundle;

import com.garlavo.android.CONSTANT;
import com.garlavo.android.R;
import com.garlavo.android.common.database.DBUtil;
import com.garlavo.android.common.extra.Extras;
import com.garlavo.android.common.util.DateUtil;
import com.garlavo.android.common.util.Log;
import com.garlavo.android.common.util.ParseUtil;
import com.garlavo.android.framework.config.ConfigManager;
import com.garlavo.android.framework.providers.IAdProvider;
import com.garlavo.android.framework.providers.IAnalyticsFactoryProvider;
import com.garlavo.android.framework.providers.IAudioFactoryProvider;
import com.garlavo.android.framework.providers.IDialogProvider;
import com.garlavo.android.framework.providers.IVideoFactoryProvider;

import java.io.Serializable;

/**
 * An abstract class stands for base implementation of the application.
 * All the providers are created by factory methods which remain to be implemented by subclasses.
 * </p>
 * To use the framework, this class MUST be inherited, and the subclasses must be registered in the
 * "AndroidManifest.xml".
 * 
 * @see android.app.Application
 */
public abstract class BaseApplication extends Application {

    private ConfigManager mConfigManager;
    
    private ICustomData mCustomData;
    
    private IAdProvider mAdProvider;
    
    private IDialogProvider mDialogProvider;

    private IAudioFactoryProvider mAudioFactoryProvider;
    
    private IVideoFactoryProvider mVideoFactoryProvider;
    
    private IAnalyticsFactoryProvider mAnalyticsFactoryProvider;
    
    private boolean mInitialized;

    /**
     * Set up all the providers created by the subclass.
     */
    public void onCreate() {
        // Cleared before the providers are built, so hasInitialized() reports false until
        // initialize(...) runs. Creating the application never marks it initialized by itself.
        mInitialized = false;
        super.onCreate();
        // The five factories run once per process, in this order, and their results are never
        // replaced. Every getter therefore returns the same instance, or null for the process if
        // its factory returned null.
        mAdProvider = createAdProvider();
        mDialogProvider = createDialogProvider();
        mAudioFactoryProvider = createAudioFactoryProvider();
        mVideoFactoryProvider = createVideoFactoryProvider();
        mAnalyticsFactoryProvider = createAnalyticsFactoryProvider();

        // Runs after the factories, so a factory method must not rely on Extras or the HTTP data
        // cache being set up.
        Extras.initialize(getPackageName());
        DBUtil.initHttpDataCache(this);
    }

    /** {@inheritDoc} */
    public void onTerminate() {
        super.onTerminate();
        // Clears only the flag; the config, custom data and providers stay referenced.
        mInitialized = false;
    }
    
    /**
     * Must be Serializable because backup(Bundle) stores it in a Bundle next to the ConfigManager.
     */
    public static interface ICustomData extends Serializable {}

    /**
     * Do necessary initialization after {@link com.garlavo.android.framework.activity.BaseApplication#initialize(ConfigManager, ICustomData)} method called.
     * 
     * @param configManager A parsed config manager.
     * @param customData A parsed custom data.
     * 
     * @see com.garlavo.android.common.util.Log
     * @see com.garlavo.android.common.util.DateUtil
     */
    protected void onInitialized(ConfigManager configManager, ICustomData customData) {
        // Overrides should call super so that logging and the date time zone follow the loaded
        // config. Log takes its name from the APP_NAME string resource.
        Log.initialize(getString(R.string.APP_NAME), ParseUtil.parseBoolean(configManager.getValue("logging")));
        DateUtil.initialize(configManager.getValue("timezone"));
    }

    /**
     * Initializes this Application with the given ConfigManager and Custom Data.
     * 
     * @param configManager A parsed config manager.
     * @param customData A parsed custom data, may be null.
     *
     * @see com.garlavo.android.framework.config.ConfigManager
     * @see com.garlavo.android.framework.activity.BaseApplication#onInitialized(ConfigManager, ICustomData)
     */
    final void initialize(ConfigManager configManager, ICustomData customData) {
        // Set before onInitialized runs, so an override that calls hasInitialized() already sees
        // true.
        mInitialized = true;

        mConfigManager = configManager;
        mCustomData = customData;
        
        onInitialized(configManager, customData);
    }
    
    /**
     * Initializes this application again with backup data. This method is useful when the Application can not be
     * initialized properly imported by {@link android.app.Service Service} which may be killed while the Application
     * keeps to run
     * 
     * @param savedInstanceState Which must have back up by {@link BaseApplication#backup(Bundle)}
     */
    final void initialize(Bundle savedInstanceState) {
        // A null bundle, or one without a saved ConfigManager, leaves the application as it was.
        // Saved custom data alone is not enough, while missing custom data still initializes with
        // null.
        if (savedInstanceState != null) {
            ConfigManager configManager = (ConfigManager) savedInstanceState.getSerializable(Extras.key(CONSTANT.K.BACKUP.CONFIG_MANAGER));
            ICustomData customData = (ICustomData) savedInstanceState.getSerializable(Extras.key(CONSTANT.K.BACKUP.CUSTOM_DATA));
            if (configManager != null) {
                initialize(configManager, customData);
            }
        }
    }
    
    /**
     * This method backups all data in {@link BaseApplication#initialize(ConfigManager, ICustomData)} method call.
     * This method is useful when the Application can not be initialized properly imported by {@link android.app.Service
     * Service} which may be killed while the Application keeps to run
     * 
     * @param outState Will be passed into {@link BaseApplication#initialize(Bundle)} later
     */
    final void backup(Bundle outState) {
        // The config manager is written even when null, but custom data is written only when set.
        // This matches initialize(Bundle), which skips a null config and accepts null custom data.
        outState.putSerializable(Extras.key(CONSTANT.K.BACKUP.CONFIG_MANAGER), mConfigManager);

        if (mCustomData != null) {
            outState.putSerializable(Extras.key(CONSTANT.K.BACKUP.CUSTOM_DATA), mCustomData);
        }
    }

    /**
     * Returns an {@link com.garlavo.android.framework.providers.IAdProvider IAdProvider}.
     */
    public final IAdProvider getAdProvider() {
        return mAdProvider;
    }
    
    /**
     * Returns an {@link IDialogProvider} which is useful to show simple error message, also
     * a progress dialog for loading.
     */
    public final IDialogProvider getDialogProvider() {
        return mDialogProvider;
    }

    /**
     * Returns an {@link IAudioFactoryProvider}. For now, if you want to use the audio system you have to implement this
     * factory as well.
     */
    public final IAudioFactoryProvider getAudioFactoryProvider() {
        return mAudioFactoryProvider;
    }
    
    /**
     * Returns an {@link IVideoFactoryProvider}. For now, if you want to use the video system you have to implement this
     * factory as well.
     */
    public final IVideoFactoryProvider getVideoFactoryProvider() {
        return mVideoFactoryProvider;
    }

    public final IAnalyticsFactoryProvider getAnalyticsFactoryProvider() {
        return mAnalyticsFactoryProvider;
    }

    /**
     * Returns an {@link com.garlavo.android.framework.config.ConfigManager ConfigManager}.
     * <br />If the ConfigManager is null, the application has not been initialized yet. Most of methods relies on the
     * ConfigManager, use with caution.
     * 
     * @see com.garlavo.android.framework.config.ConfigManager
     * @see com.garlavo.android.framework.activity.BaseApplication#initialize(ConfigManager, ICustomData) 
     */
    public final ConfigManager getConfigManager() {
        return mConfigManager;
    }
    
    /**
     * Returns an {@link com.garlavo.android.framework.activity.BaseApplication.ICustomData}.
     * <br />This will be <code>null</code> as long as there is no custom data passed into method
     * {@link BaseApplication#initialize(ConfigManager, ICustomData)}.
     * 
     * @see com.garlavo.android.framework.activity.BaseApplication.ICustomData
     */
    public final ICustomData getCustomData() {
        return mCustomData;
    }
    
    /**
     * Check if the application has initialized. If the application hasn't initialized,
     * it may be not work properly.
     */
    public final boolean hasInitialized() {
        return mInitialized;
    }
    
    /**
     * These helpers cast the owner's Application, so they throw ClassCastException unless the
     * manifest registers a BaseApplication subclass.
     */
    public static IAdProvider getAdProvider(Service service) {
        return ((BaseApplication) service.getApplication()).getAdProvider();
    }
    
    public static IDialogProvider getDialogProvider(Service service) {
        return ((BaseApplication) service.getApplication()).getDialogProvider();
    }
    
    public static IAudioFactoryProvider getAudioFactoryProvider(Service service) {
        return ((BaseApplication) service.getApplication()).getAudioFactoryProvider();
    }
    
    public static IVideoFactoryProvider getVideoFactoryProvider(Service service) {
        return ((BaseApplication) service.getApplication()).getVideoFactoryProvider();
    }
    
    public static IAnalyticsFactoryProvider getAnalyticsFactoryProvider(Service service) {
        return ((BaseApplication) service.getApplication()).getAnalyticsFactoryProvider();
    }
    
    public static ConfigManager getConfigManager(Service service) {
        return ((BaseApplication) service.getApplication()).getConfigManager();
    }
    
    public static ICustomData getCustomData(Service service) {
        return ((BaseApplication) service.getApplication()).getCustomData();
    }
    
    public static boolean hasInitialized(Service service) {
        return ((BaseApplication) service.getApplication()).hasInitialized();
    }
    
    public static IAdProvider getAdProvider(Activity activity) {
        return ((BaseApplication) activity.getApplication()).getAdProvider();
    }
    
    public static IDialogProvider getDialogProvider(Activity activity) {
        return ((BaseApplication) activity.getApplication()).getDialogProvider();
    }
    
    public static IAudioFactoryProvider getAudioFactoryProvider(Activity activity) {
        return ((BaseApplication) activity.getApplication()).getAudioFactoryProvider();
    }
    
    public static IVideoFactoryProvider getVideoFactoryProvider(Activity activity) {
        return ((BaseApplication) activity.getApplication()).getVideoFactoryProvider();
    }
    
    public static IAnalyticsFactoryProvider getAnalyticsFactoryProvider(Activity activity) {
        return ((BaseApplication) activity.getApplication()).getAnalyticsFactoryProvider();
    }
    
    public static ConfigManager getConfigManager(Activity activity) {
        return ((BaseApplication) activity.getApplication()).getConfigManager();
    }
    
    public static ICustomData getCustomData(Activity activity) {
        return ((BaseApplication) activity.getApplication()).getCustomData();
    }
    
    public static boolean hasInitialized(Activity activity) {
        return ((BaseApplication) activity.getApplication()).hasInitialized();
    }
    
    protected abstract IAdProvider createAdProvider();
    
    protected abstract IDialogProvider createDialogProvider();
    
    protected abstract IAudioFactoryProvider createAudioFactoryProvider();
    
    protected abstract IVideoFactoryProvider createVideoFactoryProvider();
    
    protected abstract IAnalyticsFactoryProvider createAnalyticsFactoryProvider();
}
