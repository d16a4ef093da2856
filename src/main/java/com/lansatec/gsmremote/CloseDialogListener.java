/*
 * Dialog button handler that dismisses the activity's shared messageDialog rather than the dialog
 * passed in; the field stays set afterwards.
 */
package com.lansatec.gsmremote;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener
{
	final GMRCMainActivity activity;
	
	CloseDialogListener(GMRCMainActivity activity)
	{
		this.activity = activity;
	}
	
    public void onClick(DialogInterface dialog, int which)
    {
		activity.messageDialog.dismiss();
	}
}
