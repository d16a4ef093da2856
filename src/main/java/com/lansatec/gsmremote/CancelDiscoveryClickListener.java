/*
 * Dialog button handler that closes the discovery progress dialog, clears the activity's reference
 * to it and stops any Bluetooth discovery still running.
 */
package com.lansatec.gsmremote;

import android.content.DialogInterface;

class CancelDiscoveryClickListener implements DialogInterface.OnClickListener {
	
	final SettingsActivity parent;
	
	CancelDiscoveryClickListener(SettingsActivity parent)
	{
		this.parent=parent;
	}
	
	public void onClick(DialogInterface dialog, int which) {
	    dialog.dismiss();
	    parent.progressDialog = null;
        // Cancel the discovery
		if (parent.bluetoothAdapter != null) {
			parent.bluetoothAdapter.cancelDiscovery();
		}        		    	
    }
};
