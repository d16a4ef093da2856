/*
 * Polls for the main activity after SmsReceiver launches the app: it forwards the pending SMS once
 * the activity exists, otherwise it retries every 100 ms. With the first try at 300 ms and seven
 * tries in all, it gives up about 900 ms after receipt and releases the wake lock.
 */
package com.lansatec.gsmremote;

import android.util.Log;

class SmsRetryRunnable implements Runnable {
	final SmsReceiver smsrcv;

	SmsRetryRunnable(SmsReceiver parent) {
		this.smsrcv = parent;
	}

	public void run() {
		if (GMRCMainActivity.instance != null) {
			this.smsrcv.wakeLock.release();
			Log.e("GMRC", "gived params");
			GMRCMainActivity.instance.forwardSms(smsrcv.pendingSender,
					smsrcv.pendingMessage);
		} else {
			smsrcv.retryCount++;
			if (smsrcv.retryCount < 7) {
				this.smsrcv.handler.postDelayed(this, 100L);
			} else {
				Log.e("GMRC", "Can\'t handle SMS");
				if (this.smsrcv.wakeLock != null) {
					try {
						if (this.smsrcv.wakeLock.isHeld()) {
							this.smsrcv.wakeLock.release();
						}
					} catch (Exception e) {
						Log.e("GMRC", "except");
					}
				}
			}
		}

	}
}
