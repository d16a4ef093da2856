/*
 * Dialog button listener whose onClick does nothing, so the button only closes the dialog, as
 * AlertDialog buttons do.
 */
package com.lansatec.gsmremote;

import android.content.DialogInterface;

class CancelAppsClickListener implements DialogInterface.OnClickListener
{
	final SettingsActivity activity;
	
	CancelAppsClickListener(SettingsActivity act)
	{
		this.activity = act;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which)
    {
	}

}
