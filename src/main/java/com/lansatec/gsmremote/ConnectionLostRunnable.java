/*
 * Posted by BluetoothHandler when the connection is lost; shows rcButton again unless the activity
 * is in lockedMode.
 */
package com.lansatec.gsmremote;

import android.view.View;

class ConnectionLostRunnable implements Runnable
{
	final BluetoothHandler handler;
	
	ConnectionLostRunnable(BluetoothHandler handler)
	{
		this.handler = handler;
	}
	
	public void run()
	{
		if(!handler.activity.lockedMode)
		{
			handler.activity.rcButton.setVisibility(View.VISIBLE);
		}
	}
}
