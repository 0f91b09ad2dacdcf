/*
 * Requests an ad with a fixed set of query parameters, downloads the ad image, fires its tracking
 * pixels and shows the image in a view. initParameters fills the fields by reflection, matching
 * each declared field name against a ConfigManager key. It should run before loadAdvertisement so
 * that the site and partner IDs are set when a request is built. The constructor reads the device
 * ID once, and without it no request is made.
 */
package com.garlavo.android.collegesports.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.garlavo.android.collegesports.parser.MarvelAdParser;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.exception.ParserException;
import com.garlavo.android.common.util.ReflectUtil;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.bean.Ad;
import com.garlavo.android.framework.config.ConfigManager;
import com.garlavo.android.framework.image.ImageFetch;
import com.garlavo.android.framework.providers.IAdProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MarvelAdProvider implements IAdProvider {
    /**
     * Field names double as config keys for initParameters, so renaming a field changes which
     * config value sets it.
     */
    private String adSiteId;
    private String adPartnerId;
    /**
     * These string defaults hold unless the config supplies a value under the same key as the
     * field name.
     */
    private String adTimeout = "10000";
    private String adVersion = "1.5";
    private String adLanguage = "jsp";
    private String adFormat = "wap";
    private String adTargetParamsPrefix = "HTTP_USER_AGENT=>";
    /**
     * Has no default, unlike the fields above, and is prefixed to USER_AGENT for the phone_headers
     * value.
     */
    private String adPhoneHeadersPrefix;

    private static final String USER_AGENT = "Mozilla/5.0 (Linux; U; Android 1.0; en-us; generic) AppleWebKit/525.10+ (KHTML, like Gecko) Version/3.0.4 Mobile Safari/523.12.2";

    private String mUid;

    public MarvelAdProvider(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId can return null when no device ID is available, and loadAdvertisement then
        // does nothing.
        mUid = telephonyManager.getDeviceId();
    }

    public void initParameters(ConfigManager configManager) {
        HashMap<String, String> configParam = configManager.getParams();
        // Declared fields include USER_AGENT and mUid, so they are looked up as keys too. Any
        // failure on one field is ignored and the loop moves on to the next.
        Field[] fields = getClass().getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                String name = field.getName();
                // Only a non-null config value overwrites the field, so a default survives a
                // missing key.
                String value = configManager.getValue(name, configParam);
                if (value != null) {
                    ReflectUtil.setField(this, field, value);
                }
            } catch (Exception e) {
                // ignored.
            }
        }
    }

    @Override
    public void loadAdvertisement(String url, View view) {
        // Both a blank URL and a missing device ID skip the request silently.
        if (!StringUtil.isBlankSpace(url) && (mUid != null)) {
            AdTask adTask = new AdTask(url, view);
            adTask.execute();
        }
    }

    private NameValuePair createNVP(String name, String value) {
        return new BasicNameValuePair(name, value);
    }

    private class AdTask extends AsyncTask<Void, Void, Ad> {

        private String mUrl;
        private View mView;

        private AdTask(String url, View view) {
            mUrl = url;
            mView = view;
        }

        @Override
        protected Ad doInBackground(Void... params) {
            // Eight pairs are built from the provider's current fields. For example, device ID 123
            // makes target_params "HTTP_USER_AGENT=>123".
            List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
            nvpList.add(createNVP("site_id", adSiteId));
            nvpList.add(createNVP("partner_id", adPartnerId));
            nvpList.add(createNVP("timeout", adTimeout));
            nvpList.add(createNVP("version", adVersion));
            nvpList.add(createNVP("language", adLanguage));
            nvpList.add(createNVP("format", adFormat));
            nvpList.add(createNVP("target_params", adTargetParamsPrefix + mUid));
            nvpList.add(createNVP("phone_headers", adPhoneHeadersPrefix + USER_AGENT));

            MarvelAdParser adParser = new MarvelAdParser();
            // The pairs are injected before parse runs so that the parser holds them for the
            // request.
            adParser.injectNameValuePairs(nvpList);

            Ad ad = null;
            try {
                // Any of the three checked failures leaves ad null, which skips both the image and
                // the tracking steps.
                ad = adParser.parse(mUrl);
            } catch (ConnectionException e) {
                // ignore.
            } catch (ParserException e) {
                // ignore.
            } catch (NotFoundException e) {
                // ignore.
            }
            if (ad != null) {
                String imgUrl = ad.getImageUrl();
                if (imgUrl != null) {
                    // A thrown download returns null at once, so no tracking pixels fire for that
                    // ad. A null bitmap keeps the ad and still fires them.
                    try {
                        Bitmap bitmap = ImageFetch.getImageFromUrl(imgUrl);
                        if (bitmap != null) {
                            ad.setImage(bitmap);
                        }
                    } catch (Exception e) {
                        // ignore.
                        return null;
                    }
                }
                ArrayList<String> trackingPixelUrls = ad.getTrackingPixelUrls();
                // Each pixel URL is fetched once and its result is discarded. A null or failing
                // entry is skipped without stopping the rest.
                if (trackingPixelUrls != null) {
                    int count = trackingPixelUrls.size();
                    for (int i = 0; i < count; i++) {
                        String trackUrl = trackingPixelUrls.get(i);
                        if (trackUrl != null) {
                            try {
                                // fetching the pixel is what counts the impression
                                ImageFetch.getImageFromUrl(trackUrl);
                            } catch (Exception e) {
                                // ignore.
                            }
                        }
                    }
                }
            }
            // The ad can come back without an image, and onPostExecute then leaves the view
            // untouched.
            return ad;
        }

        @Override
        protected void onPostExecute(Ad ad) {
            if (ad != null) {
                Bitmap bitmap = ad.getImage();
                if (bitmap != null) {
                    // An ImageView receives the bitmap as content, and other views receive it as a
                    // background. The view is made visible only after that.
                    if (mView instanceof ImageView) {
                        ((ImageView) mView).setImageBitmap(bitmap);
                    } else {
                        mView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }
                    mView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
