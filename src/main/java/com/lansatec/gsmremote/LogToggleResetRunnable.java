/*
 * Resets the main activity's logToggleCount to 0 when run, so that count starts over.
 */
package com.lansatec.gsmremote;

class LogToggleResetRunnable implements Runnable
{
	final GMRCMainActivity activity;
	
	LogToggleResetRunnable(GMRCMainActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Clears logToggleCount whenever it runs.
	 */
	public void run()
	{
		activity.logToggleCount = 0;
	}
}
