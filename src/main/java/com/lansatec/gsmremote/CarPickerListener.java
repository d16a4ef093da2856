package com.lansatec.gsmremote;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.ListAdapter;

class CarPickerListener implements DialogInterface.OnClickListener
{
	final GMRCMainActivity activity;
	private final ListAdapter adapter;
	
	CarPickerListener(GMRCMainActivity activity, ListAdapter adapter)
	{
		this.activity = activity;
		this.adapter = adapter;
	}
	
	/**
	 * Maps the chosen name to a car id with getCarId. It then closes the picker, clears
	 * dialogOpen, restarts the idle timer and shows the command list of that car.
	 */
	public void onClick(DialogInterface dialog, int idx)
	{
		int carId;
		String carName = adapter.getItem(idx).toString();
		carId = activity.appState.getCarId(carName);
		Log.e("SCARID", Integer.toString(carId));
		dialog.dismiss();
		activity.dialogOpen = false;
		activity.resetIdleTimer();
		activity.showCommandList(false, carId);
	}
}
