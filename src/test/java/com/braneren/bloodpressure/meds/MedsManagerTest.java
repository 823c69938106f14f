/*
 * Drives the medicines manager screen end to end under Robolectric. Each test stores medicines and
 * entries through DatabaseMeds and DatabaseEntries, opens the screen from the main menu or the
 * first-run flow, then taps rows, the add button and dialog buttons. It checks both what the list
 * shows and what the database holds. The helpers rows, tapMed and tapAdd lay out and read or click
 * the ExpandableListView, save fills the name field and taps save, and idle drains the main looper
 * so posted work lands before the assertions. The last test checks the medids text encoding and
 * its lookups directly.
 */
package com.braneren.bloodpressure.meds;

import static com.braneren.bloodpressure.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.braneren.bloodpressure.BloodPressure;
import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.database.sub.DatabaseMeds;
import com.braneren.bloodpressure.dialogs.MedsDialog;
import com.braneren.bloodpressure.dialogs.MedsRemovalDialog;
import com.braneren.bloodpressure.dialogs.UnitsDialog;
import com.braneren.bloodpressure.main.MainActivity;
import com.braneren.bloodpressure.main.entries.adapters.EntryMedsManager;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.ui.TitleRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class MedsManagerTest
{
	//The manager, opened through the menu of the main screen (after the given stored data)
	private static MedsManager openManager(Runnable stored)
	{
		// stored runs only once the app has reached the main screen, so whatever it inserts is in
		// the database when the manager builds its list.
		MainActivity main = startToMainScreen(MainActivity.class);
		stored.run();
		tap(main, R.id.menu_meds);
		return nextScreen(main, MedsManager.class);
	}

	//What the list shows, top to bottom: group titles as "# title", medicines by name
	private static List<String> rows(MedsManager manager)
	{
		ExpandableListView list = (ExpandableListView) manager.findViewById(android.R.id.list);
		// An AdapterView creates its row views only during layout, so the list is measured and
		// laid out at a fixed 480 by 2000 size before getChildAt can return rows; 2000 is tall
		// enough for the few rows these tests create.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
		{
			View row = list.getChildAt(i);
			// Only visible children are reported, matching what the user sees.
			if (row.getVisibility() != View.VISIBLE)
				continue;
			// TitleRow children are group headers and get the "# " prefix; every other row is read
			// from its medicine_name label.
			if (row instanceof TitleRow)
				rows.add("# " + ((TextView) row.findViewById(R.id.title_row_text)).getText());
			else
				rows.add(((TextView) row.findViewById(R.id.medicine_name)).getText().toString());
		}
		return rows;
	}

	private static MedsManagerDialog tapMed(MedsManager manager, String name)
	{
		// Called for its layout step, so the row views exist before the search below.
		rows(manager);
		ExpandableListView list = (ExpandableListView) manager.findViewById(android.R.id.list);
		for (int i = 0; i < list.getChildCount(); i++)
		{
			TextView label = (TextView) list.getChildAt(i).findViewById(R.id.medicine_name);
			// Title rows have no medicine_name view, so label is null for them; the match is on
			// the exact displayed text.
			if (label != null && label.getText().toString().equals(name))
			{
				// performItemClick takes an adapter position, so the child index is offset by
				// getFirstVisiblePosition, which is 0 on an unscrolled list.
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				return (MedsManagerDialog) waitForDialog(manager, MedsManagerDialog.class);
			}
		}
		// A missing row fails the test here instead of returning no dialog.
		throw new AssertionError("no row " + name);
	}

	private static MedsManagerDialog tapAdd(MedsManager manager)
	{
		// The "+" button is found by its text among the siblings of button_back; every child of
		// that bar is cast to Button.
		ViewGroup bar = (ViewGroup) manager.findViewById(R.id.button_back).getParent();
		for (int i = 0; i < bar.getChildCount(); i++)
			if ("+".equals(((Button) bar.getChildAt(i)).getText().toString()))
				bar.getChildAt(i).performClick();
		return (MedsManagerDialog) waitForDialog(manager, MedsManagerDialog.class);
	}

	private static void save(DialogFragment dialog, String name)
	{
		((TextView) dialog.getView().findViewById(R.id.meds_dialog_name)).setText(name);
		tap(dialog, R.id.button_save);
	}

	private static String idOf(String name)
	{
		// Looks the name up among DatabaseMeds.MED_ALL by exact match and returns its id; null
		// means no such medicine, which the tests use to check deletion.
		for (Map.Entry<String, String> med : DatabaseMeds.getUserMeds(DatabaseMeds.MED_ALL).entrySet())
			if (med.getValue().equals(name))
				return med.getKey();
		return null;
	}

	//A medication entry, stored through the app's database code
	private static void insertMedEntry(String medIds)
	{
		ContentValues entry = new ContentValues();
		entry.put("type", 2);
		entry.put("date", "2024-05-01");
		entry.put("time", "08:00");
		// medids lists each medicine as ";id:dose;", e.g. ";5:1;" for id 5 with dose 1, or ";5:;"
		// with no dose.
		entry.put("medids", medIds);
		DatabaseEntries.insertEvent(entry);
	}

	private static List<String> entryMedIds()
	{
		List<String> medIds = new ArrayList<>();
		// The deletion test compares this list in the order the cursor returns the entries.
		Cursor cursor = DatabaseEntries.getEntryExportCursor(null, false);
		while (cursor.moveToNext())
			medIds.add(cursor.getString(cursor.getColumnIndex("medids")));
		cursor.close();
		return medIds;
	}

	private static void idle()
	{
		// Runs the tasks already posted to the main looper; the tests call it after a save or
		// delete and before checking the list or the open dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsActiveMedicinesAndArchivedOnesUnderTheirOwnTitle()
	{
		MedsManager manager = openManager(() -> { DatabaseMeds.insertMed("beta"); DatabaseMeds.insertMed("Alpha"); });
		// Opened from the main menu, the back button stays hidden; the first-run test below is
		// where it shows.
		assertEquals(View.GONE, manager.findViewById(R.id.button_back).getVisibility());
		// Names sort regardless of case: "beta" was inserted first, yet "Alpha" comes before it.
		assertEquals(List.of("# Active medicines", "Alpha", "beta"), rows(manager));

		// An entry uses beta, so once archived it is kept rather than dropped when the manager
		// opens again.
		insertMedEntry(";" + idOf("beta") + ":;");
		DatabaseMeds.updateMed(idOf("beta"), "beta", false);
		// The manager is reopened through the main screen so its list is rebuilt from the
		// database.
		tap(manager, R.id.menu_main);
		MainActivity main = nextScreen(manager, MainActivity.class);
		tap(main, R.id.menu_meds);
		manager = nextScreen(main, MedsManager.class);
		assertEquals(List.of("# Active medicines", "Alpha", "# Archived medicines", "beta"), rows(manager));
	}

	@Test
	public void addingAMedicineRefusesAnEmptyName()
	{
		MedsManager manager = openManager(() -> {});
		MedsManagerDialog dialog = tapAdd(manager);
		// A new medicine has nothing to delete, so the delete button is hidden.
		assertEquals(View.GONE, dialog.getView().findViewById(R.id.button_delete).getVisibility());

		save(dialog, "");
		assertEquals("Enter the name of the medicine.", ShadowToast.getTextOfLatestToast());
		// The same dialog object still open means the refused save did not dismiss it.
		assertSame(dialog, dialogOf(manager));
		assertTrue(DatabaseMeds.getUserMeds(DatabaseMeds.MED_ALL).isEmpty());

		save(dialog, "Aspirin");
		idle();
		assertNull(dialogOf(manager));
		assertEquals(List.of("# Active medicines", "Aspirin"), rows(manager));
		// The saved name also reaches the user's medicine list held by UserManager.
		assertEquals("Aspirin", UserManager.getUserMeds().getNameForId(idOf("Aspirin")));
	}

	@Test
	public void tappingAMedicineRenamesIt()
	{
		MedsManager manager = openManager(() -> {});
		// Saved with a typo so the rename can be checked against the same id.
		save(tapAdd(manager), "Aspirn");
		String id = idOf("Aspirn");

		MedsManagerDialog dialog = tapMed(manager, "Aspirn");
		assertEquals("Aspirn", ((TextView) dialog.getView().findViewById(R.id.meds_dialog_name)).getText().toString());
		assertEquals("Delete", ((Button) dialog.getView().findViewById(R.id.button_delete)).getText().toString());
		save(dialog, "Aspirin");
		idle();
		assertEquals(List.of("# Active medicines", "Aspirin"), rows(manager));
		// Renaming keeps the id, so entries that refer to it still point at the medicine.
		assertEquals(id, idOf("Aspirin"));
	}

	@Test
	public void deletingAMedicineDeletesItOrOffersRemovalFromEntriesOrArchive()
	{
		MedsManager manager = openManager(() -> {});
		for (String name : new String[] {"Unused", "Removed", "Kept", "Archived"})
			save(tapAdd(manager), name);
		String removed = idOf("Removed"), kept = idOf("Kept"), archived = idOf("Archived");
		insertMedEntry(";" + removed + ":1;");
		// Removed is alone in the first entry and shares the second with Kept; Archived has the
		// third; Unused is in none.
		insertMedEntry(";" + removed + ":2;;" + kept + ":5;");
		insertMedEntry(";" + archived + ":;");

		//no entries: deleted at once
		tap(tapMed(manager, "Unused"), R.id.button_delete);
		idle();
		assertNull(idOf("Unused"));
		assertNull(dialogOf(manager));

		//entries: "yes" removes it from all entries, deleting those left without medicine
		tap(tapMed(manager, "Removed"), R.id.button_delete);
		// Because entries refer to it, delete opens MedsRemovalDialog instead of deleting at once.
		DialogFragment removal = waitForDialog(manager, MedsRemovalDialog.class);
		assertEquals("Remove medicine", ((TextView) removal.getView().findViewById(R.id.dialog_title)).getText().toString());
		tap(removal, R.id.button_yes);
		idle();
		assertNull(idOf("Removed"));
		// The first entry held only Removed and is gone; ";removed:2;;kept:5;" became ";kept:5;";
		// the Archived entry is untouched.
		assertEquals(List.of(";" + kept + ":5;", ";" + archived + ":;"), entryMedIds());

		//"no" with the name cleared: refused, the dialog stays
		MedsManagerDialog archive = tapMed(manager, "Archived");
		((TextView) archive.getView().findViewById(R.id.meds_dialog_name)).setText("");
		tap(archive, R.id.button_delete);
		tap(waitForDialog(manager, MedsRemovalDialog.class), R.id.button_no);
		idle();
		assertEquals(manager.getString(R.string.meds_empty_name_error), ShadowToast.getTextOfLatestToast());
		assertSame(archive, dialogOf(manager));
		// Cancel closes the refused dialog so the next tap starts from the stored name.
		tap(archive, R.id.button_cancel);

		//"no" archives it
		tap(tapMed(manager, "Archived"), R.id.button_delete);
		tap(waitForDialog(manager, MedsRemovalDialog.class), R.id.button_no);
		idle();
		assertNull(dialogOf(manager));
		// Kept stays active and Archived moves under the archived title.
		assertEquals(List.of("# Active medicines", "Kept", "# Archived medicines", "Archived"), rows(manager));
		// Archiving changes no entries: both remaining entries are still stored.
		assertEquals(2, entryMedIds().size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) //real text widths
	public void anArchivedMedicineCanBeRestored()
	{
		MedsManager manager = openManager(() -> {
			DatabaseMeds.insertMed("Aspirin");
			insertMedEntry(";" + idOf("Aspirin") + ":;");
			DatabaseMeds.updateMed(idOf("Aspirin"), "Aspirin", false);
		});
		// With no active medicines the active title is still shown, with no rows under it.
		assertEquals(List.of("# Active medicines", "# Archived medicines", "Aspirin"), rows(manager));

		MedsManagerDialog dialog = tapMed(manager, "Aspirin");
		Button restore = (Button) dialog.getView().findViewById(R.id.button_delete);
		assertEquals("Restore", restore.getText().toString());
		// getLineCount depends on measured text, which is why this test runs in native graphics
		// mode.
		assertEquals(1, restore.getLineCount()); //the dialog is wide enough
		tap(dialog, R.id.button_delete);
		idle();
		assertEquals(List.of("# Active medicines", "Aspirin"), rows(manager));
		assertTrue(UserManager.getUserMeds().activeMedsPresent());
	}

	@Test
	public void openingDropsUnusedArchivedMedicinesAndTheFirstRunBackLeadsToTheMainScreen()
	{
		// Starting from the launcher activity brings up the first-run dialogs: units first, then
		// the medicines prompt.
		BloodPressure splash = Robolectric.buildActivity(BloodPressure.class).setup().get();
		tap(waitForDialog(splash, UnitsDialog.class), R.id.button_yes);
		DatabaseMeds.insertMed("Used");
		DatabaseMeds.insertMed("Unused");
		insertMedEntry(";" + idOf("Used") + ":;");
		DatabaseMeds.updateMed(idOf("Used"), "Used", false);
		// Both medicines are archived, but only Used has an entry.
		DatabaseMeds.updateMed(idOf("Unused"), "Unused", false);

		// Accepting opens the manager, which by then has dropped Unused since no entry uses it.
		tap(waitForDialog(splash, MedsDialog.class), R.id.button_yes);
		MedsManager manager = nextScreen(splash, MedsManager.class);
		assertNull(idOf("Unused"));
		assertEquals(List.of("# Active medicines", "# Archived medicines", "Used"), rows(manager));
		// In this flow back is shown; it finishes the manager and leads to the main screen.
		tap(manager, R.id.button_back);
		assertTrue(manager.isFinishing());
		nextScreen(manager, MainActivity.class);
	}

	@Test
	public void medIdsEncodingParsesRemovesAndMatchesWholeIds()
	{
		Vector<String> ids = new Vector<>();
		HashMap<String, String> doses = new HashMap<>();
		// ";1:2.5;;11:;" yields ids "1" and "11" in order, with doses "2.5" and "" (an empty dose
		// is kept as "").
		EntryMedsManager.parseSelectedMeds(";1:2.5;;11:;", ids, doses);
		assertEquals(List.of("1", "11"), ids);
		assertEquals("2.5", doses.get("1"));
		assertEquals("", doses.get("11"));

		// Removal matches whole ids: removing "1" leaves ";11:;" intact, and removing "11" leaves
		// ";1:2.5;".
		assertEquals(";11:;", EntryMedsManager.removeMedFromMedIds(";1:2.5;;11:;", "1"));
		assertEquals(";1:2.5;", EntryMedsManager.removeMedFromMedIds(";1:2.5;;11:;", "11"));

		// No screen is opened in this test, so the database is initialized here before entries are
		// stored.
		Database.initializeDatabase(RuntimeEnvironment.getApplication());
		insertMedEntry(";11:1;;21:;");
		// "1" is not found inside "11" or "21"; only the whole id counts.
		assertFalse(DatabaseEntries.medEntriesExist("1"));
		assertTrue(DatabaseEntries.medEntriesExist("11"));
		// Here "1" is a whole id after "3", so the lookup now succeeds.
		insertMedEntry(";3:;;1:2;");
		assertTrue(DatabaseEntries.medEntriesExist("1"));
	}
}
