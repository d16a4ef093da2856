/*
 * Dialog button handler that closes the shared messageDialog, not the clicked one, then retries
 * the connection for the device type at selectedMenuIndex.
 */
package com.lansatec.gsmremote;

import android.content.DialogInterface;

class CloseAndRetryListener implements DialogInterface.OnClickListener
{
	final GMRCMainActivity activity;
	
	CloseAndRetryListener(GMRCMainActivity activity)
	{
		this.activity = activity;
	}
	
    public void onClick(DialogInterface dialog, int which)
    {
		activity.messageDialog.dismiss();
		activity.connectToDeviceType(activity.selectedMenuIndex);
	}
}
