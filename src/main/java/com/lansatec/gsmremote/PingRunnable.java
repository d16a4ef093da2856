/*
 * Broadcasts an activity ping with extra atype "main", then reposts itself on pingHandler 10000 ms
 * later, so a single post keeps it repeating.
 */
package com.lansatec.gsmremote;

import android.content.Intent;

class PingRunnable implements Runnable
{
	final GMRCMainActivity activity;
	
	PingRunnable(GMRCMainActivity activity)
	{
		this.activity = activity;
	}
	
	public void run()
	{
		Intent broadcastIntent = new Intent("com.lansatec.gmrc.broadcastmess.activityping");
		broadcastIntent.putExtra("atype", "main");
		activity.sendBroadcast(broadcastIntent);
		activity.pingHandler.postDelayed(this, 10000);
	}
}
