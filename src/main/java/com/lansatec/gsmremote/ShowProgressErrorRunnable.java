package com.lansatec.gsmremote;

import android.view.View;

class ShowProgressErrorRunnable implements Runnable
{
	final BluetoothHandler handler;
	
	ShowProgressErrorRunnable(BluetoothHandler handler)
	{
		this.handler = handler;
	}
	
	/**
	 * Shows rcButton again after a connection failure.
	 */
	public void run()
	{
		handler.activity.rcButton.setVisibility(View.VISIBLE);
	}
}
