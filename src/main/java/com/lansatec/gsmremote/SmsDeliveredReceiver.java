/*
 * Reports an SMS delivery result as a short toast on the main activity, reading the outcome from
 * the broadcast's result code. Codes other than OK and CANCELED show nothing.
 */
package com.lansatec.gsmremote;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

class SmsDeliveredReceiver extends BroadcastReceiver {
	final GMRCMainActivity activity;

	SmsDeliveredReceiver(GMRCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			this.activity.showToast("SMS delivered", Toast.LENGTH_SHORT);
			break;
		case Activity.RESULT_CANCELED:
			this.activity.showToast("SMS not delivered", Toast.LENGTH_SHORT);
			break;
		}
	}
}
