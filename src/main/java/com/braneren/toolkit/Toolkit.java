/*
 * Shared static helpers: configuration checks, parsing that returns a default instead of throwing,
 * number and weight formatting, Java serialization wrapped in Base64 text, package info lookups
 * and class lookup by name. Formatting through getLocale always uses Locale.US, so decimals print
 * with a dot whatever the device language.
 */
package com.braneren.toolkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.widget.TextView;

import com.braneren.bloodpressure.user.UserManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Toolkit
{
	public static final int VERSION_GINGERBREAD = 9;
	public static final int VERSION_HONEYCOMB = 11;
	public static final int DENSITY_XHIGH = 320;

	private static Locale LOCALE = new Locale("pl");
	/**
	 * Built lazily on first use by getShortFormattedFloat and reused afterwards.
	 */
	private static DecimalFormat DECIMAL_FORMAT = null;

	public static boolean isLandscape(Context context)
	{
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		boolean landscape = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
		return landscape;
	}

	public static boolean valueNotEmpty(String value)
	{
		return !valueIsEmpty(value);
	}
	
	public static boolean valueIsEmpty(String value)
	{
		// Whitespace counts as content, so " " is not empty.
		return value == null || value.length() == 0;
	}

	/**
	 * Returns -1 for null or non-numeric text such as "12a".
	 */
	public static int safeIntParse(String value)
	{
		return safeIntParse(value, -1);
	}

	public static int safeIntParse(String value, int defaultValue)
	{
		try {
			defaultValue = Integer.parseInt(value);
		} catch(Exception e) {
		}
		return defaultValue;
	}

	public static float safeFloatParse(TextView textView)
	{
		return safeFloatParse(textView, -1.0f);
	}
	
	public static float safeFloatParse(TextView textView, float defaultValue)
	{
		String stringValue = textView.getText().toString();
		return safeFloatParse(stringValue, defaultValue);
	}

	public static float safeFloatParse(String value)
	{
		return safeFloatParse(value, -1.0f);
	}
	
	public static float safeFloatParse(String value, float defaultValue)
	{
		try	{
			// Accepts a comma as the decimal separator: "3,5" becomes "3.5" and parses to 3.5. If
			// both attempts throw, as they do on null, the default is returned.
			String cleanValue = value.replace(',', '.');
			defaultValue = Float.parseFloat(cleanValue);
		} catch(Exception e) {
			try {
				String cleanValue = value.replace('.', ',');
				defaultValue = Float.parseFloat(cleanValue);
			} catch(Exception e1) {
			}
		}

		return defaultValue;
	}
	
	public static String getFormattedFloat(float value)
	{
		// Prints six decimals: 1.5 gives "1.500000".
		return String.format(getLocale(), "%f", value);
	}

	public static String getFormattedWeight(float value)
	{
		boolean isKg = UserManager.unitIsKg();
		return getFormattedWeight(value, isKg);
	}

	public static String getFormattedWeight(float value, boolean isKg)
	{
		// Kilograms keep two decimals and other units none: 72.456 gives "72.46" or "72".
		return isKg
				? String.format(getLocale(), "%1.2f", value)
				: String.format(getLocale(), "%1.0f", value);
	}

	public static String getFormattedWeightWithUnit(float value)
	{
		String unitLabel = UserManager.getWeightUnitLabel();
		
		return UserManager.unitIsKg()
				? String.format(getLocale(), "%1.2f %s", value, unitLabel)
				: String.format(getLocale(), "%1.0f %s", value, unitLabel);
	}

	public static String getShortFormattedFloat(float value)
	{
		if(DECIMAL_FORMAT == null) {
			// Before API 9 the symbols come from the default locale instead of LOCALE.
			if(Build.VERSION.SDK_INT >= Toolkit.VERSION_GINGERBREAD)
				DECIMAL_FORMAT = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(LOCALE));
			else
				DECIMAL_FORMAT = new DecimalFormat("#.##");
		}

		// The #.## pattern drops trailing zeros and rounds to two places: 2.50 gives "2.5" and 3.0
		// gives "3".
		return DECIMAL_FORMAT.format(value);
	}

	public static String serialize(Serializable object)
	{
		String source = "";
		ObjectOutputStream outputStream = null;
		try	{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			outputStream = new ObjectOutputStream(byteStream);
			outputStream.writeObject(object);
			// The result stays empty if writing throws, for example on a non-serializable field.
			source = ToolBase64.encodeBytes(byteStream.toByteArray());
		} catch(Exception e) {
		} finally {
			safeCloseStream(outputStream);
		}
		return source;
	}

	private static void safeCloseStream(Closeable stream)
	{
		if(stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Reverses serialize, and returns null if decoding or reading the object fails.
	 */
	public static Object deserialize(String source)
	{
		Object object = null;
		ObjectInputStream inputStream = null;
		try	{
			byte[] objectData = ToolBase64.decode(source);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(objectData);
			inputStream = new ObjectInputStream(byteStream);
			object = inputStream.readObject();
		} catch(Exception e) {
		} finally {
			safeCloseStream(inputStream);
		}
		return object;
	}

	public static Locale getLocale()
	{
		return Locale.US;
	}

	public static String getPackageName(Context context)
	{
		Context applicationContext = context.getApplicationContext();
		return applicationContext.getPackageName();
	}

	public static String getApplicationVersion(Context context)
	{
		String version = "";
		try {
			Context applicationContext = context.getApplicationContext();
			PackageManager packageManager = applicationContext.getPackageManager();
			String packageName = applicationContext.getPackageName();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			// Gives the user-visible version name, not the numeric code, or an empty string on
			// failure.
			version = packageInfo.versionName;
		} catch (Exception e) {
		}
		return version;
	}

	public static Class<?> getExtendedClass(Class<?> baseClass, String targetClassName)
	{
		Class<?> extendedClass;
		try {
			Package classPackage = baseClass.getPackage();
			String packageName = classPackage.getName();
			// Example: base class a.b.Foo with "FooPro" looks up a.b.FooPro, and if that class is
			// absent the base class itself is returned.
			String className = packageName + "." + targetClassName;
			extendedClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			extendedClass = baseClass;
		}
		return extendedClass;
	}
}
