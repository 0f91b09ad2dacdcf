/*
 * Wraps android.util.Log so that logging can be switched off for the whole app and every tag
 * carries the app name. initialize sets both, and nothing is logged until it enables logging. Each
 * method drops null messages; with a tag it logs under "<app>_<tag>", so app "App" with tag "Net"
 * logs as "App_Net".
 */
package com.garlavo.android.common.util;

public class Log {
	
	private static String sAppName = new String();
	private static boolean sLog = false;
	
	public static void initialize(String appName,boolean log) {
		sAppName = appName;
		sLog = log;
	}
	
	public static void e(String tag,String error) {
		if(sLog == true && error != null) {
			if(tag != null) {
				android.util.Log.e(sAppName + "_" + tag, error);
			} else {
				android.util.Log.e(sAppName, error);
			}
		}
	}
	
	public static void d(String tag,String debug) {
		if(sLog == true && debug != null) {
			if(tag != null) {
				android.util.Log.d(sAppName + "_" + tag, debug);
			} else {
				android.util.Log.d(sAppName, debug);
			}
		}
	}
	
	public static void i(String tag, String information) {
		if(sLog == true && information != null) {
			if(tag != null) {
				android.util.Log.i(sAppName + "_" + tag, information);
			} else {
				android.util.Log.i(sAppName, information);
			}
		}
	}
	
	public static void w(String tag,String warn) {
		if(sLog == true && warn != null) {
			if(tag != null) {
				android.util.Log.w(sAppName + "_" + tag, warn);
			} else {
				android.util.Log.w(sAppName, warn);
			}
		}
	}
	

	public static void v(String tag,String verbose) {
		if(sLog == true && verbose != null) {
			if(tag != null) {
				android.util.Log.v(sAppName + "_" + tag, verbose);
			} else {
				android.util.Log.v(sAppName, verbose);
			}
		}
	}
	
	/**
	 * Logs at info level under the fixed tag "<app>_URL".
	 */
	public static void url(String url) {
		if(sLog == true && url != null) {
			android.util.Log.i(sAppName + "_URL", url);
		}
	}
	
	/**
	 * Uses the same tag and level as url, so these entries share the URL tag.
	 */
	public static void video(String url) {
		if(sLog == true && url != null) {
			android.util.Log.i(sAppName + "_URL", url);
		}
	}
}
