package com.lansatec.gsmremote;

import android.util.Log;

class MainLoopRunnable implements Runnable
{
	final GMRCMainActivity activity;
	
	MainLoopRunnable(GMRCMainActivity act)
	{
		this.activity = act;
	}
	
	@Override
	public void run() 
	{
		activity.appState.commandQueue.add(0,  "at@1");
		activity.appState.commandIdQueue.add(0,  Integer.valueOf(activity.appState.commandId));
		
		if(activity.appState.pendingPage!=-1)
		{
			activity.sendPageButtonCommand(activity.appState.pendingPage,activity.appState.pendingLongPress,activity.appState.pendingButton);
			activity.appState.pendingPage = -1;
			activity.appState.pendingLongPress = false;
			activity.appState.pendingButton = -1;
		}
		
		if(activity.appState.pendingSyntaxId!=-1)
		{
			activity.appState.runSyntax(activity.appState.pendingSyntaxId, activity.appState.pendingSyntax, true);
			
			activity.appState.pendingSyntaxId = -1;
			activity.appState.pendingSyntax = "";
		}
		
		
		
		if(activity.refreshStatusPending)
			activity.refreshStatus();
		
		if(activity.refreshButtonsPending)
			activity.refreshButtons();
		
		if(activity.refreshPagesPending)
			activity.refreshPages();
		
		if(activity.appState.commandQueue.size()>0)
		{
			activity.appState.processQueue();
			Log.e("TTT", "WAS SOL");
		}
		
		activity.startLockTimer();
		activity.startPollTimer();
		
	}

}
