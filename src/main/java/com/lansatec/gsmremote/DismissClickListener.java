/*
 * Dialog button handler that only dismisses the settings activity's dialog field, which is not
 * necessarily the dialog that was clicked.
 */
package com.lansatec.gsmremote;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	
	final SettingsActivity parent;
	
	DismissClickListener(SettingsActivity parent)
	{
		this.parent=parent;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		this.parent.dialog.dismiss();
    }    
};
