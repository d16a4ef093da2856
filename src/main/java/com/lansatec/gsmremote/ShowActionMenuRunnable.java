/*
 * Wraps showActionMenu in a Runnable so that it can be handed to a handler or to the UI thread.
 */
package com.lansatec.gsmremote;

class ShowActionMenuRunnable implements Runnable
{
	final GMRCMainActivity activity;
	
	ShowActionMenuRunnable(GMRCMainActivity activity)
	{
		this.activity = activity;
	}

	public void run() 
	{
		activity.showActionMenu();
	}
}
