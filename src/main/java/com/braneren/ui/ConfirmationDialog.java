/*
 * Yes/no dialog whose title and message come from its arguments and whose yes button reports a
 * caller-chosen targetId to the hosting DefaultActivity. showNewInstance builds the arguments and
 * sets targetId on the instance. onSaveInstanceState writes targetId to the saved state and
 * onCreateView reads it back, so it survives re-creation. The no button only dismisses. Subclasses
 * can replace the layout through getLayoutResource, keeping the ids that initText and initButtons
 * look up.
 */
package com.braneren.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.templates.DefaultActivity;

public class ConfirmationDialog extends FormDialog
{
    public static final String TAG = "confirmationDialog";
    /**
     * Not stored in the arguments Bundle, so after re-creation it comes back only through the
     * saved state.
     */
    public String targetId;

    /**
     * Resolves the text id to a string right away, so the dialog always receives a "textRes"
     * string.
     */
    public static void showNewInstance(FragmentActivity parent, int title, int text, String targetId)
    {
        String textRes = parent.getString(text);
        showNewInstance(parent, title, textRes, targetId);
    }

    public static void showNewInstance(FragmentActivity parent, int title, String textRes, String targetId)
    {
        ConfirmationDialog dialog = new ConfirmationDialog();
        Bundle params = new Bundle();

        params.putInt("title", title);
        params.putString("textRes", textRes);
        dialog.setArguments(params);
        dialog.targetId = targetId;
        dialog.show(parent);
    }

    @Override
    public void onSaveInstanceState(Bundle savedState)
    {
        savedState.putString("targetId", targetId);
        super.onSaveInstanceState(savedState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Must run before the view is built. On first creation the state is null, and the value
        // set by showNewInstance is kept.
        deserializeTargetId(savedInstanceState);

        int layoutResource = getLayoutResource();
        View dialog = inflater.inflate(layoutResource, container, false);

        initText(dialog);
        initButtons(dialog);
        return dialog;
    }

    protected int getLayoutResource()
    {
        return R.layout.confirmation_dialog;
    }

    private void deserializeTargetId(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
            targetId = savedInstanceState.getString("targetId");
    }

    protected void initText(View dialog)
    {
        Bundle params = getArguments();
        int title = params.getInt("title");

        TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        titleView.setText(title);

        TextView textView = (TextView) dialog.findViewById(R.id.dialog_text);
        // The factories never put "text", so -1 comes back and the "textRes" string is shown. The
        // int branch serves arguments that carry a "text" resource id.
        int text = params.getInt("text", -1);

        if (text != -1)
            textView.setText(text);
        else
        {
            String textRes = params.getString("textRes");
            textView.setText(textRes);
        }
    }

    protected void initButtons(View dialog)
    {
        Button positiveButton = (Button)dialog.findViewById(R.id.button_yes);
        positiveButton.setOnClickListener(getOnClickListener());

        Button negativeButton = (Button)dialog.findViewById(R.id.button_no);
        negativeButton.setOnClickListener(getNegativeOnClickListener());
    }

    protected View.OnClickListener getOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Requires the host to be a DefaultActivity, otherwise the click throws
                // ClassCastException. The confirmation is delivered before the dialog is
                // dismissed.
                DefaultActivity activity = (DefaultActivity)getActivity();
                activity.confirmationReceived(targetId);
                dismissDialog();
            }
        };
    }
}
