package com.garlavo.android.framework.providers;

import com.garlavo.android.framework.activity.BaseActivity;
import com.garlavo.android.framework.config.ConfigManager;

public interface IDialogProvider
{
    /**
     * Shows the upgrade prompt over the activity, with its texts taken from the configuration.
     */
    public void showUpgradeDialog(BaseActivity baseActivity, ConfigManager configManager);
}
