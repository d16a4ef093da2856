/*
 * Shows a toast with the stored message and duration when run, so code off the UI thread can post
 * it there.
 */
package com.lansatec.gsmremote;

import android.widget.Toast;

class ToastRunnable implements Runnable
{
	final GMRCMainActivity activity;
    private final String message;
    private final int duration;
    
    ToastRunnable(GMRCMainActivity activity, String mess, int duration)
    {
    	this.activity = activity;
        message=mess;
        this.duration=duration;
    }

	public void run()
	{
		Toast.makeText(activity, message, duration).show();
	}
}
