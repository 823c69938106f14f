/*
 * Gives list screens the same menu clicks and back-to-main behaviour as MenuActivity by calling
 * its package-level static helpers.
 */
package com.braneren.templates;

import android.view.View;

public abstract class MenuListActivity extends DefaultListActivity
{
	//Menu item click handler (layout menu)
	public void onMenuClick(View view)
	{
		MenuActivity.navigateFromMenu(this, view);
	}

	@Override
	protected void navigateBack()
	{
		MenuActivity.navigateToMain(this);
	}
}
