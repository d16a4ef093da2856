/*
 * Receives a settings broadcast and sets appState.alarmDisabled from its "astate" extra.
 */
package com.lansatec.gsmremote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class SettingsReceiver extends BroadcastReceiver
{
	final GMRCMainActivity activity;
    
    SettingsReceiver(GMRCMainActivity activity)
    {
    	super();
    	this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) 
    {
     // alarmDisabled becomes true only for the exact string "0" and false for any other value; a
     // missing extra gives null and throws here.
     String stateStr = intent.getStringExtra("astate");
     activity.appState.alarmDisabled = stateStr.equals("0");
     Log.e("INSETTINGS0", stateStr);
     Log.e("INSETTINGS1", Boolean.toString(activity.appState.alarmDisabled));
    }
}
