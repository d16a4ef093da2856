/*
 * Handles a tap in the bonded-device picker. It shows the connecting dialog, records the chosen
 * name as lastDevice and persists it, and asks appState to connect to that device. It then closes
 * the picker and restarts the idle timer.
 */
package com.lansatec.gsmremote;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.ListAdapter;

class DevicePickerListener implements DialogInterface.OnClickListener {

	private final ListAdapter adapter;
	final GMRCMainActivity activity;

	DevicePickerListener(GMRCMainActivity activity, ListAdapter listadapter) {
		this.activity = activity;
		this.adapter = listadapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {

		this.activity.showConnectingDialog();
		final String devicename = this.adapter.getItem(item).toString();
		Log.e("CBD", devicename);		

		this.activity.lastDevice=devicename;

		this.activity.saveLastDevice();
		this.activity.appState.connectToBondedDevice(devicename, this.activity, true);
		// Once set, DevicePickerCancelListener no longer re-shows rcButton.
		this.activity.deviceSelected = true;

		dialog.dismiss();
		this.activity.dialogOpen=false;
		this.activity.resetIdleTimer();
	}
}
