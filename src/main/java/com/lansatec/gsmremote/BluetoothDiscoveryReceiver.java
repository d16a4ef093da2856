package com.lansatec.gsmremote;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class BluetoothDiscoveryReceiver extends BroadcastReceiver
{
	final GMRCMainActivity activity;

	BluetoothDiscoveryReceiver(GMRCMainActivity activity)
	{
		super();
		this.activity = activity;
	}
    public void onReceive(Context context, Intent intent)
    {	 
    	// Events are ignored unless proximityAutoOff is on or an activity instance exists. They are
    	// also ignored while inSettings is set.
    	if(!activity.appState.proximityAutoOff && (GMRCMainActivity.instance == null))
    	{
    		return;
    	}

    	if(activity.inSettings)
    	{
    		return;
    	}
    	String action = intent.getAction();

		if ( BluetoothDevice.ACTION_FOUND.equals(action) )
		{
		    BluetoothDevice device      = intent.getParcelableExtra (BluetoothDevice.EXTRA_DEVICE);
		    // Short.MIN_VALUE means the intent carried no RSSI.
		    short rssi           = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI,Short.MIN_VALUE);
		    // getName can be null, so setBluetoothDevice must accept a null name.
		    Log.e("GMBT","BT device: " + device.getName() + ", MAC-" + device.getAddress() + ", RSSI = " + Integer.toString(rssi));			
		    activity.setBluetoothDevice(device.getName(), device.getAddress(), rssi);
		}
		else if (BluetoothDevice.ACTION_UUID.equals(action))
		{
		}
		else if ( BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action) ) 
		{
			Log.e("GMBT"," Discovery Started...");
			activity.btFoundMac = false;
		}
		else if ( BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) )
		{
			// The discovery timer is cancelled before onBtScanFinished runs.
			activity.cancelBtTimer();
			Log.e("GMBT"," Discovery Finished...");

			activity.appState.writeLog("BT disc finished");
			activity.onBtScanFinished(true);
		}
    }
}
