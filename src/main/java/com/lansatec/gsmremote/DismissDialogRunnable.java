/*
 * Dismisses the main activity's action dialog only if the dialog exists and is showing, so it is
 * harmless to run when there is none.
 */
package com.lansatec.gsmremote;

import android.util.Log;

class DismissDialogRunnable implements Runnable
{
	final GMRCMainActivity activity;
	
	DismissDialogRunnable(GMRCMainActivity act)
	{
		this.activity = act;
	}
	
	@Override
	public void run()
	{
		
		Log.e("GMRC", "DM Handler");
		
		if(activity.actionDialog!=null)
		{
    		if(activity.actionDialog.isShowing())
    		{
    			activity.actionDialog.dismiss();

    		}
		}
	}
}
