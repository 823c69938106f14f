package com.braneren.bloodpressure.meds;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.database.sub.DatabaseMeds;
import com.braneren.bloodpressure.dialogs.MedsRemovalDialog;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.ConfirmationDialog;
import com.braneren.ui.Notifier;

/**
 * One dialog serves both adding ("edit" false) and editing ("edit" true, with medId, medName and
 * medEnabled). Every completed action ends in dismissDialog, which refreshes the MedsManager
 * lists.
 */
public class MedsManagerDialog extends ConfirmationDialog
{
    public static final String TAG = "medDialog";

    /**
     * Displays the dialog in creation mode.
     * @param parent
     */
    public static void showNewInstance(FragmentActivity parent)
    {
        MedsManagerDialog dialog = new MedsManagerDialog();
        Bundle params = new Bundle();
        params.putBoolean("edit", false);
        // Parameters go into the fragment arguments, which are kept when the fragment is
        // re-created.
        dialog.setArguments(params);
        dialog.show(parent);
    }

    /**
     * Displays the dialog in editing mode.
     * @param parent
     * @param id
     * @param name
     * @param enabled
     */
    public static void showNewInstance(FragmentActivity parent, String id, String name, boolean enabled)
    {
        MedsManagerDialog dialog = new MedsManagerDialog();
        Bundle params = new Bundle();
        params.putBoolean("edit", true);
        params.putString("medId", id);
        params.putString("medName", name);
        params.putBoolean("medEnabled", enabled);
        dialog.setArguments(params);
        dialog.show(parent);
    }

    /**
     * Creates the UI for the dialog.
     * Initializes EditTexts.
     * Prepares button actions.
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View dialog = inflater.inflate(R.layout.medicine_dialog, container, false);
        initEditText(dialog);
        initButtons(dialog);
        return dialog;
    }

    /**
     * Prepares the EditTexts in the UI.
     * @param dialog
     */
    private void initEditText(View dialog)
    {
        boolean isEdit;
        String name;
        Bundle params = getArguments();
        EditText nameField;
        isEdit = params.getBoolean("edit");

        // In add mode the name field keeps its layout default.
        if (isEdit) {
            name = params.getString("medName");
            nameField = getNameField(dialog);
            nameField.setText(name);
        }
    }

    /**
     * Returns the med name as modified by the user.
     * @param dialog
     * @return
     */
    private String getName(View dialog)
    {
        // A null dialog means the caller is a click handler, so the fragment's own view is used.
        dialog = (dialog == null) ? getView() : dialog;
        EditText editText = getNameField(dialog);
        Editable editable = editText.getText();
        return editable.toString();
    }

    private EditText getNameField(View dialog)
    {
        return (EditText) dialog.findViewById(R.id.meds_dialog_name);
    }

    /**
     * Initializes UI buttons and prepares the button actions.
     * @param dialog
     */
    @Override
    protected void initButtons(View dialog)
    {
        setupPrimaryButton(dialog);
        setupSecondaryButton(dialog);
        setupCancelButton(dialog);
    }

