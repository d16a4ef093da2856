package com.lansatec.gsmremote;

import android.os.CountDownTimer;

class WaitCountdownTimer extends CountDownTimer
{
	final GMRCMainActivity activity;

	WaitCountdownTimer(GMRCMainActivity activity, long startTime, long interval) 
	{
		
		super(startTime, interval);
		this.activity = activity;
	}
	
	/**
	 * At the end of the wait, the progress dialog is closed and pendingButton is sent for
	 * selectedMenuIndex minus one.
	 */
	public void onFinish()
	{
		activity.progressDialog.dismiss();
		activity.progressDialog = null;
		
		activity.sendButtonCommand(activity.selectedMenuIndex - 1, activity.pendingButton, false, false);
	}

	/**
	 * waitSeconds drops by one on each tick and is shown as seconds. That reading only holds with a
	 * 1000 ms interval.
	 */
	public void onTick(long millisUntilFinished)
	{
		activity.waitSeconds--;
		activity.progressDialog.setMessage("Please wait " + activity.waitSeconds + " sec");
	}
}
