/*
 * Loads an ad image off the main thread. loadAdvertisement starts an AdTask for a non-blank URL,
 * and doInBackground parses the ad with DoubleClickAdParser and downloads its image. onPostExecute
 * then shows that bitmap in the given view. The view is changed only when a bitmap arrives.
 */
package com.garlavo.android.collegesports.provider;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.garlavo.android.collegesports.parser.DoubleClickAdParser;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.exception.ParserException;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.bean.Ad;
import com.garlavo.android.framework.image.ImageFetch;
import com.garlavo.android.framework.providers.IAdProvider;

public class DoubleClickAdProvider implements IAdProvider {

    @Override
    public void loadAdvertisement(String url, View view) {
        if (!StringUtil.isBlankSpace(url)) {
            // A new task is created per call because an AsyncTask instance can be executed only
            // once.
            AdTask adTask = new AdTask(url, view);
            adTask.execute();
        }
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
            Ad ad = null;
            try {
                DoubleClickAdParser adParser = new DoubleClickAdParser();
                ad = adParser.parse(mUrl);
                if (ad != null) {
                    String imgUrl = ad.getImageUrl();
                    if (imgUrl != null) {
                        // A thrown image download discards the whole ad. A null bitmap keeps the
                        // ad without an image, which onPostExecute then skips.
                        try {
                            Bitmap bitmap = ImageFetch.getImageFromUrl(imgUrl);
                            if (bitmap != null) {
                                ad.setImage(bitmap);
                            }
                        } catch (Exception e) {
                            // ignore.
                            ad = null;
                        }
                    }
                }
            } catch (ConnectionException e) {
                // ignore.
            } catch (ParserException e) {
                // ignore.
            } catch (NotFoundException e) {
                // ignore.
            }
            // Null here covers the connection, parse and not-found failures as well as a missing
            // ad.
            return ad;
        }

        @Override
        protected void onPostExecute(Ad ad) {
            if (ad != null) {
                Bitmap bitmap = ad.getImage();
                if (bitmap != null) {
                    // An ImageView gets the bitmap as its content, and any other view gets it as a
                    // background drawable.
                    if (mView instanceof ImageView) {
                        ((ImageView) mView).setImageBitmap(bitmap);
                    } else {
                        mView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }
                    // Visibility is set only after a bitmap is applied, so a view hidden
                    // beforehand stays hidden when no image arrives.
                    mView.setVisibility(View.VISIBLE);
                }
            }
        }

    }
}
