package com.lansatec.gsmremote;

import android.os.CountDownTimer;

/**
 * Gives a connection attempt until the countdown ends. If the state is still not STATE_CONNECTED by
 * then, it reconnects to the last device.
 */
public class RetryTimer extends CountDownTimer {

	final GMRCMainActivity activity;
	private boolean enabled = false;
	
    public RetryTimer(GMRCMainActivity act,long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        activity = act;
        enabled = true;
    }

    @Override
    public void onFinish() {
    	if(activity.appState.state != GMRCShared.STATE_CONNECTED)
    	{
    		activity.reconnectToLast(true);
    	}
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }
}
