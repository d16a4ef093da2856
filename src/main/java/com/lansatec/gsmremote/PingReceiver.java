/*
 * Records each ping: it stores the atype extra as the service's status text and the current uptime
 * as lastTime, which PingCheckTask compares against its 30-second limit.
 */
package com.lansatec.gsmremote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

class PingReceiver extends BroadcastReceiver
{

	final GMRCService service;

	PingReceiver(GMRCService s)
	{
		service = s;
	}
	
	@Override
	public void onReceive(Context arg0, Intent arg1) {
		final long timeNow = SystemClock.uptimeMillis();
		service.statusText = arg1.getStringExtra("atype");
		Log.e("GMRC","got ping, time = "+timeNow);
		service.lastTime = timeNow;
	}
	
}
