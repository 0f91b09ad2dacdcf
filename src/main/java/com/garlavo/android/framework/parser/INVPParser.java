package com.garlavo.android.framework.parser;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * A parser whose request carries name-value pairs. The pairs are injected before parse() and
 * sent with the request, which makes it a POST.
 */
public abstract class INVPParser<T> implements IParser<T> {

    private List<NameValuePair> mNameValuePairs;

    public void injectNameValuePairs(List<NameValuePair> nameValuePairs) {
        mNameValuePairs = nameValuePairs;
    }

    /**
     * Returns the injected pairs, or null when none were injected.
     */
    protected List<NameValuePair> extractNameValuePairs() {
        return mNameValuePairs;
    }
}
