/*
 * Shows the warning against use while the car is moving, with the alert icon, whenever it is run.
 */
package com.lansatec.gsmremote;

class WarningRunnable implements Runnable
{
	final GMRCMainActivity activity;
	
	WarningRunnable(GMRCMainActivity activity)
	{
		this.activity = activity;
	}
	
	public void run()
	{
		activity.showAlertWithIcon("Warning!", "Important! Don't use program while car is moving!", R.drawable.alert);
	}
}
