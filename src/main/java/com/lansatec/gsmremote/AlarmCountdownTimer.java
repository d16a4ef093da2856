/*
 * Counts down after motion is detected, showing the seconds left on the arm label, then raises the
 * alarm: it reconnects or runs the delayed action, cancels the activity's alarm timer and calls
 * the owner.
 */
package com.lansatec.gsmremote;

import android.os.CountDownTimer;

public class AlarmCountdownTimer extends CountDownTimer {
    private boolean active = false;

    final GMRCMainActivity activity;
	
    public AlarmCountdownTimer(GMRCMainActivity act,long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        activity = act;
        active = true;
    }

    public boolean isActive()
    {
    	return active;
    }
    
    @Override
    public void onFinish() {
    	active = false;
    	activity.shakeHandled = true;
    	activity.armLabel.setText("ALARM!!!");
    	
    	// When not connected, alarmOn is set before reconnectToLast(true) runs; otherwise the
    	// delayed action runs at once.
    	if(activity.appState.state != GMRCShared.STATE_CONNECTED)
    	{
    		activity.alarmOn = true;
    		activity.reconnectToLast(true);
    	}
    	else
    	{
    		activity.runDelayedAction();
    	}
    	if(activity.alarmTimer != null)
    	{
    		activity.alarmTimer.cancel();
    		activity.alarmTimer = null;
    	}
    	activity.callOwner();
    }

    @Override
    public void onTick(long millisUntilFinished) {
    	// The cast binds before the division, so 4999 ms becomes 4999/1000 = 4 seconds shown, with
    	// the fraction dropped.
    	activity.armLabel.setText("MOTION DETECTED! Alarm will start after " + Integer.toString((int)millisUntilFinished/1000) + " seconds");
    }
}
