/*
 * Non-cancelable notice, titled with the app name, telling the user that an update is required.
 * The positive button sends the user to the store listing through RateMeDialog.navigateToMarket.
 * Both buttons end in reportClick, which notifies the hosting DefaultActivity with this dialog's
 * TAG and dismisses the dialog. The activity therefore learns that the dialog closed, but not
 * which button closed it.
 */
package com.braneren.bloodpressure.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.braneren.bloodpressure.R;
import com.braneren.templates.DefaultActivity;
import com.braneren.ui.ConfirmationDialog;

public class DatabaseUpdateDialog extends ConfirmationDialog {

/*  -----------------------------------------------------------------------------------------------
        CONSTANTS
    ----------------------------------------------------------------------------------------------- */

    public static final String TAG = "databaseUpdateDialog";


/*  -----------------------------------------------------------------------------------------------
        CREATION
    ----------------------------------------------------------------------------------------------- */

    public static void showNewInstance(FragmentActivity parent) {
        DatabaseUpdateDialog dialog = new DatabaseUpdateDialog();

        Bundle params = new Bundle();
        params.putInt("title", R.string.app_name);
        params.putInt("text", R.string.update_required);
        dialog.setArguments(params);

        dialog.setCancelable(false);
        dialog.show(parent);
    }


/*  -----------------------------------------------------------------------------------------------
        BUTTON HANDLING
    ----------------------------------------------------------------------------------------------- */

    @Override
    protected View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // The host must be a DefaultActivity; any other activity makes this cast throw
                // ClassCastException.
                DefaultActivity activity = (DefaultActivity) getActivity();
                RateMeDialog.navigateToMarket(activity);
                // Navigation starts before reportClick dismisses the dialog, while getActivity()
                // still returns the host.
                reportClick();
            }
        };
    }


    @Override
    protected View.OnClickListener getNegativeOnClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                reportClick();
            }
        };
    }


    private void reportClick() {
        ((DefaultActivity)getActivity()).confirmationReceived(TAG);
        dismissDialog();
    }

    
}
