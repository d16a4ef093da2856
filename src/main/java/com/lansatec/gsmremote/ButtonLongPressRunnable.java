package com.lansatec.gsmremote;

class ButtonLongPressRunnable implements Runnable
{
	final GMRCMainActivity activity;
	
	ButtonLongPressRunnable(GMRCMainActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * The button long press: asks for the button's SMS code, then its car and command.
	 */
	public void run()
	{
		activity.buttonHeld = false;
		activity.showNameDialog(activity, false, false);
	}
}
