/*
 * Keeps the shared countdownActive flag true from construction until the countdown ends, then
 * clears it.
 */
package com.lansatec.gsmremote;

import android.os.CountDownTimer;

public class FlagResetTimer extends CountDownTimer {

	final GMRCShared shared;
	
    public FlagResetTimer(GMRCShared s,long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        shared = s;
        // The flag is set on construction, so it is already true before start() is called.
        s.countdownActive = true;
    }

    @Override
    public void onFinish() {
    	shared.countdownActive = false;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }
}
