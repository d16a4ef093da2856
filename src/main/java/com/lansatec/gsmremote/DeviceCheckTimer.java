/*
 * One-shot support check made when the period ends; ticks do nothing.
 */
package com.lansatec.gsmremote;

import android.os.CountDownTimer;
import android.view.View;

public class DeviceCheckTimer extends CountDownTimer
{
	final GMRCMainActivity activity;
	
	public DeviceCheckTimer(GMRCMainActivity activity, long startTime, long interval)
	{
		super(startTime, interval);
		this.activity = activity;
	}
	
	@Override
	public void onFinish()
    {
		// A supported device cancels this timer through the activity and resets the SMS codes;
		// otherwise a toast is shown with 5000 as duration, the link is stopped, rcButton is shown
		// and a countdown of 3 starts.
		if(activity.appState.deviceSupported)
		{
			activity.cancelDeviceCheckTimer();
			activity.appState.resetSmsCodes();
		}
		else
		{
		    activity.showToast("You device is not supported!", 5000);
		    activity.appState.stopAll(true);
		    activity.rcButton.setVisibility(View.VISIBLE);
		    activity.appState.startCountdown(3);
		}
	}
	
	@Override
	public void onTick(long millisUntilFinished)
    {
	}
}
