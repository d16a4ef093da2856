/*
 * Dialog button handler that opens the system location source settings screen through the
 * activity, so the user can turn location providers on.
 */
package com.lansatec.gsmremote;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsListener implements DialogInterface.OnClickListener
{
	final GMRCMainActivity activity;
	
	LocationSettingsListener(GMRCMainActivity activity)
	{
		this.activity = activity;
	}
	
    public void onClick(DialogInterface dialog, int which)
    {
    	activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
