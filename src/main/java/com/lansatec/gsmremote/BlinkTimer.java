package com.lansatec.gsmremote;

import android.os.CountDownTimer;

public class BlinkTimer extends CountDownTimer
{
	final GMRCMainActivity activity;
	/**
	 * locating is set on construction, not on start().
	 */
	public BlinkTimer(GMRCMainActivity activity, long startTime, long interval)
	{
		super(startTime, interval);
		this.activity = activity;
		activity.locating = true;
	}
	
	@Override
	public void onFinish()
    {
		activity.locButton.setSelected(false);
		activity.locButton.invalidate();
		activity.locating = false;
	}
	
	/**
	 * Toggles locButton on every tick. cancel() skips onFinish, so whoever cancels must reset
	 * locating and the button.
	 */
	@Override
	public void onTick(long millisUntilFinished)
    {
		if(activity.locButton.isSelected())
		{
			activity.locButton.setSelected(false);
		}
		else
		{
			activity.locButton.setSelected(true);
		}
		activity.locButton.invalidate();
	}
}
