package com.garlavo.android.framework.config;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A tab of the main screen: its text, the name of its background drawable and its pages. A tab with
 * one page opens it; a tab with more opens the "More" list of them.
 */
public class TabItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mText;
    private final String mBackground;
    private final ArrayList<Page> mPages = new ArrayList<Page>();

    public TabItem(String text, String background) {
        mText = text;
        mBackground = background;
    }

    public String getText() {
        return mText;
    }

    public String getBackground() {
        return mBackground;
    }

    public ArrayList<Page> getPages() {
        return mPages;
    }
}
