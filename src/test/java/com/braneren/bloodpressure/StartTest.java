/*
 * Robolectric tests of the first run: the splash asks the weight unit, then whether the user takes
 * medication, and the answers decide the next screen. Once both are answered, a second launch
 * skips the questions.
 */
package com.braneren.bloodpressure;

import static com.braneren.bloodpressure.AppTestSupport.*;
import static org.junit.Assert.*;

import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braneren.bloodpressure.dialogs.MedsDialog;
import com.braneren.bloodpressure.dialogs.UnitsDialog;
import com.braneren.bloodpressure.main.MainActivity;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.bloodpressure.meds.MedsManager;
import com.braneren.bloodpressure.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	private static String text(DialogFragment dialog, int id)
	{
		// Reads a text view inside the dialog's own view, so it works only once the dialog has
		// been created.
		return ((TextView) dialog.getView().findViewById(id)).getText().toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) //real text widths
	public void firstRunAsksUnitAndMedicationThenOpensMainScreen()
	{
		BloodPressure splash = Robolectric.buildActivity(BloodPressure.class).setup().get();
		DialogFragment units = waitForDialog(splash, UnitsDialog.class);
		assertEquals("Which unit do you use for your weight?", text(units, R.id.dialog_text));
		assertEquals("kg", text(units, R.id.button_yes));
		assertEquals("lb", text(units, R.id.button_no));

		// Yes means kilograms, and the answer is stored at once, before the medication question is
		// answered.
		tap(units, R.id.button_yes);
		DialogFragment meds = waitForDialog(splash, MedsDialog.class);
		assertTrue(UserManager.getUserValues().unitIsKg);
		assertFalse(UserManager.preferencesAreUndefined(UserManager.getPreferences(splash)));
		assertEquals("Do you take any medication?", text(meds, R.id.dialog_text));

		tap(meds, R.id.button_no);
		MainActivity main = nextScreen(splash, MainActivity.class);
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.new_entries);
		// Each template's title adds its line count, so the sum is 5 only when five templates each
		// fit on one line; a wrapped label raises it.
		int templates = 0;
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i).getTag() instanceof Entry)
				templates += ((TextView) bar.getChildAt(i).findViewById(R.id.entry_title)).getLineCount(); //labels unbroken
		assertEquals(5, templates);

		//second launch: the stored answers lead straight to the main screen
		BloodPressure again = Robolectric.buildActivity(BloodPressure.class).setup().get();
		nextScreen(again, MainActivity.class);
		assertNull(dialogOf(again));
	}

	@Test
	public void takingMedicationOpensTheMedicationManager()
	{
		BloodPressure splash = Robolectric.buildActivity(BloodPressure.class).setup().get();
		// No picks pounds; yes to medication then leads to the medication manager instead of the
		// main screen.
		tap(waitForDialog(splash, UnitsDialog.class), R.id.button_no);
		DialogFragment meds = waitForDialog(splash, MedsDialog.class);
		assertFalse(UserManager.getUserValues().unitIsKg);
		tap(meds, R.id.button_yes);
		nextScreen(splash, MedsManager.class);
	}
}
