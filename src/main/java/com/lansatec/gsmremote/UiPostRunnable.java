/*
 * Moves the lock check onto the UI thread by running a new ViewVisibilityRunnable there on each
 * run.
 */
package com.lansatec.gsmremote;

class UiPostRunnable implements Runnable
{
	final GMRCMainActivity activity;
	
	UiPostRunnable(GMRCMainActivity activity)
	{
		this.activity = activity;
	}
	
	public void run()
	{
		activity.runOnUiThread(new ViewVisibilityRunnable(this));
	}
}
