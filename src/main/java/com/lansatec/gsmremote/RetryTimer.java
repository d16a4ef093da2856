package com.lansatec.gsmremote;

import android.os.CountDownTimer;

/**
 * Gives a connection attempt until the countdown ends. If the state is still not 3 (connected) by
 * then, everything is stopped.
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
    	// 3 = connected
    	if(activity.appState.state != 3)
    	{
    		activity.reconnectToLast(true);
    	}
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }
}
