/*
 * Dismisses messageDialog and then clears the field, so messageDialog must be non-null when this
 * runs.
 */
package com.lansatec.gsmremote;

class CloseDialogRunnable implements Runnable
{
	final GMRCMainActivity activity;
	
	CloseDialogRunnable(GMRCMainActivity activity)
	{
		this.activity = activity;
	}
	
	public void run()
	{
		activity.messageDialog.dismiss();
		activity.messageDialog = null;
	}
}
