/*
 * Runs the "rate me" prompt and the reminder schedule behind it, kept as one string preference.
 * The preference is absent before first use, holds the date of the last reminder reset, or holds
 * DONT_ASK_AGAIN once the user has rated or declined. willDisplayRateMeDialog reads that value to
 * decide whether the dialog is due. The button handler then writes a new value after the chosen
 * action, and only "later" keeps the reminder cycle alive.
 */
package com.braneren.bloodpressure.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.MarketToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.ui.FormDialog;

import java.util.Date;

public class RateMeDialog extends FormDialog
{
	//------------------------CONSTANTS
	public static final String TAG = "rateMeDialog";

	/**
	 * Preference key shared by getReminderDate and saveReminderDate.
	 */
	private static final String RATEME_PREFERENCE = "rateme_reminder";
	/**
	 * Sentinel stored in place of a date; once saved, willDisplayRateMeDialog always returns
	 * false.
	 */
	private static final String DONT_ASK_AGAIN = "-1";

	/**
	 * Each of these buttons gets the same listener; the selection is read from the clicked
	 * button's tag, not from its id.
	 */
	private static final int[] BUTTON_IDS = { R.id.rateme_now, R.id.rateme_later, R.id.rateme_never };

	public static final String SELECTION_NOW = "now";
	public static final String SELECTION_LATER = "later";
	public static final String SELECTION_NEVER = "never";

	/**
	 * 3 × 86,400,000 = 259,200,000 ms, which still fits in an int.
	 */
	private static final int REMINDER_INTERVAL = 3 * (24 * 60 * 60 * 1000); // 3 days
	private static final int DAY_IN_MILLISECONDS = (24 * 60 * 60 * 1000); // 1 day

	//------------------------HANDLER
	private View.OnClickListener rateMeListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View button)
		{
			// The tag must hold one of the SELECTION_ strings; a tag matching neither "now" nor
			// "later" falls through to the never branch.
			String action = (String) button.getTag();
			performRateMeAction(action);
			// Dismisses after the preference is written, so the choice is saved even though the
			// dialog cannot be cancelled.
			dismissDialog();
		}
	};


	//------------------------DIALOG POPUP
	public static void showNewInstance(FragmentActivity parent)
	{
		RateMeDialog rateMeDialog = new RateMeDialog();
		// Not cancellable, so the user has to press one of the three buttons, and a choice is
		// always recorded.
		rateMeDialog.setCancelable(false);
		rateMeDialog.show(parent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View dialog = inflater.inflate(R.layout.rateme_dialog, container, false);
		initText(dialog);
		initButtons(dialog);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// setStyle has to run in onCreate, before DialogFragment builds its dialog, for the style
		// and theme to apply.
		int style = DialogFragment.STYLE_NO_TITLE;
		int theme = R.style.dialogTheme;
		setStyle(style, theme);
	}

	//------------------------LOAD RESOURCE
	protected void initText(View dialog)
	{
		TextView dialogText = (TextView) dialog.findViewById(R.id.dialog_text);
		Activity parent = getActivity();
		String title = MarketToolkit.getFullRateMeText(parent, R.string.rateme);
		dialogText.setText(title);
	}

	protected void initButtons(View dialog)
	{
		for (int id : BUTTON_IDS)
		{
			Button button = (Button) dialog.findViewById(id);
			button.setOnClickListener(rateMeListener);
		}
	}


	//------------------------ACTIONS
	private void performRateMeAction(String action)
	{
		DefaultActivity activity = (DefaultActivity) getActivity();

		// "later" resets the stored date to now, restarting the three-day wait; "now" and "never"
		// both end the reminders for good.
		if (SELECTION_LATER.equalsIgnoreCase(action))
		{
			updateReminderDate(false, activity);
		}
		else
		{
			if (SELECTION_NOW.equalsIgnoreCase(action))
			{
				// The reminder is set to never after this call even if opening the store failed,
				// because navigateToMarket swallows its exceptions.
				navigateToMarket(activity);
			}

			updateReminderDate(true, activity);
		}
	}

	public static void navigateToMarket(Context context)
	{
		try
		{
			String fromPackageName = getPackageName(context);
			String link = MarketToolkit.getMarketLink(fromPackageName);
			Uri uri = Uri.parse(link);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK is needed because the caller may pass a non-Activity Context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		catch (Exception e)
		{

		}
	}

	private static String getPackageName(Context context)
	{
		return Toolkit.getPackageName(context);
	}

	//------------------------REMINDER CHECKING
	public static boolean willDisplayRateMeDialog(Context context)
	{
		boolean displayDialog = false;

		// When hideProFeatures returns true the preference is not read or written, and the method
		// returns false.
		if (!MarketToolkit.hideProFeatures())
		{
			//previously set date
			String reminderDate = getReminderDate(context);

			//first use
			if (reminderDate == null)
			{
				// First call: the current date is stored and false is returned, so the earliest
				// prompt comes three days later.
				updateReminderDate(false, context);
			}
			//if reminders aren't deactivated, check the interval
			else if (!DONT_ASK_AGAIN.equalsIgnoreCase(reminderDate))
			{
				// Example: 72 hours after the stored date the difference is 259,200,000 ms, which
				// meets the >= test and returns true; at 71 hours it returns false.
				displayDialog = reminderIntervalExceeded(reminderDate);
			}
		}

		return displayDialog;
	}

	private static String getReminderDate(Context context)
	{
		String date = null;

		SharedPreferences preferences = UserManager.getPreferences(context);

		// contains() is checked first so that an absent key reliably gives null, marking first
		// use.
		if (preferences.contains(RATEME_PREFERENCE))
		{
			date = preferences.getString(RATEME_PREFERENCE, null);
		}

		return date;
	}

	private static void updateReminderDate(boolean setToNever, Context context)
	{
		String date = DONT_ASK_AGAIN;

		if (!setToNever)
		{
			date = DateToolkit.getCurrentDate();
		}

		saveReminderDate(date, context);
	}

	private static void saveReminderDate(String reminderDate, Context context)
	{
		SharedPreferences preferences = UserManager.getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(RATEME_PREFERENCE, reminderDate);
		// commit() writes synchronously and blocks until the value is stored.
		editor.commit();
	}

	private static boolean reminderIntervalExceeded(String reminderDate)
	{
		//current time
		Date currentDate = new Date();

		//reminder date
		Date previousDate = DateToolkit.getDateFromString(reminderDate);

		//interval check
		return (currentDate.getTime() - previousDate.getTime()) >= REMINDER_INTERVAL;
	}
}
