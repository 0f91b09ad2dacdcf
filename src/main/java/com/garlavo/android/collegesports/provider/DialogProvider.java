/*
 * Builds and shows a two-button upgrade dialog. Its title, message and link come from
 * ConfigManager values, and its button labels come from string resources.
 */
package com.garlavo.android.collegesports.provider;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garlavo.android.R;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.activity.BaseActivity;
import com.garlavo.android.framework.config.ConfigManager;
import com.garlavo.android.framework.providers.IDialogProvider;

public class DialogProvider implements IDialogProvider {

    @Override
    public void showUpgradeDialog(final BaseActivity baseActivity, final ConfigManager configManager) {
        AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
        builder.setTitle(configManager.getValue("upgradeTitle", true));
        builder.setMessage(configManager.getValue("upgradeMessage", true));
        builder.setPositiveButton(baseActivity.getString(R.string.UPGRADE_POSITIVE_TEXT),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The link is read when the button is clicked, not when the dialog is
                        // built. A blank value makes the button only close the dialog.
                        String upgradeLink = configManager.getValue("upgradeLink", true);
                        if (!StringUtil.isBlankSpace(upgradeLink)) {
                            baseActivity.openLink(upgradeLink);
                        }
                    }
                });
        // The listener is empty because AlertDialog dismisses itself on any button, so declining
        // just closes the dialog.
        builder.setNegativeButton(baseActivity.getString(R.string.UPGRADE_NEGATIVE_TEXT),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }
}
