/*
 * Countdown that runs before alarm detection begins: each tick shows the whole seconds left in
 * armLabel. On finish the activity is marked armed, appState's countdown starts with
 * proximityDisarmDelay and shake detection is updated.
 */
package com.lansatec.gsmremote;

import android.os.CountDownTimer;
import android.util.Log;

public class DetectionStartTimer extends CountDownTimer
{
	final GMRCMainActivity activity;
	
	public DetectionStartTimer(GMRCMainActivity activity, long startTime, long interval)
	{
		super(startTime, interval);
		this.activity = activity;
	}
	
	@Override
	public void onFinish()
	{
		activity.armed = true;
		activity.appState.startCountdown(activity.appState.proximityDisarmDelay);
		Log.e("ARB", "on finish armed=true");
		activity.armLabel.setText("ARMED. To disable alarm mode - enter disarm code.");
		activity.updateShakeDetection();
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		// The cast applies before the division, so 4999 ms left shows 4 seconds and the last tick
		// can show 0.
		activity.armLabel.setText("Alarm detection will start after " + Integer.toString((int)millisUntilFinished/1000) + " seconds");
	}
}
