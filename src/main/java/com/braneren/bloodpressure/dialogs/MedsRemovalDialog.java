/*
 * Asks the user to confirm removing a medication and passes the answer to the MedsManagerDialog
 * that opened it. showNewInstance records the calling dialog fragment as the target and shows this
 * dialog in that fragment's activity. Each button calls medRemovalConfirmationReceived, with true
 * for yes and false for no, and then dismisses. Unlike the other confirmation dialogs here, it
 * does not call setCancelable(false).
 */
package com.braneren.bloodpressure.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.meds.MedsManagerDialog;
import com.braneren.ui.ConfirmationDialog;

public class MedsRemovalDialog extends ConfirmationDialog {

/*  -----------------------------------------------------------------------------------------------
        CONSTANTS
    ----------------------------------------------------------------------------------------------- */

    public static final String TAG = "medsRemovalDialog";


/*  -----------------------------------------------------------------------------------------------
        CREATION
    ----------------------------------------------------------------------------------------------- */

    public static void showNewInstance(DialogFragment target) {
        MedsRemovalDialog dialog = new MedsRemovalDialog();

        Bundle params = new Bundle();
        params.putInt("title", R.string.meds_dialog_title);
        params.putInt("text", R.string.meds_dialog_removal);
        dialog.setArguments(params);

        // The target link is how the button listeners find the caller later through
        // getTargetFragment.
        dialog.setTargetFragment(target, -1);
        FragmentActivity parent = target.getActivity();
        dialog.show(parent);
    }


/*  -----------------------------------------------------------------------------------------------
        DEFAULT
    ----------------------------------------------------------------------------------------------- */

    @Override
    protected void initButtons(View dialog) {
        Button positiveButton = (Button) dialog.findViewById(R.id.button_yes);
        positiveButton.setOnClickListener(getOnClickListener(true));

        Button negativeButton = (Button) dialog.findViewById(R.id.button_no);
        negativeButton.setOnClickListener(getOnClickListener(false));
    }


    /**
     * delete is fixed per button when the listener is created: true for yes, false for no.
     */
    private View.OnClickListener getOnClickListener(final boolean delete) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                Fragment targetFragment = getTargetFragment();

                // instanceof is false for null as well, so with a missing or other target the
                // answer is dropped, but the dialog still closes.
                if (targetFragment instanceof MedsManagerDialog) {
                    MedsManagerDialog parent = (MedsManagerDialog) targetFragment;
                    parent.medRemovalConfirmationReceived(delete);
                }

                dismissDialog();
            }
        };
    }

}