    /**
     * Prepares the main button based on the current activity mode.
     * @param dialog
     */
    private void setupPrimaryButton(View dialog)
    {
        Button primaryButton = (Button) dialog.findViewById(R.id.button_save);

        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // false keeps the med's enabled state and saves only the name.
                updateMedValues(false);
            }
        });
    }

    /**
     * Validates and saves the changes made by the user.
     */
    private void updateMedValues(boolean alterState)
    {
        String name = getName(null);

        // If the name is reported empty, a toast is shown and the dialog stays open for
        // correction.
        if (Toolkit.valueIsEmpty(name)) {
            displayEmptyNameError();
        } else {
            returnChanges(name, alterState);
        }
    }

    /**
     * Displays the user an error in case the name field is cleared.
     */
    private void displayEmptyNameError()
    {
        MedsManager parent = (MedsManager) getActivity();
        Notifier.showToast(parent, R.string.meds_empty_name_error);
    }

    /**
     * Saves the changes made by the user.
     * @param name
     * @param alterState
     */
    private void returnChanges(String name, boolean alterState)
    {
        boolean isEdit = isEdit();

        if (isEdit) {
            returnUpdatedState(name, alterState);
        } else if (!alterState) { //medicine state can't be altered in insertion mode.
            DatabaseMeds.insertMed(name);
        }

        dismissDialog();
    }

    /**
     * Notifies the parent activity of the changes made by the user.
     */
    @Override
    protected void dismissDialog()
    {
        // The host activity must be a MedsManager; the cast fails for any other host.
        super.dismiss();
        MedsManager parent = (MedsManager) getActivity();
        parent.updateLists();
    }

    /**
     * Returns whether the activity is in update mode.
     * @return
     */
    private boolean isEdit()
    {
        return getArguments().getBoolean("edit");
    }

    /**
     * Updates the changes made to the medicine data.
     * @param name
     * @param alterState
     */
    private void returnUpdatedState(String name, boolean alterState)
    {
        String id;
        String previousName;
        boolean enabled;
        Bundle params = getArguments();
        id = params.getString("medId");
        previousName = params.getString("medName");
        enabled = params.getBoolean("medEnabled");

        if (alterState) {
            // Toggles the state, for example enabled true becomes false.
            enabled = enabled ? false : true;
        }

        // The database write is skipped when the name is unchanged and the state was not toggled.
        if (!name.equals(previousName) || alterState) {
            DatabaseMeds.updateMed(id, name, enabled);
        }
    }

    /**
     * Prepares the optional secondary button.
     * @param dialog
     */
    private void setupSecondaryButton(View dialog)
    {
        Bundle params = getArguments();
        boolean isEdit = params.getBoolean("edit");
        Button secondaryButton = (Button) dialog.findViewById(R.id.button_delete);
        // The secondary button is hidden in add mode. It reads delete for enabled meds and restore
        // for disabled ones.
        UIToolkit.setNotGone(secondaryButton, isEdit);

        if (isEdit) {
            boolean enabled = params.getBoolean("medEnabled");
            secondaryButton.setText(enabled ? R.string.button_delete : R.string.button_restore);
            secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    secondaryButtonClick();
                }
            });
        }
    }

    /**
     * Performs the specific actions related to the secondary button click.
     */
    private void secondaryButtonClick()
    {
        boolean enabled = getArguments().getBoolean("medEnabled");

        if (enabled) {
            removeMed();
        } else {
            restoreMed();
        }
    }

    /**
     * Re-Enables an archived medicine.
     */
    private void restoreMed()
    {
        // Restore validates the current name field. An emptied name blocks the restore, and an
        // edited name is saved along with it.
        updateMedValues(true);
    }

    /**
     * Removes medicine from the database, if necessary launching the removal confirmation dialog.
     */
    private void removeMed()
    {
        String id = getMedId();
        boolean medEntriesExist = medEntriesExist();

        // Meds used by entries need the user to choose between removing and disabling. Unused meds
        // are deleted directly.
        if (medEntriesExist) {
            displayDeleteOrDeactivateDialog(id);
        } else {
            DatabaseMeds.deleteMed(id);
            dismissDialog();
        }
    }

    /**
     * Returns the medicine's id from the activity's arguments.
     * @return
     */
    private String getMedId()
    {
        return getArguments().getString("medId");
    }

    /**
     * Returns whether there are any entries containing the current  medicine.
     * @return
     */
    private boolean medEntriesExist()
    {
        String id = getMedId();
        return DatabaseEntries.medEntriesExist(id);
    }

    /**
     * Shows the dialog letting the user choose between removing the medicine from all entries or disabling it.
     * @param id
     */
    private void displayDeleteOrDeactivateDialog(String id)
    {
        MedsRemovalDialog.showNewInstance(this);
    }

    /**
     * Receives the users confirmation and removes the medicine if confirmed.
     * @param remove
     */
    public void medRemovalConfirmationReceived(boolean remove)
    {
        if (remove) {
            completelyRemoveMed();
            dismissDialog();
        } else {
            // Declining full removal toggles the enabled med to disabled, so it stays attached to
            // its entries.
            updateMedValues(true); // dismisses the dialog once the name is valid
        }
    }

    /**
     * Removed the medicine from the database completely.
     */
    private void completelyRemoveMed()
    {
        String id = getMedId();
        // The med is removed from entries before the med row itself, so no entry is left referring
        // to a deleted id.
        DatabaseEntries.removeMedFromEntries(id);
        DatabaseMeds.deleteMed(id);
    }

    /**
     * Setups the cancel button.
     * @param dialog
     */
    private void setupCancelButton(View dialog)
    {
        Button cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
        // Cancel uses the negative listener from the base confirmation dialog.
        cancelButton.setOnClickListener(getNegativeOnClickListener());
    }
}
