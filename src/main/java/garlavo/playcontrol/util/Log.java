/*
 * Logging facade in which e, d, i, w and v drop their messages; only url can write, to the Android
 * log under the app name plus _URL, and only when sLog is true.
 */
package garlavo.playcontrol.util;

/**
 * @description: Log
 */
public class Log {
	private static boolean sLog = false;
	private static String sAppName = "player";

	public static void initialize(String appName, boolean log){
		sAppName=appName;
	}

	public static void e(String error) {
	}

	public static void d(String debug) {
	}

	public static void i(String information) {
	}

	public static void w(String warning) {
	}

	public static void v(String v) {
	}


	public static void url(String url) {
		if (sLog && url!=null) {
			android.util.Log.i(sAppName+"_URL", url);
		}

	}

}
