/*
 * Loads one or more XML documents from a set of URLs into a map keyed per URL. The constructors
 * only build the URL and key arrays, and load does the work. A single URL is parsed on the calling
 * thread, and several are parsed in parallel on a pool with one thread per URL. A URL that fails
 * leaves its key out, and load returns null when there are no URLs or nothing was stored.
 */
package com.garlavo.android.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.w3c.dom.Document;

public class MultiXMLLoader
{
    private int mSize;
    private String[] mUrls;
    private String[] mKeys;

    /**
     * Each URL also serves as its own map key.
     */
    public MultiXMLLoader(String[] urls)
    {
        init(urls, urls);
    }

    public MultiXMLLoader(String prefix, String[] postfix)
    {
        int length = postfix != null ? postfix.length : 0;

        // With zero or one postfix the key is the full URL, so prefix "a/" with {"x"} gives the
        // key "a/x". With {"x","y"} the URLs are "a/x" and "a/y" and the keys are "x" and "y".
        if (length <= 1)
        {
            String url = length == 0 ? prefix : (prefix + postfix[0]);
            String[] urls = new String[] { url };
            init(urls, urls);
        }
        else
        {
            String[] urls = new String[length];

            for (int i = 0; i < length; i++)
            {
                urls[i] = prefix + postfix[i];
            }

            init(urls, postfix);
        }
    }

    private void init(String[] urls, String[] postfix)
    {
        mUrls = urls;
        mKeys = postfix;
        mSize = urls != null ? urls.length : 0;
    }

    public Map<String, Document> load()
    {
        if (mSize == 0)
        {
            return null;
        }

        Map<String, Document> map = new HashMap<String, Document>();

        if (mSize == 1)
        {
            try
            {
                String url = mUrls[0];
                Document document = DOMUtil.parse(url);
                map.put(mKeys[0], document);
            }
            catch (Exception e)
            {

            }
        }
        else
        {
            ExecutorService pool = Executors.newFixedThreadPool(mSize);
            ArrayList<Future<Document>> futures = new ArrayList<Future<Document>>();

            int i = 0;
            for (; i < mSize; i++)
            {
                futures.add(pool.submit(new FeedCallable(mUrls[i])));
            }

            // Futures are read in submission order, so index i pairs mUrls[i] with mKeys[i]. Each
            // get blocks until that task ends, and a task that throws is skipped. A blank URL
            // stores a null value under its key, and repeated keys keep the last document.
            for (i = 0; i < mSize; i++)
            {
                try
                {
                    map.put(mKeys[i], futures.get(i).get());
                }
                catch (Exception e)
                {

                }
            }

            pool.shutdown();
        }

        return map.isEmpty() ? null : map;
    }

    private class FeedCallable implements Callable<Document>
    {
        private final String mUrl;

        public FeedCallable(String url)
        {
            mUrl = url;
        }

        public Document call() throws Exception
        {
            if (StringUtil.isBlankSpace(mUrl))
            {
                return null;
            }

            Document document = null;

            try
            {
                document = DOMUtil.parse(mUrl);
            }
            catch (Exception e)
            {

            }

            return document;
        }
    }
}
