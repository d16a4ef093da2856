package com.lansatec.gsmremote;

import android.content.DialogInterface;

class SmsCodeCancelListener implements DialogInterface.OnClickListener
{
	final GMRCMainActivity activity;
	
	SmsCodeCancelListener(GMRCMainActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Clearing dialogOpen lets the lock panel show again on the next idle check.
	 */
	public void onClick(DialogInterface dialog, int idx)
	{
		dialog.cancel();
		activity.dialogOpen = false;
		activity.resetIdleTimer();
	}
}
