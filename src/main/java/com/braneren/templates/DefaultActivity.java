/*
 * Base activity for the app's screens. onCreate opens the database and checks the user values,
 * sets the layout that the subclass names through getContentViewId, then calls parseIntentData and
 * initializeUI in that order. The setup hooks, the dialog callbacks and navigateBack are empty
 * here, so a subclass overrides only the ones it uses.
 */
package com.braneren.templates;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.dialogs.DateDialogInterface;
import com.braneren.bloodpressure.user.UserManager;

public abstract class DefaultActivity extends FragmentActivity implements DateDialogInterface
{
	public abstract int getContentViewId();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//The process may start on any screen (e.g. from a notification)
		Database.openDatabase(this);
		UserManager.verifyUserValues(this);

		// The layout must be set before initializeApplication, because subclasses look up their
		// views in initializeUI.
		setContentView(getContentViewId());
		initializeApplication();
	}

	protected void initializeApplication()
	{
		// The intent is parsed before the UI is built, so initializeUI can use fields that come
		// from the intent.
		parseIntentData();
		initializeUI();
	}

	protected void parseIntentData()
	{
	}

	protected void initializeUI()
	{
	}

	//////////////////////////////////////////////////////////////////////////////
	//dialog hooks
	//////////////////////////////////////////////////////////////////////////////
	public void confirmationReceived(String sourceId)
	{
	}

	public void confirmationReceived(int confirmation, String sourceId)
	{
	}

	public void insertElementViaDialog(Object object)
	{
	}

	public void updateElementViaDialog(Object object)
	{
	}

	public void deleteElementViaDialog(Object object)
	{
	}

	@Override
	public void updateInput(String tag, String value)
	{
	}

	//////////////////////////////////////////////////////////////////////////////
	//navigation
	//////////////////////////////////////////////////////////////////////////////
	@Override
	public void onBackPressed()
	{
		navigateBack();
		// navigateBack runs before the default back handling; in menu screens it starts the main
		// screen first.
		super.onBackPressed();
	}

	protected void navigateBack()
	{
	}

	protected void navigateToWebpage(String url)
	{
		// Hands the address to whichever app handles ACTION_VIEW for it.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	//Analytics hook: Google Analytics is not rebuilt, this plain stand-in only logs the button
	protected void trackButton(String name)
	{
		Log.d("BloodPressure", "button: " + name);
	}

	public int getResColor(int colorRes)
	{
		// Resolves a color resource id to its packed ARGB value.
		return getResources().getColor(colorRes);
	}
}
