/*
 * Converts between Date objects and fixed-pattern strings, and formats dates and times as the
 * device settings ask. Stored strings use the patterns below. Parsing goes through
 * getDateFromStringWithFormat, which returns the current moment instead of failing, so an
 * unparseable or null string reads as now.
 */
package com.braneren.toolkit;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateToolkit
{
	public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm";
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String TIME_FORMAT = "HH:mm";
	public static final String FILE_FORMAT = "yyyy-MM-dd_HHmm";
	public static final String CHART_FORMAT = "MM.dd";
	
	public static String getCurrentTime()
	{
		Date date = new Date();
		return getTimeStringFromDate(date);
	}
	
	public static String getCurrentDate()
	{
		Date date = new Date();
		return getDateStringFromDate(date);
	}
	
	public static String getCurrentDatetime()
	{
		return getDateStringFromDateFormat(new Date(), DATETIME_FORMAT);
	}
	
	public static String getPastDatetime(int days, int months)
	{
		// Negates both offsets: getPastDatetime(3, 1) adds -3 days and -1 month.
		return getFutureDatetime(-days, -months);
	}
	
	public static String getFutureDatetime(int days, int months)
	{
		Calendar calendar = Calendar.getInstance();
		// Days are added before months, and Calendar clamps the day of month to the target month's
		// length, so reversing the order can give a different result.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		calendar.add(Calendar.MONTH, months);
		return getDateStringFromDateFormat(calendar.getTime(), DATETIME_FORMAT);
	}
	
	public static String getCurrentFileDatetime()
	{
		return getDateStringFromDateFormat(new Date(), FILE_FORMAT);
	}

	public static String getDateStringFromDate(Date date)
	{
		return getDateStringFromDateFormat(date, DATE_FORMAT);
	}

	public static String getTimeStringFromDate(Date date)
	{
		// Uses 24-hour fields and Locale.US digits: 9:05 in the evening gives "21:05".
		return String.format(Toolkit.getLocale(), "%02d:%02d", date.getHours(), date.getMinutes());
	}

	public static String getDateStringFromDateFormat(Date date, String format)
	{
		// A new formatter is built on each call, since a SimpleDateFormat keeps mutable state and
		// is not thread-safe to share.
		SimpleDateFormat dateFormatter = new SimpleDateFormat(format);
		return dateFormatter.format(date);
	}

	public static String getFormattedDate(String date, Context context)
	{
		try	{
			Date rawTime = getDateFromString(date);
			DateFormat userDateFormat = getUserDateFormat(context);
			// When the string doesn't parse, rawTime is the current date, so today's date is
			// formatted rather than the input returned.
			date = userDateFormat.format(rawTime);
		} catch(Exception e) {
		}
		return date;
	}

	public static String getFormattedDate(Date date, Context context)
	{
		String result = "";
		try	{
			DateFormat userDateFormat = getUserDateFormat(context);
			result = userDateFormat.format(date);
		} catch(Exception e) {
		}
		return result;
	}

	private static DateFormat getUserDateFormat(Context context)
	{
		ContentResolver contentResolver = context.getContentResolver();
		String format = Settings.System.getString(contentResolver, Settings.System.DATE_FORMAT);

		// An empty or unset system date format falls back to the locale's long date format.
		if(Toolkit.valueIsEmpty(format))
			return android.text.format.DateFormat.getLongDateFormat(context);
		else
			return new SimpleDateFormat(format);
	}

	public static String getFormattedTime(String time, Context context)
	{
		try	{
			Date rawTime = getTimeFromString(time);
			// The input string comes back unchanged only if formatting throws; unparseable input
			// is formatted as the current time.
			time = getFormattedTime(rawTime, context);
		} catch(Exception e) {
		}
		return time;
	}

	public static String getFormattedTime(Date time, Context context)
	{
		DateFormat userDateFormat = getUserTimeFormat(context);
		return userDateFormat.format(time);
	}

	private static DateFormat getUserTimeFormat(Context context)
	{
		return android.text.format.DateFormat.getTimeFormat(context);
	}

	public static Date getDateFromString(String date)
	{
		return getDateFromStringWithFormat(date, DATE_FORMAT);
	}

	public static Date getTimeFromString(String date)
	{
		return getDateFromStringWithFormat(date, TIME_FORMAT);
	}

	private static Date getDateFromStringWithFormat(String date, String format)
	{
		try	{
			SimpleDateFormat dateFormatter = new SimpleDateFormat(format);
			return dateFormatter.parse(date);
		} catch(Exception e) {
		}
		return new Date();
	}

	public static Calendar getAlertCalendar(String time)
	{
		Date date = getTimeFromString(time);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, date.getHours());
		calendar.set(Calendar.MINUTE, date.getMinutes());
		// Hour and minute come from the parsed time and are set on today's date.
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}

	public static Date getDatetimeFromString(String date)
	{
		return getDateFromStringWithFormat(date, DATETIME_FORMAT);
	}

	public static long getDaysBetweenDates(String start, String finish)
	{
		Date startDate = getDateFromString(start);
		Date finishDate = getDateFromString(finish);
		// Example: a two-day span that loses an hour is 47 hours, and 47 / 24 = 1.96, which rounds
		// to 2.
		return Math.round((finishDate.getTime() - startDate.getTime()) / (24.0 * 60 * 60 * 1000)); // a daylight-saving day is 23 or 25 hours
	}
}
