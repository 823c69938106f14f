/*
 * Lets the user choose kilograms or pounds for weight. The two confirmation buttons are relabelled
 * as kg and pound, and each passes its unit to updateSelectedUnit. A background task saves the
 * unit and recalculates stored values in the database, and only then closes the dialog. Closing
 * notifies the hosting DefaultActivity under TAG before the dialog is dismissed.
 */
package com.braneren.bloodpressure.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.DatabaseUnitConversion;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.user.UserValues;
import com.braneren.templates.DefaultActivity;
import com.braneren.ui.ConfirmationDialog;

public class UnitsDialog extends ConfirmationDialog
{
	public static final String TAG = "unitsDialog";

	public static void showNewInstance(FragmentActivity parent, boolean edit)
	{
		UnitsDialog dialog = new UnitsDialog();
		Bundle params = new Bundle();
		params.putInt("title", R.string.app_name);
		params.putInt("text", R.string.dialog_unit_select);
		params.putBoolean("edit", edit);
		dialog.setArguments(params);
		// Cancellable only when editing; on first selection the user must pick a unit.
		dialog.setCancelable(edit);
		dialog.show(parent);
	}

	@Override
	protected void initButtons(View dialog)
	{
		// The yes button means kilograms and the no button means pounds.
		Button positiveButton = (Button) dialog.findViewById(R.id.button_yes);
		positiveButton.setText(R.string.wizard_unit_weight_kg);
		positiveButton.setOnClickListener(getOnClickListener(UserValues.UNIT_KG));

		Button negativeButton = (Button) dialog.findViewById(R.id.button_no);
		negativeButton.setText(R.string.wizard_unit_weight_pound);
		negativeButton.setOnClickListener(getOnClickListener(UserValues.UNIT_POUND));
	}

	protected View.OnClickListener getOnClickListener(final int unitId)
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View button)
			{
				updateSelectedUnit(unitId);
			}
		};
	}

	private void updateSelectedUnit(int selectedUnitId)
	{
		boolean edit = getArguments().getBoolean("edit");
		UserValues userValues = UserManager.getUserValues();

		// Re-picking the current unit while editing closes the dialog without converting. On first
		// selection (edit false) the conversion always runs, even if the unit matches.
		if (edit && userValues.getWeightUnitID() == selectedUnitId)
		{
			closeDialog();
		}
		else
		{
			boolean isKg = (selectedUnitId == UserValues.UNIT_KG);
			DatabaseConversionTask conversionTask = new DatabaseConversionTask();
			// The context is set before execute because doInBackground needs it to save the user
			// values.
			conversionTask.context = getActivity();
			conversionTask.execute(isKg);
		}
	}

	private void closeDialog()
	{
		try
		{
			DefaultActivity activity = (DefaultActivity) getActivity();

			if (activity != null)
			{
				// Tells the activity the unit choice is finished; any exception here is swallowed
				// so the dismiss below still runs.
				activity.confirmationReceived(TAG);
			}
		}
		catch (Exception e)
		{

		}

		dismissDialog();
	}

	private class DatabaseConversionTask extends AsyncTask<Boolean, Void, Void>
	{
		private Context context;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Boolean... params)
		{
			// Runs off the UI thread. The new unit is saved before the database values are
			// recalculated.
			boolean isKg = params[0];
			UserValues userValues = UserManager.getUserValues();
			userValues.unitIsKg = isKg;
			UserManager.saveUserValues(context, userValues);
			DatabaseUnitConversion.recalculateUnits(isKg);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// onPostExecute runs on the UI thread, so the dialog closes only after the conversion
			// finishes.
			closeDialog();
		}
	}
}
