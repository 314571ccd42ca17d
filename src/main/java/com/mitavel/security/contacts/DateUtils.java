/*
 * Static helpers that turn epoch milliseconds, the current time and second counts into strings.
 * Each builds its own Calendar and SimpleDateFormat per call, so it uses the device's default time
 * zone and locale.
 */
package com.mitavel.security.contacts;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	private static final Calendar calendar = Calendar.getInstance();
	
	/**
	 * format is a SimpleDateFormat pattern; an invalid pattern throws IllegalArgumentException.
	 */
	public static String formatTime(long millis, String format) {
		SimpleDateFormat simpleFormat = new SimpleDateFormat(format); 
		Calendar mycalendar = Calendar.getInstance();
		mycalendar.setTimeInMillis(millis);
		Date date = mycalendar.getTime();
		return simpleFormat.format(date);
	}
	
	public static String currentDateTime(){
		Calendar mycalendar = Calendar.getInstance();
		 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 Date date = mycalendar.getTime();
		return df.format(date);
	}
	
	public static String formatNow(String fmt) {
		Calendar mycalendar = Calendar.getInstance();
		SimpleDateFormat simpleFormat = new SimpleDateFormat(fmt);
		Date date = mycalendar.getTime();
		return simpleFormat.format(date);
	}
	/**
	 * Calendar months are zero-based, hence the +1. Fields are not padded, so month 3 day 5 gives
	 * "...-3-5".
	 */
	public static String formatDate(long millisec) {
		Calendar mycalendar = Calendar.getInstance();
		mycalendar.setTime(new Date(millisec));
		int y = mycalendar.get(Calendar.YEAR);
		int m = mycalendar.get(Calendar.MONTH) +1;
		int d = mycalendar.get(Calendar.DAY_OF_MONTH);
		return y+"-" +m +"-" +d ;
	}
	
	public static Long currentTimeMillis() {
		Date curDate = new Date();
		return curDate.getTime();
	}
	/**
	 * 多久前
	 */
	public static long elapsedUnits(Long millis, long unitMillis) {
		// Whole units elapsed, truncated. For example, 90000 ms ago with unitMillis 60000 gives 1.
		// A future time gives zero or a negative count, unitMillis 0 throws ArithmeticException,
		// and a null millis throws on unboxing.
		long diff = currentTimeMillis() - millis;
		return diff / unitMillis;
	}
	
	/**
	 * @return HH:MM:SS
	 */
	public static String formatDuration(int seconds) {
		// 360000000 seconds is 100000 hours. Anything that large or larger returns all zeros
		// instead of a long hour field.
		if(seconds>=360000000L) {
			return "00:00:00";
		}
		String duration;
		// For example, 3725 s gives 3725/3600 = 1 hour, (3725-3600)/60 = 2 minutes and
		// 3725-3600-120 = 5 seconds, so the result is "01:02:05". More than 99 hours prints extra
		// hour digits.
		int hour = seconds/3600;
		duration = String.format("%02d:", hour);
		
		int min = (seconds-hour*3600)/60;
		duration += String.format("%02d:", min);
		
		
		int  sec= seconds -hour*3600 -min*60;
		duration += String.format("%02d", sec);
		return duration;
	}
}
