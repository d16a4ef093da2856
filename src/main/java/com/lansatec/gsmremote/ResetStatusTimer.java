/*
 * When the period ends, clears the entered code and the wrong-code count; ticks do nothing, so
 * only the full period matters.
 */
package com.lansatec.gsmremote;

import android.os.CountDownTimer;

public class ResetStatusTimer extends CountDownTimer
{
final GMRCMainActivity activity;
	
	public ResetStatusTimer(GMRCMainActivity activity, long startTime, long interval)
	{
		super(startTime, interval);
		this.activity = activity;
	}
	
	@Override
	public void onFinish()
	{
		activity.enteredCode = "";
		activity.wrongCodeCount = 0;
	}
	
	@Override
	public void onTick(long millisUntilFinished)
	{
	}
}
