package com.garlavo.android.framework.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.garlavo.android.common.util.BitmapUtil;

/**
 * Downloads one image off the UI thread and hands it to the listener on the UI thread. A failed
 * download is not reported.
 */
public class ImageFetchTask extends AsyncTask<Void, Void, Bitmap> {

    private String mUrl;

    private SimpleFetchListener mListener;

    public ImageFetchTask(String url) {
        mUrl = url;
    }

    /**
     * Sets the listener that receives the image. Set it before execute().
     */
    public void setListener(SimpleFetchListener listener) {
        mListener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            return ImageFetch.getImageFromUrl(mUrl);
        } catch (Exception e) {
            // A failed download gives no image.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && mListener != null) {
            mListener.success(bitmap);
        }
    }

    /**
     * Shows the image in a view: an ImageView gets it as its content, any other view as its
     * background.
     */
    public static class SimpleFetchListener {

        private View mView;

        public SimpleFetchListener(View view) {
            mView = view;
        }

        /**
         * Called on the UI thread with the downloaded image.
         */
        public void success(Bitmap bitmap) {
            BitmapUtil.setBitmap(mView, bitmap);
        }
    }
}
