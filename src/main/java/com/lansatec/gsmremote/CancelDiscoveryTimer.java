/*
 * Stops Bluetooth device discovery once the countdown ends, and ticks do nothing.
 */
package com.lansatec.gsmremote;

import android.os.CountDownTimer;

public class CancelDiscoveryTimer extends CountDownTimer {

	final GMRCMainActivity activity;
	
	
    public CancelDiscoveryTimer(GMRCMainActivity act,long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        activity = act;
    }

    @Override
    public void onFinish() {
    	// With a null adapter the finish does nothing, so it needs no check before start().
    	if(activity.appState.bluetoothAdapter != null)
    	{
    		activity.appState.bluetoothAdapter.cancelDiscovery();
    	}
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }
}
