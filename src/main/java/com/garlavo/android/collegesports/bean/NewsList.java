package com.garlavo.android.collegesports.bean;

import java.util.ArrayList;

/**
 * List holder for news items. It starts as an empty list, so getList never returns null unless
 * setList is given null.
 */
public class NewsList {

    private ArrayList<NewsItem> list = new ArrayList<NewsItem>();

    public ArrayList<NewsItem> getList() {
        return list;
    }

    public void setList(ArrayList<NewsItem> list) {
        this.list = list;
    }
}
