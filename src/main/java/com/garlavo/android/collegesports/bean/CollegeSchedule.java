/*
 * Wraps an ordered list of CollegeGame entries; the list starts empty, and setList swaps in the
 * caller's list object itself.
 */
package com.garlavo.android.collegesports.bean;

import java.util.ArrayList;

public class CollegeSchedule {

    private ArrayList<CollegeGame> list = new ArrayList<CollegeGame>();

    public ArrayList<CollegeGame> getList() {
        return list;
    }

    public void setList(ArrayList<CollegeGame> list) {
        this.list = list;
    }
}
