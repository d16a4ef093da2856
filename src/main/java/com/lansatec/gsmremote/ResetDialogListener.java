/*
 * Dialog button handler that shows the wait dialog first and only then dismisses messageDialog,
 * which must be non-null when clicked.
 */
package com.lansatec.gsmremote;

import android.content.DialogInterface;

class ResetDialogListener implements DialogInterface.OnClickListener
{
	final GMRCMainActivity activity;
	
	ResetDialogListener(GMRCMainActivity activity)
	{
		this.activity = activity;
	}
	
    public void onClick(DialogInterface dialog, int which)
    {
		activity.showWaitDialog();
		activity.messageDialog.dismiss();
	}
}
