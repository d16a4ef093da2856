/*
 * Cancel button of the connecting dialog. It clears smsConnecting and connectRequested, stops any
 * retry timer, restarts the idle timer, closes the dialog and shows rcButton again.
 */
package com.lansatec.gsmremote;

import android.content.DialogInterface;
import android.widget.Button;

class ConnectDialogCancelListener implements DialogInterface.OnClickListener
{
	final GMRCMainActivity activity;
	
	ConnectDialogCancelListener(GMRCMainActivity act)
	{
		this.activity = act;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which)
    {
            activity.smsConnecting = false;
            
            if(activity.retryTimer != null)
            {
                activity.retryTimer.cancel();
                // Nulling the field after cancel lets other code test for a running retry timer by
                // comparing with null.
                activity.retryTimer = null;
            }
            
            activity.connectRequested = false;
            
            activity.resetIdleTimer();

            dialog.dismiss();
            
            activity.connectDialog = null;
            activity.rcButton.setVisibility(Button.VISIBLE);
    }
}
