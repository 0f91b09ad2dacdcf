package com.garlavo.android.framework.config;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A page of the local config: its id, the Activity class that shows it, its display name, whether it
 * opens outside the group (blank) and its own parameters, which override the global ones.
 */
public class Page implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mId;
    private final String mClassName;
    private final String mName;
    private final boolean mBlank;
    private final HashMap<String, String> mParams = new HashMap<String, String>();

    public Page(String id, String className, String name, boolean blank) {
        mId = id;
        mClassName = className;
        mName = name;
        mBlank = blank;
    }

    public String getId() {
        return mId;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getName() {
        return mName;
    }

    public boolean isBlank() {
        return mBlank;
    }

    public HashMap<String, String> getParams() {
        return mParams;
    }
}
