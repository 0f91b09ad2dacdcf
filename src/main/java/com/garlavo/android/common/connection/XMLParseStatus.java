package com.garlavo.android.common.connection;

/**
 * A success flag that parse callbacks can set while a document is being read. It starts unset.
 */
public class XMLParseStatus {

    private boolean mSuccess;

    public void setSuccess() {
        mSuccess = true;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
