/*
 * When the countdown ends, sends the next queued command if any remain. With an empty queue, it
 * posts MSG_UI_COMPLETE when a stop is pending or the bridge is active, then clears pendingStop.
 */
package com.lansatec.gsmremote;

import android.os.CountDownTimer;

public class QueueTimer extends CountDownTimer {

	final GMRCShared shared;
	
    public QueueTimer(GMRCShared s,long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        shared = s;
    }

    @Override
    public void onFinish() 
    {
    	if(shared.commandQueue.size() > 0)
    	{
    		shared.sendNextCommand();
    	}
    	else
    	{
    		if(shared.pendingStop || shared.bridgeActive) {
    			shared.sendMessageWithData(GMRCShared.MSG_UI_COMPLETE, "", "");
    		}
    		shared.pendingStop = false;
    	}
    }

    @Override
    public void onTick(long millisUntilFinished) 
    {

    }
}
