/*
 * Receives a message broadcast for the service. If the main activity instance exists, it forwards
 * the msg extra at once. Otherwise it launches the app, wakes the screen with a wake lock and
 * schedules the service's retry runnable to deliver the message later.
 */
package com.lansatec.gsmremote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

class MessageReceiver extends BroadcastReceiver
{
	final GMRCService service;

	MessageReceiver(GMRCService s)
	{
		service = s;
	}
	
	@Override
	public void onReceive(Context arg0, Intent arg1) {
		String message = arg1.getStringExtra("msg");
		Log.e("GMRC","service get  gmsg br 0");
		final GMRCMainActivity active = GMRCMainActivity.instance;
		if(active != null)
		{
			service.sendMsgBroadcast(message);
		}
		else
		{
			service.launchAppIfEnabled(true);
			PowerManager pm = (PowerManager) arg0.getSystemService(Context.POWER_SERVICE);  
			// A lock still held for an earlier message is let go, and its retry task replaced.
			if(service.wakeLock != null && service.wakeLock.isHeld()) service.wakeLock.release();
			service.wakeLock = pm.newWakeLock(
				      PowerManager.ACQUIRE_CAUSES_WAKEUP | 
				      PowerManager.FULL_WAKE_LOCK, "TAG");
			service.wakeLock.acquire();
			service.message = message;
			// Resetting retryCount and removing any pending callback before posting gives the new
			// message its own full set of retries, starting 300 ms later.
			service.retryCount = 0;
			service.handler.removeCallbacks(service.serviceRunnable);
			service.handler.postDelayed(service.serviceRunnable, 300);
		}
	}
	
}
