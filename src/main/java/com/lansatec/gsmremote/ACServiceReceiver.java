/*
 * Forwards every broadcast it is registered for to the owning ACService, which reloads its
 * allowed-package list on each delivery.
 */
package com.lansatec.gsmremote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ACServiceReceiver extends BroadcastReceiver {
	final ACService service;

	ACServiceReceiver(ACService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.e("GMRCACService", "broadcast received");
		service.loadAllowedPackages();
	}
}
