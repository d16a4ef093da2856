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
	 * Reconnects Bluetooth once when the period ends. Ticks do nothing.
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
