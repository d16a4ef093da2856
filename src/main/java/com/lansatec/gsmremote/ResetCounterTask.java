package com.lansatec.gsmremote;

class ResetCounterTask implements Runnable
{
	final GMRCeditActivity activity;
	
	ResetCounterTask(GMRCeditActivity a)
	{
		activity = a;
	}
	
	/**
	 * Zeroes the release counter that TitleTapListener checks.
	 */
	public void run()
	{
		activity.tapCount = 0;
	}
	
}
