package com.garlavo.android.framework.bean;

/**
 * A counter that identifies the current generation of image loads. newToken() starts a new
 * generation, so loads started under the old one count as stale.
 */
public class Token {

    private int mToken;

    public void newToken() {
        mToken++;
    }
}
