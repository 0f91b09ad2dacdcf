package com.garlavo.android.framework.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garlavo.android.common.connection.HttpDataService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads images. Nothing is cached: every call requests the URL again.
 */
public class ImageFetch {

    /**
     * GETs the URL and decodes the body. The whole body is read before decoding, so the request
     * completes even when the data is no image.
     *
     * @return the bitmap, or null when the body cannot be decoded
     * @throws IOException
     *             when the request fails or the server answers with an error status
     */
    public static Bitmap getImageFromUrl(String url) throws IOException {
        byte[] data = download(url);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * GETs the URL and reads the whole body.
     *
     * @throws IOException
     *             when the request fails or the server answers with an error status
     */
    static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(HttpDataService.CONNECTION_TIMEOUT);
        connection.setReadTimeout(HttpDataService.SOCKET_TIMEOUT);
        connection.setRequestProperty(HttpDataService.USER_AGENT, HttpDataService.ANDROID_USER_AGENT);
        try {
            InputStream is = connection.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = is.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                return bytes.toByteArray();
            } finally {
                is.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
