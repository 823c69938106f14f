/*
 * Base screen for list activities. After the parent initialization it finds the standard list
 * view, attaches the empty-state text view and turns off overscroll. Only then does it call the
 * subclass's prepareListView, which can rely on all of that being ready.
 */
package com.braneren.templates;

import android.widget.ListView;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.toolkit.UIToolkit;

public abstract class DefaultListActivity extends DefaultActivity
{
	private ListView listView = null;
	protected TextView listEmptyView;
	
	@Override
	protected void initializeApplication()
	{
		super.initializeApplication();

		listView = getPreparedListView();
		prepareListView();
	}

	private ListView getPreparedListView()
	{
		ListView listView = getListView();
		setListEmptyView(listView);
		UIToolkit.disableOverScroll(listView);
		return listView;
	}

	private void setListEmptyView(ListView listView)
	{
		// The layout must contain this TextView and the standard list id, otherwise findViewById
		// returns null and the following calls throw.
		listEmptyView = (TextView)findViewById(R.id.list_view_empty);
		int emptyListText = getEmptyListString();
		listEmptyView.setText(emptyListText);
		listView.setEmptyView(listEmptyView);
	}
	
	/**
	 * Subclasses override this to show their own empty-list message.
	 */
	protected int getEmptyListString()
	{
		return R.string.list_empty;
	}

	protected ListView getListView()
	{
		if(listView == null)
			listView = (ListView)findViewById(android.R.id.list);
		return listView;
	}
	
	protected abstract void prepareListView();
}
