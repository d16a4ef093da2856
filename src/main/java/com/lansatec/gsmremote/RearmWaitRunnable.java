/*
 * Each run hands off to a new RearmWaitPoller on the UI thread, where the queue polling happens.
 */
package com.lansatec.gsmremote;

class RearmWaitRunnable implements Runnable
{
	final GMRCMainActivity activity;
	
	RearmWaitRunnable(GMRCMainActivity activity)
	{
		this.activity = activity;
	}
	
	public void run()
	{
		activity.runOnUiThread(new RearmWaitPoller(this));
	}
}
