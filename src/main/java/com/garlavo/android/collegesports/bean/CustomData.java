/*
 * Keeps app-wide data for the framework's custom-data hook: the sport list, a current Calendar,
 * and a bit mask of media permissions that hasPermission tests.
 */
package com.garlavo.android.collegesports.bean;

import com.garlavo.android.framework.activity.BaseApplication;

import java.util.ArrayList;
import java.util.Calendar;

public class CustomData implements BaseApplication.ICustomData {

    /**
     * Single-bit flags (1, 2, 4), meant to be OR-ed into one mask and passed to
     * setMediaPermission.
     */
    public static final int PERMISSION_LIVE_RADIO = 1;
    public static final int PERMISSION_LIVE_VIDEO = 1 << 1;
    public static final int PERMISSION_ON_DEMAND_VIDEO = 1 << 2;
    private static final long serialVersionUID = 1842494314066923151L;
    private ArrayList<Sport> sports;
    private Calendar currCalendar;
    private int mediaPermission;

    public Calendar getCurrCalendar() {
        return currCalendar;
    }

    public void setCurrCalendar(Calendar currCalendar) {
        this.currCalendar = currCalendar;
    }

    public ArrayList<Sport> getSports() {
        return sports;
    }

    public void setSports(ArrayList<Sport> sports) {
        this.sports = sports;
    }

    public void setMediaPermission(int permissions) {
        this.mediaPermission = permissions;
    }

    /**
     * True when any bit of the argument is also set in the mask. With mask 5 (live radio plus
     * on-demand video), asking for live video gives 5 & 2 = 0, so the result is false.
     */
    public boolean hasPermission(int permission) {
        return (mediaPermission & permission) > 0;
    }
}
