package com.braneren.bloodpressure;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.braneren.toolkit.DateToolkit;
import com.braneren.ui.FormDialog;

import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

//Drives the app as a user does: launcher, splash, taps, the screens it starts
public class AppTestSupport
{
	//Runs the main looper until the condition holds (background threads and tasks included)
	public static void waitUntil(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
	}

	public static DialogFragment dialogOf(FragmentActivity activity)
	{
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(FormDialog.TAG);
	}

	public static DialogFragment waitForDialog(final FragmentActivity activity, final Class<?> type)
	{
		waitUntil(() -> type.isInstance(dialogOf(activity)) && dialogOf(activity).getView() != null);
		return dialogOf(activity);
	}

	public static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	//The date of the day so many days back, as the database stores it
	public static String day(int daysBack)
	{
		return DateToolkit.getPastDatetime(daysBack, 0).substring(0, 10);
	}

	//Picks the day so many days back in a date dialog and confirms it
	public static void pickDate(DialogFragment dialog, int daysBack)
	{
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -daysBack);
		((DatePicker) dialog.getView().findViewById(R.id.dialog_date)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		tap(dialog, R.id.button_yes);
	}

	public static void tap(DialogFragment dialog, int viewId)
	{
		dialog.getView().findViewById(viewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void tap(Activity activity, int viewId)
	{
		View view = activity.findViewById(viewId);
		assertTrue("not shown: " + viewId, view.isShown());
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	//Waits for the screen that the activity starts and opens it
	public static <T extends Activity> T nextScreen(final Activity from, Class<T> type)
	{
		final Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	//First run of a fresh install, answered kg and no: the main screen
	public static <T extends Activity> T startToMainScreen(Class<T> mainType)
	{
		BloodPressure splash = Robolectric.buildActivity(BloodPressure.class).setup().get();
		tap(waitForDialog(splash, com.braneren.bloodpressure.dialogs.UnitsDialog.class), R.id.button_yes);
		tap(waitForDialog(splash, com.braneren.bloodpressure.dialogs.MedsDialog.class), R.id.button_no);
		return nextScreen(splash, mainType);
	}
}
