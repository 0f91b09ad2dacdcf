/*
 * Holds a list of BroadCast entries that starts empty; setList swaps in the caller's list rather
 * than copying it.
 */
package com.garlavo.android.collegesports.bean.floridagators;

import java.util.ArrayList;

public class BroatCastList {

	private ArrayList<BroadCast> list = new ArrayList<BroadCast>();

	public ArrayList<BroadCast> getList() {
		return list;
	}

	public void setList(ArrayList<BroadCast> list) {
		this.list = list;
	}
}
