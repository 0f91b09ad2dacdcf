/*
 * Application subclass that supplies BaseApplication's concrete providers: DoubleClick ads,
 * dialogs, audio and video factories, and Google Analytics. After the base class finishes
 * initializing, it sets up analytics with the app name and config manager.
 */
package com.garlavo.android.collegesports.activity.components;

import com.garlavo.android.R;
import com.garlavo.android.collegesports.provider.DialogProvider;
import com.garlavo.android.collegesports.provider.DoubleClickAdProvider;
import com.garlavo.android.collegesports.provider.GoogleAnalyticsFactoryProvider;
import com.garlavo.android.collegesports.provider.GarlavoAudioFactoryProvider;
import com.garlavo.android.collegesports.provider.GarlavoVideoFactoryProvider;
import com.garlavo.android.framework.activity.BaseApplication;
import com.garlavo.android.framework.config.ConfigManager;
import com.garlavo.android.framework.providers.IAdProvider;
import com.garlavo.android.framework.providers.IAnalyticsFactoryProvider;
import com.garlavo.android.framework.providers.IAudioFactoryProvider;
import com.garlavo.android.framework.providers.IDialogProvider;
import com.garlavo.android.framework.providers.IVideoFactoryProvider;

/**
 * Global data class, creates the application's providers.
 * 
 * @see com.garlavo.android.framework.activity.BaseApplication
 * 
 */
public class GlobalData extends BaseApplication {

    @Override
    protected IAdProvider createAdProvider() {
        return new DoubleClickAdProvider();
    }

    @Override
    protected IDialogProvider createDialogProvider() {
        return new DialogProvider();
    }

    @Override
    protected IAudioFactoryProvider createAudioFactoryProvider() {
        // The audio factory receives the application's package name.
        return new GarlavoAudioFactoryProvider(getPackageName());
    }

    @Override
    protected IVideoFactoryProvider createVideoFactoryProvider() {
        return new GarlavoVideoFactoryProvider();
    }

    @Override
    protected IAnalyticsFactoryProvider createAnalyticsFactoryProvider() {
        return new GoogleAnalyticsFactoryProvider();
    }

    @Override
    protected void onInitialized(ConfigManager configManager, ICustomData customData) {
        // The base initialization runs first. The cast on the next line relies on
        // createAnalyticsFactoryProvider returning a GoogleAnalyticsFactoryProvider, so a
        // different return type there would throw ClassCastException here.
        super.onInitialized(configManager, customData);
        ((GoogleAnalyticsFactoryProvider)getAnalyticsFactoryProvider()).initialize(getString(R.string.APP_NAME), configManager);
    }

}
