/*
 * Fetches text from a URL over HTTP or HTTPS and keeps a Last-Modified based cache of the results.
 * getRemoteData first strips an optional bracketed charset prefix with extractCharset. It then
 * reads the cached Last-Modified value and body for that URL from the shared DBUtil.httpDataCache
 * and sends a GET, or a form-encoded POST when parameters are given, with If-Modified-Since; on a
 * 304 it returns the cached body. A response interceptor wraps gzip-encoded entities in
 * GzipDecompressingEntity so the body is read decompressed, and hasBOM lets a leading UTF-8
 * byte-order mark be stripped. Fresh bodies that carry a Last-Modified header are written back
 * when the URL passes the configured black- or white-list rule, and a new client is built for each
 * call and shut down before it returns or throws its own exceptions.
 */
package com.garlavo.android.common.connection;

import com.garlavo.android.CONSTANT;
import com.garlavo.android.common.database.DBUtil;
import com.garlavo.android.common.database.HttpDataCache;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * This class is used for helping to get data from remote server, Callers could
 * get the data by passing a URL.
 */
public class HttpDataService {

    /**
     * Milliseconds, as HttpConnectionParams expects: 60000 gives one minute to connect and one
     * minute of silence allowed on socket reads.
     */
    public static final int             CONNECTION_TIMEOUT         = 60000;
    public static final int             SOCKET_TIMEOUT             = 60000;

    public static final String          IF_MODIFIED_SINCE          = "If-Modified-Since";
    public static final String          USER_AGENT                 = "User-Agent";
    public static final String          ANDROID_USER_AGENT         = "Mozilla/5.0 (Linux; U; Android 1.0; en-us; generic) AppleWebKit/525.10+ (KHTML, like Gecko) Version/3.0.4 Mobile Safari/523.12.2";

    
    private static final String        LOG_TAG                    = "HttpUtil";

    /**
     * Get content from url
     * 
     * @param url :
     *            A String holds the url of the resource
     * @return The content of the resource
     * @throws NotFoundException
     * @throws ConnectionException
     */
    public static String getRemoteData(String url) throws ConnectionException, NotFoundException {
        // A null parameter list makes the two-argument overload send a GET instead of a POST.
        return getRemoteData(url, null);
    }

    /**
     * Get content from url by sending POST method with parameters
     * 
     * @param originalUrl :
     *            A String holds the url of the resource
     * @param nameValuePairs :
     *            parameters transfer to server with the request
     * @return The content of the resource
     * @throws ConnectionException
     * @throws NotFoundException
     */
    public static String getRemoteData(String originalUrl, List<NameValuePair> nameValuePairs) throws ConnectionException, NotFoundException {

        
        String[] urlAndCharset = extractCharset(originalUrl);
        String url = urlAndCharset[0];
        String defaultCharset = urlAndCharset[1];
        
        Log.url(url);

        // These stay null when the shared cache is absent, which means no If-Modified-Since header
        // is sent and a 304 would return null.
        HttpDataCache.HttpData httpData = null;
        HttpDataCache httpDataCache = null;
        String lastModified = null;
        String content = null;
        
        // If someone sets the shared cache to null while running, the local copy keeps this call safe.
        if (DBUtil.httpDataCache != null) {
            httpDataCache = DBUtil.httpDataCache;
        }

        if (httpDataCache != null) {
            // getHttpData returns an empty HttpData rather than null when no row exists, so both
            // values may be null here; the call also stamps the row's access time.
            httpData = httpDataCache.getHttpData(url);
            lastModified = httpData.getLastModified();
            content = httpData.getContent();
        }

        // The same params object is reused when the HTTPS branch below rebuilds the client.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);

        DefaultHttpClient httpclient = new DefaultHttpClient(params);

        // Requests gzip on every request unless a caller already set Accept-Encoding, so servers
        // may compress the body.
        httpclient.addRequestInterceptor(new HttpRequestInterceptor() {
            public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
                if (!request.containsHeader("Accept-Encoding")) {
                    request.addHeader("Accept-Encoding", "gzip");
                }
            }
        });

