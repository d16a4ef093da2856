/*
 * Queues a plain "AT" line through appState only when its command queue is empty, so it never adds
 * behind pending commands.
 */
package com.lansatec.gsmremote;

class AtCommandRunnable implements Runnable
{
	final GMRCMainActivity activity;
	
	AtCommandRunnable(GMRCMainActivity activity)
	{
		this.activity = activity;
	}
	
	public void run() 
	{
		if(activity.appState.commandQueue.size() == 0)
		{
			activity.appState.sendCommand("AT\n");
		}
	}
}
