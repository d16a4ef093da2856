/*
 * Posted by BluetoothHandler after a connect; hides rcButton with GONE so it takes no layout
 * space.
 */
package com.lansatec.gsmremote;

import android.view.View;

class HideReconnectButtonRunnable implements Runnable
{
	final BluetoothHandler handler;
	
	HideReconnectButtonRunnable(BluetoothHandler handler)
	{
		this.handler = handler;
	}
	
	public void run()
	{
		handler.activity.rcButton.setVisibility(View.GONE);
	}
}
