/*
 * Runs after a link comes up. It puts one command at the front of the shared command queue and
 * then sends any pending page button or car command, clearing each so it is sent once. It then
 * resumes any pending arm, disarm or alarm step, sends from the queue and starts the device check
 * and poll timers.
 */
package com.lansatec.gsmremote;

import android.util.Log;

class AfterConnectRunnable implements Runnable
{
	final GMRCMainActivity activity;
	
	AfterConnectRunnable(GMRCMainActivity act)
	{
		this.activity = act;
	}
	
	@Override
	public void run() 
	{
		// Index 0 puts the command ahead of anything already queued. Its delay also goes in at
		// index 0, which keeps commandQueue and commandDelays aligned entry for entry.
		activity.appState.commandQueue.add(0,  "at@1");
		activity.appState.commandDelays.add(0,  Integer.valueOf(activity.appState.commandDelay));
		
		if(activity.appState.bindNumber!=-1)
		{
			activity.sendPageButtonCommand(activity.appState.bindNumber,activity.appState.codeSecure,activity.appState.pageNumber);
			// Resetting to -1 and false marks the pending button as sent, so the next connect does
			// not repeat it.
			activity.appState.bindNumber = -1;
			activity.appState.codeSecure = false;
			activity.appState.pageNumber = -1;
		}
		
		if(activity.appState.selectedCarId!=-1)
		{
			activity.appState.sendCommandWithFlag(activity.appState.selectedCarId, activity.appState.selectedCommandName, true);
			
			activity.appState.selectedCarId = -1;
			activity.appState.selectedCommandName = "";
		}
		
		
		
		if(activity.reconnectOnArm)
			activity.reconnectAfterArm();
		
		if(activity.reconnectOnDisarm)
			activity.reconnectAfterDisarm();
		
		if(activity.alarmOn)
			activity.runDelayedAction();
		
		if(activity.appState.commandQueue.size()>0)
		{
			activity.appState.sendNextCommand();
			Log.e("TTT", "WAS SOL");
		}
		
		activity.startDeviceCheckTimer();
		activity.startPollTimer();
		
	}

}
