package com.lansatec.gsmremote;

class ConnectWaitRunnable implements Runnable
{
	final GMRCMainActivity activity;
	
	ConnectWaitRunnable(GMRCMainActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Hands the polling over to the UI thread.
	 */
	public void run()
	{
		activity.runOnUiThread(new ConnectWaitPoller(this));
	}
}
