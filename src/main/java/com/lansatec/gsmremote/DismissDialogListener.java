/*
 * Dialog button handler that cancels the very dialog it was clicked in, which also runs that
 * dialog's cancel listener if one is set.
 */
package com.lansatec.gsmremote;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
	final GMRCMainActivity activity;
	
	DismissDialogListener(GMRCMainActivity activity)
	{
		this.activity = activity;
	}
	
    public void onClick(DialogInterface dialog, int which)
    {
    	dialog.cancel();
    }
}
