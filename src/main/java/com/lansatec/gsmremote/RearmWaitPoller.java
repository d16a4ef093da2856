/*
 * Runs on the UI thread and rechecks every 100 ms until appState's command queue is empty, then
 * starts the rearm countdown.
 */
package com.lansatec.gsmremote;

import android.util.Log;

class RearmWaitPoller implements Runnable
{
	final RearmWaitRunnable parent;
	
	RearmWaitPoller(RearmWaitRunnable parent)
	{
		this.parent = parent;
	}
	
	public void run()
	{
		if(parent.activity.appState.commandQueue.size() == 0)
		{
			// Removes every pending callback on delayHandler, not just this poller, before
			// starting a timer of rearmDelay seconds, e.g. 30 gives 30000 ms.
			parent.activity.delayHandler.removeCallbacksAndMessages(null);
		
			Log.e("ARB", "on wachand");
			parent.activity.rearmTimer = new RearmCountdownTimer(parent.activity, parent.activity.appState.rearmDelay * 1000, 1000);
			parent.activity.rearmTimer.start();
		}
		else
		{
			parent.activity.delayHandler.postDelayed(this, 100);
		}
	}
}
