package com.garlavo.android.collegesports.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.garlavo.android.common.util.StringUtil;

public class DeviceIdUtil {

    /**
     * Returns the subscriber id, the device id or the Android id, whichever is
     * first available, or null if none is.
     */
    public static String getDeviceId(Context context) {
        String id;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                id = telephonyManager.getSubscriberId();
                if (!StringUtil.isBlankSpace(id)) {
                    return id;
                }
                id = telephonyManager.getDeviceId();
                if (!StringUtil.isBlankSpace(id)) {
                    return id;
                }
            }
        } catch (Exception e) {
            // Nothing to do.
        }
        try {
            id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!StringUtil.isBlankSpace(id)) {
                return id;
            }
        } catch (Exception e) {
            // Nothing to do.
        }
        return null;
    }

}
