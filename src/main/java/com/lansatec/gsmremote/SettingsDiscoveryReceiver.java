/*
 * Collects Bluetooth discovery results for SettingsActivity, but only while its discovering flag
 * is set; other broadcasts are ignored. Each found device is added to parent.devices as text of
 * the form address-name-NNdbm. When discovery finishes, the progress dialog is closed, and the
 * device dialog opens if any device was found; otherwise a toast says none were found.
 */
package com.lansatec.gsmremote;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

class SettingsDiscoveryReceiver extends BroadcastReceiver {
	
	final SettingsActivity parent;
	
	SettingsDiscoveryReceiver(SettingsActivity activity)
	{
		this.parent=activity;
	}

	@Override
    	public void onReceive(Context context, Intent intent) {
		
				if (parent.discovering)
				{    		
	        	String action = intent.getAction(); 
			 
		        if ( BluetoothDevice.ACTION_FOUND.equals(action)) { //FOUND.
		            
		        	BluetoothDevice remoteDevice = intent
		                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		        
		        	// A missing RSSI gives Short.MIN_VALUE, which the sign flip turns into 32768.
		        	// A normal reading such as -67 becomes 67 and shows as "67dbm".
		        	int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI,Short.MIN_VALUE);
		        	if (rssi<0) rssi=rssi*(-1);
		        	// getName can return null for a device that reported no name, and it then
		        	// appears as "null" in the item text.
		        	parent.devices.add(remoteDevice.getAddress()+"-"+remoteDevice.getName()+"-"+Integer.toString(rssi)+"dbm");
		        	
		        }
		        else
		         if ( BluetoothDevice.ACTION_UUID.equals(action)){ 

		         }
		         else
		         if ( BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)){ 

		         }
		         else
		         if ( BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){ 
		        	 //discovery finished, if we found new devices - show dialog, in no - show toast
		        	 if (parent.progressDialog!=null)
		        	 {
		        		 parent.progressDialog.dismiss();
		        		 // Nulling the field means a second finish broadcast skips the dismiss.
		        		 parent.progressDialog=null;
		        	     
		        	 }
		        	 if (parent.devices.size() > 0)
		        		 parent.showDeviceDialog();
		        	 else
                     Toast.makeText(parent, "No BT devices found!", 4000).show();		        	 
		         }
	     
	       } //end if discovering
	       	        
    }

}
