/*
 * Posted by BluetoothHandler after a failed connect; shows rcButton whatever lockedMode is, unlike
 * ConnectionLostRunnable.
 */
package com.lansatec.gsmremote;

import android.view.View;

class ShowReconnectButtonRunnable implements Runnable
{
	final BluetoothHandler handler;
	
	ShowReconnectButtonRunnable(BluetoothHandler handler)
	{
		this.handler = handler;
	}
	
	public void run()
	{
		handler.activity.rcButton.setVisibility(View.VISIBLE);
	}
}
