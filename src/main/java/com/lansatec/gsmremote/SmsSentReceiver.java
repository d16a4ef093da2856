/*
 * Reports the outcome of sending an SMS as a short toast, taken from the result code attached to
 * the sent broadcast. OK and four SmsManager error codes each map to their own message. Every code
 * is logged first, so any other code leaves only the log line.
 */
package com.lansatec.gsmremote;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

class SmsSentReceiver extends BroadcastReceiver {
	final GMRCMainActivity activity;

	SmsSentReceiver(GMRCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("SMSres", Integer.toString(getResultCode()));
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			this.activity.showToast("SMS sent", Toast.LENGTH_SHORT);
			break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			this.activity.showToast("Generic failure", Toast.LENGTH_SHORT);
			break;
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			this.activity.showToast("No service", Toast.LENGTH_SHORT);
			break;
		case SmsManager.RESULT_ERROR_NULL_PDU:
			this.activity.showToast("Null PDU", Toast.LENGTH_SHORT);
			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			this.activity.showToast("Radio off", Toast.LENGTH_SHORT);
			break;
		}
	}
}
