/*
 * Passes the "msg" extra of a received broadcast to appState.handleIncomingSms with an empty
 * sender and a false flag. It does so only when the activity is not in remote mode and appState
 * exists.
 */
package com.lansatec.gsmremote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class GmsgReceiver extends BroadcastReceiver {
	final GMRCMainActivity activity;

	GmsgReceiver(GMRCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String smsMessage = intent.getStringExtra("msg");
		Log.e("GMRC", "ac gmsg br 1- " + smsMessage);
		
		if(!this.activity.remoteMode)
		  if(this.activity.appState!=null)
			  this.activity.appState.handleIncomingSms("", smsMessage, false);
	}
}
