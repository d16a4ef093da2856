/*
 * Calls the edit activity's generateNextCode(true) once the countdown ends, and ticks do nothing.
 */
package com.lansatec.gsmremote;

import android.os.CountDownTimer;

public class DelayedActionTimer extends CountDownTimer {

	final GMRCeditActivity activity;
	
    public DelayedActionTimer(GMRCeditActivity act,long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        activity = act;
    }

    @Override
    public void onFinish() {
    	activity.generateNextCode(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }
}