        // Runs before execute returns, so when any Content-Encoding element is gzip the entity
        // read below is already the decompressing wrapper. The wrapper still reports the wrapped
        // entity's Content-Encoding, which is why the gzip branch further down still sees "gzip".
        httpclient.addResponseInterceptor(new HttpResponseInterceptor() {
            public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    Header ceheader = entity.getContentEncoding();
                    if (ceheader != null) {
                        HeaderElement[] codecs = ceheader.getElements();
                        if (codecs != null) {
                            for (int i = 0; i < codecs.length; i++) {
                                if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                                    Log.d(LOG_TAG, "find gzip data.");
                                    response.setEntity(new GzipDecompressingEntity(response.getEntity()));
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        });

        // For https URLs the client is rebuilt on a single-connection manager whose only
        // registered scheme is https on port 443, using the browser-compatible hostname verifier.
        if (url.startsWith("https://")) {
            HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
            SchemeRegistry registry = new SchemeRegistry();
            SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
            socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
            registry.register(new Scheme("https", socketFactory, 443));
            SingleClientConnManager mgr = new SingleClientConnManager(httpclient.getParams(), registry);
            httpclient = new DefaultHttpClient(mgr, httpclient.getParams());

            // Set verifier
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
        }

        HttpResponse httpResponse;

        try {
            // Both branches send the same User-Agent and, when a cached date exists,
            // If-Modified-Since; only the POST carries a form-encoded body built from
            // nameValuePairs.
            if (nameValuePairs == null) {
                HttpGet httpGet = new HttpGet(url);
                httpGet.setHeader(USER_AGENT, ANDROID_USER_AGENT);
                if (lastModified != null) {
                    httpGet.setHeader(IF_MODIFIED_SINCE, lastModified);
                }
                httpResponse = httpclient.execute(httpGet);
            } else {
                HttpPost httpPost = new HttpPost(url);
                httpPost.setHeader(USER_AGENT, ANDROID_USER_AGENT);
                if (lastModified != null) {
                    httpPost.setHeader(IF_MODIFIED_SINCE, lastModified);
                }
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                httpResponse = httpclient.execute(httpPost);
            }
        } catch (IOException e) {
            // Releases the client's connection before the I/O failure, which includes failure to
            // build the POST body, is reported as a ConnectionException.
            httpclient.getConnectionManager().shutdown();
            throw new ConnectionException(e);
        }

        StatusLine httpStatusLine = httpResponse.getStatusLine();
        // A null status line skips every status check, and the body is then read as if the request
        // had succeeded.
        if (httpStatusLine != null) {
            int httpStatusCode = httpStatusLine.getStatusCode();

            if (httpStatusCode == HttpStatus.SC_NOT_FOUND) {
                httpclient.getConnectionManager().shutdown();
                throw new NotFoundException("HTTP 404: " + url);
            }

            // A 304 returns the body loaded from the cache earlier; the cached row itself is left
            // as it was, apart from the access time that getHttpData already updated.
            if (httpStatusCode == HttpStatus.SC_NOT_MODIFIED) {
                httpclient.getConnectionManager().shutdown();
                return content;
            }

            // Checked after 404 and 304 so those two keep their own outcomes; every other code
            // from 300 up becomes a ConnectionException carrying the numeric status.
            if (httpStatusCode >= 300) {
                httpclient.getConnectionManager().shutdown();
                throw new ConnectionException("HTTP Error: " + httpStatusCode);
            }
        }

        // Only a response carrying Last-Modified can be cached, since that value becomes the next
        // request's If-Modified-Since.
        Header lastModifiedHeader = httpResponse.getLastHeader("Last-Modified");
        String httpLastModified = null;
        if (lastModifiedHeader != null) {
            httpLastModified = lastModifiedHeader.getValue();
        }

        // This stays "" when there is no entity or when parsing the entity's headers throws below.
        // That empty string is then returned, and it may be cached.
        String httpContent = "";
        // Every branch ends in EntityUtils.toString, which uses a charset declared in the entity's
        // Content-Type when there is one and otherwise falls back to the given charset. The gzip
        // branch's explicit getContentCharSet lookup therefore reaches the same choice.
        try {
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                String encoding = null;
                Header encodingHeader = httpEntity.getContentEncoding();
                if (encodingHeader != null) {
                    encoding = encodingHeader.getValue();
                }

                if (encoding == null) {
                    httpContent = EntityUtils.toString(httpEntity, defaultCharset);
                } else if (encoding.equalsIgnoreCase("gzip")) {
                    // This handler relies on gzip decoding occurring in the
                    // pipeline with a lower-level handler. Unless the Http
                    // server
                    // lies about the data being gzip'ed, we won't have a problem
                    // here.
                    String charset = EntityUtils.getContentCharSet(httpEntity);
                    if (charset == null) {
                        httpContent = EntityUtils.toString(httpEntity, defaultCharset);
                    } else
                        httpContent = EntityUtils.toString(httpEntity, charset);
                } else {
                    httpContent = EntityUtils.toString(httpEntity, defaultCharset);
                }
            }
        } catch (ParseException e) {
            // ignore
        } catch (IOException e) {
            // The network failed while the body was read: nothing is returned or cached.
            httpclient.getConnectionManager().shutdown();
            throw new ConnectionException(e);
        }

        // These are the three UTF-8 BOM bytes seen as separate chars, which happens when the body
        // was decoded with a single-byte charset. A body decoded as UTF-8 turns the BOM into one
        // U+FEFF char, which is dropped too.
        if (httpContent != null && hasBOM(httpContent)) {
            httpContent = httpContent.substring(3);
        } else if (httpContent != null && httpContent.startsWith("\uFEFF")) {
            httpContent = httpContent.substring(1);
        }

        if (httpDataCache != null) {
            
            boolean needCache = false;
            
            // 0: black list mode, 1: white list mode
            switch (CONSTANT.CACHE.CACHE_TYPE) {
                case 0:
                    needCache = true;
                    for (String item : CONSTANT.CACHE.BLACK_LIST) {
                        if (url.contains(item)) {
                            needCache = false;
                            break;
                        }
                    }
                    break;
                case 1:
                    needCache = false;
                    for (String item : CONSTANT.CACHE.WHITE_LIST) {
                        if (url.contains(item)) {
                            needCache = true;
                            break;
                        }
                    }
                    break;
            }
            
            // insertHttpData replaces any earlier row for this url, so the cache holds only the
            // newest body and date.
            if (needCache && httpLastModified != null) {
                httpDataCache.insertHttpData(url, httpLastModified, httpContent);
            }
        }

        httpclient.getConnectionManager().shutdown();

        return httpContent;
    }

    /**
     * Extract charset from the url. It starts with "[", the charset and "]". 
     * @param url
     * @return
     */
    public static String[] extractCharset(String url) {
        // A null url gets length 0 and is returned unchanged, paired with UTF-8.
        int length = 0;
        if (url != null) {
            length = url.length();
        }

        // Needs at least two chars and a leading '['; the charset is everything up to the first
        // ']'. If no ']' follows, the loop ends and the whole url, bracket included, is returned
        // with UTF-8.
        if (length >= 2 && url.charAt(0) == '[') {
            StringBuffer sb = new StringBuffer(15);
            for (int index = 1; index < length; index++) {
                char ch = url.charAt(index);
                if (ch == ']') {
                    return new String[] { url.substring(index + 1), sb.toString() };
                }
                sb.append(ch);
            }
        }

        return new String[] { url, "UTF-8" };
    }

    /**
     * Wraps a gzip-encoded entity so readers get decompressed bytes; its other methods,
     * getContentEncoding among them, delegate to the wrapped entity.
     */
    public static class GzipDecompressingEntity extends HttpEntityWrapper {

        public GzipDecompressingEntity(final HttpEntity entity) {
            super(entity);
        }

        /**
         * Each call opens a new GZIPInputStream, whose constructor reads the gzip header at once.
         * A body that is not really gzip fails here with an IOException, which getRemoteData turns
         * into a ConnectionException.
         */
        @Override
        public InputStream getContent() throws IOException, IllegalStateException {

            // the wrapped entity's getContent() decides about repeatability
            InputStream wrappedin = wrappedEntity.getContent();

            Log.d(LOG_TAG, "gzip length: " + wrappedEntity.getContentLength());

            return new GZIPInputStream(wrappedin);
        }

        /**
         * The wrapped length counts compressed bytes, so -1, HttpEntity's value for unknown, is
         * returned instead.
         */
        @Override
        public long getContentLength() {
            // length of ungzipped content is not known
            return -1;
        }

    }

    /**
     * Tests for the chars 0xEF, 0xBB and 0xBF at the start of the string; a null string or one
     * shorter than three chars gives false.
     */
    public static boolean hasBOM(String content) {
        boolean hasBOM = false;

        if (content != null && content.startsWith(Character.toString((char) 0xEF) + Character.toString((char) 0xBB) + Character.toString((char) 0xBF))) {
            // Utf 8 BOM: 0xEF, 0xBB, 0xBF
            hasBOM = true;
        }

        return hasBOM;
    }

}
