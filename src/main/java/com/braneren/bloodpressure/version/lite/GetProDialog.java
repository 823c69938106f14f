/*
 * Confirmation dialog that offers the pro edition. showNewInstance passes the title and message
 * resource ids to ConfirmationDialog as arguments under the keys title and text, then shows the
 * dialog. initButtons relabels the layout's two buttons: yes opens the market page for the pro
 * package and then closes the dialog, and no keeps the base dialog's negative listener.
 */
package com.braneren.bloodpressure.version.lite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.braneren.toolkit.MarketToolkit;
import com.braneren.ui.ConfirmationDialog;
import com.braneren.bloodpressure.R;

public class GetProDialog extends ConfirmationDialog 
{	
	public static final String TAG = "getProDialog";	
	private static final String PRO_PACKAGE_NAME = "com.braneren.bloodpressurepro";

	public static void showNewInstance(FragmentActivity parent)
	{
		GetProDialog getProDialog = new GetProDialog();
		
		Bundle params = new Bundle();
		params.putInt("title", R.string.app_name);
		params.putInt("text", com.braneren.bloodpressure.R.string.get_pro_message);
		getProDialog.setArguments(params);
		getProDialog.show(parent);
	}

	@Override
	protected void initButtons(View dialog)
	{
		Button positiveButton = (Button)dialog.findViewById(R.id.button_yes);
		positiveButton.setText(com.braneren.bloodpressure.R.string.get_pro_button);
		positiveButton.setOnClickListener(getProListener);
		
		Button negativeButton = (Button)dialog.findViewById(R.id.button_no);
		negativeButton.setText(R.string.button_cancel);
		negativeButton.setOnClickListener(getNegativeOnClickListener());
	}

	private View.OnClickListener getProListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The dialog closes whether or not the market could be opened, because
			// navigateToMarket swallows its errors.
			navigateToMarket();
			dismissDialog();
		}		
	};

	/**
	 * Builds a VIEW intent from the market link for the pro package; any failure, such as no app
	 * able to handle the link, is ignored and nothing is shown to the user.
	 */
	private void navigateToMarket()
	{		
		try
		{		
			String getProLink = MarketToolkit.getMarketLink(PRO_PACKAGE_NAME);
			Uri getProUri = Uri.parse(getProLink);		    
		    Intent getProIntent = new Intent(Intent.ACTION_VIEW, getProUri);
		    // NEW_TASK starts the market in its own task rather than on this app's back stack.
		    getProIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    
			startActivity(getProIntent);
		}
		catch(Exception e)
		{
		
		}
	}
}
