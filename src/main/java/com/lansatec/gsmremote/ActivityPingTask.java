/*
 * Sends the activity ping broadcast every ten seconds: each run sends the intent, then reposts
 * itself on the activity's uiHandler.
 */
package com.lansatec.gsmremote;

import android.content.Intent;

class ActivityPingTask implements Runnable
{
	final GMRCeditActivity activity;
	
	ActivityPingTask(GMRCeditActivity a)
	{
		activity = a;
	}
	
	public void run()
	{
		Intent intent = new Intent("com.lansatec.gmrc.broadcastmess.activityping");
	    activity.sendBroadcast(intent);
	    activity.uiHandler.postDelayed(this, 10000);
	}
	
}
