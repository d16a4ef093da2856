package com.lansatec.gsmremote;

import android.content.Intent;

class SettingsPingRunnable implements Runnable
{
	final SettingsActivity set;

	SettingsPingRunnable(SettingsActivity act)
	{
		this.set=act;
	}
	
	public void run()
	{
		//tell GMRCService that settings activity is active (for ping/pong check)
		Intent intent = new Intent("com.lansatec.gmrc.broadcastmess.activityping");
		this.set.sendBroadcast(intent);				
		this.set.pingHandler.postDelayed(this, 10000);
	}
}
