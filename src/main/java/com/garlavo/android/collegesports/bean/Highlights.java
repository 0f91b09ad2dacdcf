package com.garlavo.android.collegesports.bean;

import java.util.ArrayList;

public class Highlights {

    /**
     * Starts as an empty list, so getList never returns null unless setList is given null.
     */
    private ArrayList<Highlight> list = new ArrayList<Highlight>();

    public ArrayList<Highlight> getList() {
        return list;
    }

    public void setList(ArrayList<Highlight> list) {
        this.list = list;
    }
}
