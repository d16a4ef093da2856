/*
 * Handles a pick in SettingsActivity's discovered-device list. SettingsDiscoveryReceiver builds
 * each item as address-name-signal, so the text before the first dash is taken as the address. The
 * address is put in the proximity_mac preference and written to prefs under the same key. The
 * dialog then closes and a toast confirms.
 */
package com.lansatec.gsmremote;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.util.Log;
import android.widget.ListAdapter;
import android.widget.Toast;

class ProximityDeviceSelectListener implements DialogInterface.OnClickListener {
	
	private final ListAdapter adapter;
	final SettingsActivity parent;
	
	ProximityDeviceSelectListener(SettingsActivity parent, ListAdapter adapter)
	{
		this.parent=parent;
        this.adapter=adapter;
        
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// take the MAC address of the selected device and save it
    	String item = adapter.getItem(which).toString();
    	// Example: "AA:BB:CC:DD:EE:FF-Car-67dbm" gives "AA:BB:CC:DD:EE:FF". An item without a dash
    	// makes indexOf return -1, and substring then throws.
    	String mac = item.substring(0,item.indexOf("-"));
    	Log.e("SMAC",mac);
    	EditTextPreference pc =  ((EditTextPreference) parent.findPreference("proximity_mac"));
    	// Setting the preference updates what the settings screen shows; the editor below writes
    	// the same key to prefs.
    	pc.setText(mac);
    	        	
        //also store proximity_mac in preferences
 		SharedPreferences.Editor editor = parent.prefs.edit();
 		editor.putString("proximity_mac",mac);
 		editor.apply();

        dialog.dismiss();
        
        Toast.makeText(parent, "Device MAC address set!", 4000).show();	
    }    
};
