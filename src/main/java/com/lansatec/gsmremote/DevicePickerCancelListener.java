/*
 * Runs when the device picker is cancelled, for example by back or an outside tap, rather than
 * closed by DevicePickerListener after a pick.
 */
package com.lansatec.gsmremote;

import android.content.DialogInterface;
import android.view.View;

class DevicePickerCancelListener implements DialogInterface.OnCancelListener {
	final GMRCMainActivity activity;

	DevicePickerCancelListener(GMRCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		
		// Cancelling without choosing a device brings rcButton back.
		if(!this.activity.deviceSelected)
			this.activity.rcButton.setVisibility(View.VISIBLE);
	}
}
