/*
 * Broadcasts the activity ping that GMRCService's PingReceiver listens for. It then reposts itself
 * on the activity's handler every 10 s until it is removed.
 */
package com.lansatec.gsmremote;

import android.content.Intent;

class TerminalPingRunnable implements Runnable
{
	
	final GMRCActivity activity;
	
	TerminalPingRunnable(GMRCActivity act)
	{
		this.activity = act;
	}
	
	@Override
    public void run()
    {
		Intent intent = new Intent("com.lansatec.gmrc.broadcastmess.activityping");
		activity.sendBroadcast(intent);
		
		activity.handler.postDelayed(this, 10000);
	}

}
