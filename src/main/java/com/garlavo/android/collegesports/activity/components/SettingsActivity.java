/*
 * Sets up the settings screen. After the settings layout is set, initSettings looks up each button
 * and text view. It gives the terms and FAQ buttons handlers that open their links, and the e-mail
 * button a handler that starts an e-mail chooser. It then fills in the device id and the installed
 * version name. Each view is wired only if the layout contains it, so a layout that leaves one out
 * still loads.
 */
package com.garlavo.android.collegesports.activity.components;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlavo.android.R;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.activity.BaseActivity;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Settings screen: terms of service, FAQ, support e-mail, device id and app version.
 */

public class SettingsActivity extends BaseActivity {

	/**
	 * The click handlers read these targets at the moment of the click, not when the handlers are
	 * attached.
	 */
	private String settingTosURL, settingFaqURL, emailURL, emailSubject;

	private Button mAccountButton;

	@Override
	public void onCreate() {
		// The layout must be set before initSettings runs, because findViewById searches only the
		// content view set here.
		setContentView(R.layout.settings);

		initSettings();
	}

	@Override
	protected void onResume() {

		super.onResume();
		resetAccountButton();

	}

	private void initSettings() {

		Button tosButton = findViewById(R.id.Settings_TOSButton);
		Button faqButton = findViewById(R.id.Settings_FAQButton);
		Button emailButton = findViewById(R.id.Settings_EmailButton);
		TextView appVersionText = findViewById(R.id.Settings_Version);
		TextView deviceIdText = findViewById(R.id.Settings_DeviceId);

		// The null checks on each view let one activity serve layouts that show only some of these
		// controls.
		if (tosButton != null) {

			tosButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					openLink(settingTosURL);
				}
			});

		}

		if (faqButton != null) {

			faqButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					openLink(settingFaqURL);
				}
			});

		}

		if (emailButton != null) {
			emailButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The recipient array holds the one support address and no body is passed. The
					// chooser title comes from a string resource.
					sendEmail(new String[] { emailURL }, emailSubject, null,
							getString(R.string.EMAIL_CHOOSER_TEXT));
				}
			});

		}

		if (deviceIdText != null) {

			// The device id is read from the telephony service as soon as the view exists, not on
			// demand.
			TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			deviceIdText.setText(tManager.getDeviceId());

		}

		if (appVersionText != null) {
			// Get the version number of this application

			try {

				PackageManager packageManager = getPackageManager();
				// Flag 0 asks for no extra package details, since only versionName is shown.
				PackageInfo packageInfo = packageManager.getPackageInfo(
						getPackageName(), 0);
				appVersionText.setText(packageInfo.versionName);

			} catch (PackageManager.NameNotFoundException e) {
			}
		}

	}

	private void resetAccountButton() {
	}

	@SuppressWarnings("unused")
	private void addNVP(ArrayList<NameValuePair> nameValuePairs, String key,
			String value) {
		if (!StringUtil.hasBlankSpace(key, value)) {
			nameValuePairs.add(new BasicNameValuePair(key, value));
		}
	}

}
