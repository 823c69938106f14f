/*
 * Shows a non-cancelable dialog titled with the app name, carrying a message from the caller and a
 * single OK button. showNewInstance stores the title resource id and the message text in the
 * fragment arguments, and initText reads them back when the view is built. Because the arguments
 * are restored with the fragment, the text survives re-creation. initButtons relabels the positive
 * button and hides the negative one.
 */
package com.braneren.bloodpressure.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.ui.ConfirmationDialog;

public class AboutDialog extends ConfirmationDialog {

/*  -----------------------------------------------------------------------------------------------
        CONSTANTS
    ----------------------------------------------------------------------------------------------- */

    public static final String TAG = "aboutDialog";

    
/*  -----------------------------------------------------------------------------------------------
        CREATION
    ----------------------------------------------------------------------------------------------- */

    public static void showNewInstance(FragmentActivity parent, String message) {
        AboutDialog aboutDialog = new AboutDialog();

        Bundle params = new Bundle();
        params.putInt("title", R.string.app_name);
        params.putString("text", message);
        // Arguments rather than fields hold the title and text, because the framework restores
        // arguments when it re-creates the fragment.
        aboutDialog.setArguments(params);

        // With cancelling off, the back key and outside touches don't close the dialog; the user
        // has to press OK.
        aboutDialog.setCancelable(false);
        aboutDialog.show(parent);
    }

    
/*  -----------------------------------------------------------------------------------------------
        DEFAULT
    ----------------------------------------------------------------------------------------------- */

    @Override
    protected void initButtons(View dialog) {
        Button positiveButton = (Button) dialog.findViewById(R.id.button_yes);
        positiveButton.setText(R.string.button_ok);
        // The positive button reuses the listener supplied by the base class.
        positiveButton.setOnClickListener(getOnClickListener());

        Button negativeButton = (Button) dialog.findViewById(R.id.button_no);
        // GONE rather than INVISIBLE, so the hidden button takes no layout space and OK stands
        // alone.
        negativeButton.setVisibility(View.GONE);
    }

    @Override
    protected void initText(View dialog) {
        Bundle params = getArguments();

        // title holds a string resource id, so setText resolves it as a resource; the message is
        // already plain text.
        int title = params.getInt("title");       
        TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        titleView.setText(title);

        String text = params.getString("text");
        TextView textView = (TextView) dialog.findViewById(R.id.dialog_text);
        textView.setText(text);
    }

    
}
