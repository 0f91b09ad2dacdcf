package com.garlavo.android.framework.activity;

import android.app.Activity;
import android.os.Bundle;

import com.garlavo.android.common.util.DOMUtil;
import com.garlavo.android.common.util.ReflectUtil;
import com.garlavo.android.framework.config.ConfigManager;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Base of the launcher activity. It loads the local config shipped with the application (the asset
 * {@link #LOCAL_CONFIG}), fills the subclass's fields from its global parameters by field name, then
 * calls {@link #initComponents()} and {@link #initServerConfig(ConfigManager)}. The subclass reports the
 * end of its start-up with {@link #notifyInitializeCompleted(ConfigManager, BaseApplication.ICustomData)}.
 * <p>
 * It is a plain Activity: a {@link BaseActivity} finishes itself while the application is not initialized.
 */
public abstract class BaseSplashActivity extends Activity {

    /** The local config, an asset of the application. */
    public static final String LOCAL_CONFIG = "config.xml";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConfigManager configManager = loadLocalConfig();
        fillValues(configManager);
        initComponents();
        initServerConfig(configManager);
    }

    private ConfigManager loadLocalConfig() {
        try {
            return new ConfigManager(DOMUtil.parse(getAssets().open(LOCAL_CONFIG)));
        } catch (Exception e) {
            throw new IllegalStateException("The local config " + LOCAL_CONFIG + " cannot be read", e);
        }
    }

    /**
     * Fills the fields that subclasses declare from the global parameters of the same name, as
     * {@link BaseActivity} does for pages.
     */
    private void fillValues(ConfigManager configManager) {
        Map<String, String> params = configManager.getParams();
        for (Class<?> cls = getClass(); cls != BaseSplashActivity.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                try {
                    field.setAccessible(true);
                    String value = configManager.getValue(field.getName(), params);
                    if (value != null) {
                        ReflectUtil.setField(this, field, value);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Puts every server value into the global parameters, null values included, so that later reads
     * see them.
     */
    protected void mergeServerConfig(ConfigManager configManager, Map<String, String> serverConfig) {
        for (Map.Entry<String, String> entry : serverConfig.entrySet()) {
            configManager.putParam(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Initializes the application with the loaded config and custom data, opens the main activity
     * and closes the splash.
     */
    protected void notifyInitializeCompleted(ConfigManager configManager, BaseApplication.ICustomData customData) {
        ((BaseApplication) getApplication()).initialize(configManager, customData);
        openMainActivity();
        finish();
    }

    /** Sets up the splash's views; the subclass's configured fields are filled by then. */
    protected abstract void initComponents();

    /** Loads the server config into the given ConfigManager, then continues the start-up. */
    protected abstract void initServerConfig(ConfigManager configManager);

    /** Starts the main activity once the application is initialized. */
    protected abstract void openMainActivity();
}
