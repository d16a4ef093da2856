package com.lansatec.gsmremote;

class ResetFlagRunnable implements Runnable
{
	final GMRCMainActivity activity;
	
	ResetFlagRunnable(GMRCMainActivity activity)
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
