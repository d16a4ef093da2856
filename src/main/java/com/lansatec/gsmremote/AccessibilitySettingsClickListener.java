/*
 * Dialog button handler that dismisses the settings activity's own dialog and then opens the
 * system accessibility settings screen from that activity.
 */
package com.lansatec.gsmremote;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class AccessibilitySettingsClickListener implements DialogInterface.OnClickListener {
	
	final SettingsActivity set;
	
	AccessibilitySettingsClickListener(SettingsActivity act)
	{
		this.set=act;
	}
	
	public void onClick(DialogInterface dialog, int which) {

		// Closes set.dialog, not the dialog passed in, so the activity's field must refer to the
		// dialog that is showing.
		set.dialog.dismiss();				        		    
	    Intent intent = new Intent( Settings.ACTION_ACCESSIBILITY_SETTINGS);
	    set.startActivity(intent);
    }    
};
