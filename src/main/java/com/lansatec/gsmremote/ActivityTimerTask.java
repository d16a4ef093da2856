package com.lansatec.gsmremote;

import java.util.TimerTask;

class ActivityTimerTask extends TimerTask 
{
	final GMRCMainActivity activity;
	
	ActivityTimerTask(GMRCMainActivity activity)
    {
    	super();
    	this.activity = activity;
    }

    /**
     * TimerTask runs on the Timer's own thread, not the UI thread. sendIdleAtCommand must allow for that.
     */
    @Override
    public void run() 
    {
    	activity.sendIdleAtCommand();
    }
}
