/*
 * Wizard countdown: each tick tells the user to lock the car and shows the whole seconds left, and
 * on finish Unlock is sent once for selectedCarIndex.
 */
package com.lansatec.gsmremote;

import android.os.CountDownTimer;

public class UnlockCountdownTimer extends CountDownTimer
{
	final GMRCMainActivity activity;
	/**
	 * Set true in the constructor rather than on start(), and false only in onFinish, so a
	 * cancelled timer still reports running.
	 */
	private boolean running = false;

	public UnlockCountdownTimer(GMRCMainActivity activity, long startTime, long interval)
	{
		super(startTime, interval);
		this.activity = activity;
		running = true;
	}

	
	public boolean isRunning()
	{
		return running;
	}

	@Override
	public void onFinish()
	{
		// Sends Unlock for the car set selectedCarIndex, then asks the user to confirm whether the car opened.
		activity.appState.sendCommandWithFlag(activity.selectedCarIndex, "Unlock", false);
		running = false;
		activity.wizardLabel.setText("Command Unlock sent! Is your car open? Please select Yes,No or Send again.");
		
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		// The cast applies before the division, so 9999 ms left reads 9 seconds.
		activity.wizardLabel.setText("First lock car. Command Unlock will be sent after "  + Integer.toString((int)millisUntilFinished/1000) + " seconds");
	}
}
