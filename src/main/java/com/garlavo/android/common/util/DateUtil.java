/*
 * Parses, formats and converts date strings with SimpleDateFormat in one time zone set by
 * initialize. Parsers and formatters come from createDateParser and createDateFormatter, which
 * throw IllegalStateException until initialize succeeds; getCurrCalendar does the same. Each call
 * builds a fresh formatter, so none is shared between threads. Parsing uses the US locale and
 * formatting uses the device default locale. parseTwitterDate and getTimePassedInEnglish do not
 * depend on the stored zone.
 */
package com.garlavo.android.common.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

	/**
	 * Null until initialize succeeds, and set back to null when initialize is given an unknown id.
	 */
	private static TimeZone sTimeZone;
	private static final TimeZone TWITTER_TIME_ZONE = TimeZone.getTimeZone("GMT");
	private static final String ERROR_NO_TIME_ZONE = "The time zone has not been set.";
	
	/**
	 * A GMT result for an id that does not start with "GMT" is treated as unknown, so
	 * "Europe/Nowhere" throws while "GMT+2" is accepted.
	 */
	public static void initialize(String timeZone) throws IllegalArgumentException {
		sTimeZone = TimeZone.getTimeZone(timeZone);
		
		// An unknown id gives GMT instead of null.
		if(sTimeZone.getID().equals("GMT") && !timeZone.startsWith("GMT")) {
			sTimeZone = null;
			throw new IllegalArgumentException("Cannot find the timezone: " + timeZone);
		}
	}
	
	public static Calendar getCurrCalendar(){
		if(sTimeZone == null) {
			throw new IllegalStateException(ERROR_NO_TIME_ZONE);
		}
		
		return Calendar.getInstance(sTimeZone);
	}
	
	/**
	 * Returns null when the text does not match the pattern. An invalid pattern is rethrown as
	 * IllegalArgumentException, and an unset zone throws IllegalStateException. Text left over
	 * after a match is ignored.
	 */
	public static Date parse(String dateStr,String pattern) {
		Date date = null;
		try {
			date = createDateParser(pattern).parse(dateStr);
		} catch (IllegalArgumentException iae) {
			throw new IllegalArgumentException(iae);
		} catch (ParseException e) {
		}

		return date;
	}

	/**
	 * Tries the patterns in order, skips blank ones, and returns the first successful parse, or
	 * null if none match. An invalid pattern ends the search with IllegalArgumentException even if
	 * a later pattern would have matched.
	 */
	public static Date parse(String dateStr,String[] patterns) {
		for (String pattern: patterns) {
			if(!StringUtil.isBlankSpace(pattern)) {
				try {
					return createDateParser(pattern).parse(dateStr);
				} catch (IllegalArgumentException iae) {
					throw new IllegalArgumentException(iae);
				} catch (ParseException e) {
				}
			}
		}

		return null;
	}
	

	public static String convert(String date,String inputFormat,String outputFormat,boolean throwsException) throws IllegalArgumentException {
		return convert(date, new String[] {inputFormat}, outputFormat, throwsException);
	}
	
	/**
	 * Every validation or conversion failure reaches the catch. That includes the
	 * IllegalStateException raised when no input format matches or the zone is unset. With
	 * throwsException the failure becomes IllegalArgumentException; otherwise the input string is
	 * returned unchanged. For example, "2011-03-05" with "yyyy-MM-dd" and output "dd MMM" gives
	 * "05 Mar" when the default locale is English.
	 */
	public static String convert(String date,String[] inputFormats,String outputFormat,boolean throwsException) throws IllegalArgumentException {
		try {
			if(StringUtil.isBlankSpace(date)) {
				throw new IllegalArgumentException("Date string is null.");
			}
			
			if(inputFormats == null || inputFormats.length == 0) {
				throw new IllegalArgumentException("Input format is empty.");
			}
			
			if(StringUtil.isBlankSpace(outputFormat)) {
				throw new IllegalArgumentException("Output format is empty.");
			}
			
			for (String inputFormat : inputFormats) {
				if(!StringUtil.isBlankSpace(inputFormat)) {
					try {
						return createDateFormatter(outputFormat).format(
								createDateParser(inputFormat).parse(date));
					} catch (ParseException e) {
					}
				}
			}
			
			throw new IllegalStateException("Convert failed.");
			
		} catch(Exception e) {
			if(throwsException)
				throw new IllegalArgumentException(e);
			else
				return date;
		}
	}
	
	/**
	 * Returns null for a null date or a blank pattern instead of throwing.
	 */
	public static String format(Date date,String format) {
		if(date != null && !StringUtil.isBlankSpace(format)) {
			return createDateFormatter(format).format(date);
		} else {
			return null;
		}
	}
	
	/**
	 * A true flag gives upper case and false gives lower case, so "Mar" becomes "MAR" or "mar".
	 * The formatter's own casing is never kept.
	 */
	public static String format(Date date,String format,boolean upper) {
		return upper(format(date,format),upper);
	}
	
	/**
	 * With pad the day has two digits, for example 5 becomes "05"; without it "5".
	 */
	public static String getDay(Date date,boolean pad) {
		return format(date, pad ? "dd" : "d");
	}
	
	public static String getMonthInAbbr(Date date) {
		return format(date, "MMM");
	}
	
	public static String getMonthInAbbr(Date date,boolean upper) {
		return upper(getMonthInAbbr(date),upper);
	}

	/**
	 * Uses its own GMT parser, so it works before initialize. It expects text like "2011-03-05
	 * 14:20:00.0" and returns null for blank or non-matching input.
	 */
	public static Date parseTwitterDate(String date) {
		if(StringUtil.isBlankSpace(date))
			return null;
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S",Locale.US);
		dateFormat.setTimeZone(TWITTER_TIME_ZONE);
		try {
			return dateFormat.parse(date);
		} catch (ParseException e) {
		}
		
		return null;
		
	}

	@Deprecated
	public static String getTimePassedInEnglish(Date date) {
		long baseTime = date.getTime();
		long currTime = System.currentTimeMillis();
		
		long elapsed = currTime - baseTime;
		
		long allMinutes = elapsed / 1000 / 60;
		long allHours = allMinutes /60;
		long days = allHours / 24;
		
		long hours = allHours % 24;
		long minutes = allMinutes % 60;
		
		StringBuffer stringBuffer = new StringBuffer();
		
		if(days > 0) {
			stringBuffer.append(days);
			stringBuffer.append(days > 1 ? " days " : " day ");
		}
		
		if(hours > 0) {
			stringBuffer.append(hours);
			stringBuffer.append(hours > 1 ? " hours " : " hour ");
		}
		
		if(minutes > 0) {
			stringBuffer.append(minutes);
			stringBuffer.append(minutes > 1 ? " mins " : " min ");
		}
		
		if(stringBuffer.length() == 0) {
			stringBuffer.append("0 min ");
		}
		
		stringBuffer.append("ago");
		
		return stringBuffer.toString();
		
	}
	
	private static String upper(String value,boolean upper) {
		return (value != null) ? (upper ? value.toUpperCase() : value.toLowerCase()) : null;
	}
	
	/**
	 * The US locale lets English month and day names parse whatever the device language is.
	 */
	private static DateFormat createDateParser(String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format,Locale.US);
		if(sTimeZone != null) {
			dateFormat.setTimeZone((TimeZone)sTimeZone.clone());
		} else {
			throw new IllegalStateException("time zone is null.");
		}
		
		return dateFormat;
	}
	
	/**
	 * No locale is given, so names such as those from "MMM" come out in the device's default
	 * locale.
	 */
	private static DateFormat createDateFormatter(String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		if(sTimeZone != null) {
			dateFormat.setTimeZone((TimeZone)sTimeZone.clone());
		} else {
			throw new IllegalStateException("time zone is null.");
		}
		
		return dateFormat;
	}
}
