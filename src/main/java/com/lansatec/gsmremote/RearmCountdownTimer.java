/*
 * Started by RearmWaitPoller for rearmDelay seconds; each tick shows in armLabel the whole seconds
 * until the system rearms.
 */
package com.lansatec.gsmremote;

import android.os.CountDownTimer;
import android.util.Log;

public class RearmCountdownTimer extends CountDownTimer
{
	final GMRCMainActivity activity;
	
	public RearmCountdownTimer(GMRCMainActivity activity, long startTime, long interval)
	{
		super(startTime, interval);
		this.activity = activity;
	}
	
	/**
	 * Clears shakeHandled and arms again in alarm mode.
	 */
	@Override
	public void onFinish()
	{
		// Same steps as DetectionStartTimer.onFinish, with shakeHandled cleared first so
		// BluetoothHandler stops posting delayRunnable after a failed connect.
		activity.shakeHandled = false;
		activity.armed = true;
		activity.appState.startCountdown(activity.appState.proximityDisarmDelay);
		Log.e("ARB", "on finish REARM armed=true");
		activity.armLabel.setText("ARMED. To disable alarm mode - enter disarm code.");
		activity.updateShakeDetection();
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		// The cast applies before the division, so 2500 ms left reads 2 seconds.
		activity.armLabel.setText("ALARM!!! System will be rearmed after " + Integer.toString((int)millisUntilFinished/1000) + " seconds");
	}
}
