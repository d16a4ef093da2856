package com.lansatec.gsmremote;

import android.os.CountDownTimer;

public class RefreshTimer extends CountDownTimer
{
	final GMRCMainActivity activity;
	
	public RefreshTimer(GMRCMainActivity activity, long startTime, long interval)
	{
		super(startTime, interval);
		this.activity = activity;
	}
	
	/**
	 * Checks Bluetooth once when the period ends (the next proximity scan). Ticks do nothing.
	 */
	@Override
	public void onFinish()
	{
		activity.checkBluetooth();
	}
	
	@Override
	public void onTick(long millisUntilFinished)
	{
	}
}
