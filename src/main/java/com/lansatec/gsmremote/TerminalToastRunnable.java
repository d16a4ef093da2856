/*
 * Carries a message so that a long toast can be shown from a posted task, such as one run on the
 * UI thread.
 */
package com.lansatec.gsmremote;

import android.widget.Toast;

class TerminalToastRunnable implements Runnable
{
	private final String message;
	final GMRCActivity activity;
	
	TerminalToastRunnable(GMRCActivity act, String text)
	{
		this.activity = act;
		this.message = text;
	}
	
	@Override
	public void run()
	{
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}
}
