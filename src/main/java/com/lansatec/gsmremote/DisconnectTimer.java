/*
 * Tears down all connections by calling stopAll(true) on the shared state when the countdown ends;
 * ticks are ignored, so only the total time matters.
 */
package com.lansatec.gsmremote;

import android.os.CountDownTimer;
import android.util.Log;

public class DisconnectTimer extends CountDownTimer {

	final GMRCShared shared;
	
    public DisconnectTimer(GMRCShared s,long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        shared = s;
    }

    @Override
    public void onFinish() {
    	Log.e("DSC","end discon timer");
    	shared.stopAll(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }
}
