/*
 * Non-cancelable yes/no dialog about medication, whose message depends on the edit flag given to
 * showNewInstance. Each button calls confirmationReceived on the hosting DefaultActivity with its
 * mode, MODE_YES or MODE_NO, and this dialog's TAG, then dismisses the dialog. The activity tells
 * the two answers apart by that mode.
 */
package com.braneren.bloodpressure.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.braneren.bloodpressure.R;
import com.braneren.templates.DefaultActivity;
import com.braneren.ui.ConfirmationDialog;

public class MedsDialog extends ConfirmationDialog {

/*  -----------------------------------------------------------------------------------------------
        CONSTANTS
    ----------------------------------------------------------------------------------------------- */

    public static final String TAG = "medsDialog";

    /**
     * Answer codes passed to confirmationReceived.
     */
    public static final int MODE_NO = 0;
    public static final int MODE_YES = 1;

/*  -----------------------------------------------------------------------------------------------
        CREATION
    ----------------------------------------------------------------------------------------------- */

    public static void showNewInstance(FragmentActivity parent, boolean edit) {
        MedsDialog dialog = new MedsDialog();

        Bundle params = new Bundle();
        params.putInt("title", R.string.app_name);
        int text = edit ? R.string.dialog_medication_empty : R.string.dialog_medication_select;
        // The text is stored as a resource id, like the title.
        params.putInt("text", text);
        dialog.setArguments(params);

        dialog.setCancelable(false);
        dialog.show(parent);
    }


/*  -----------------------------------------------------------------------------------------------
        DEFAULT
    ----------------------------------------------------------------------------------------------- */

    @Override
    protected void initButtons(View dialog) {
        Button positiveButton = (Button) dialog.findViewById(R.id.button_yes);
        positiveButton.setOnClickListener(getOnClickListener(MODE_YES));

        Button negativeButton = (Button) dialog.findViewById(R.id.button_no);
        negativeButton.setOnClickListener(getOnClickListener(MODE_NO));
    }


    /**
     * This overload takes the mode and gives each button its own listener; it sits beside the base
     * class's no-argument getOnClickListener and does not replace it.
     */
    protected View.OnClickListener getOnClickListener(final int mode) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // The host must be a DefaultActivity or this cast throws ClassCastException.
                DefaultActivity activity = (DefaultActivity) getActivity();
                activity.confirmationReceived(mode, TAG);
                // Reporting happens before dismissal, while getActivity() still returns the host.
                dismissDialog();
            }
        };
    }

    
}
