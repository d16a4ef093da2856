package com.lansatec.gsmremote;

import android.view.View;

class ViewVisibilityRunnable implements Runnable
{
	final UiPostRunnable parent;
	
	ViewVisibilityRunnable(UiPostRunnable parent)
	{
		this.parent = parent;
	}
	
	public void run()
	{
		// While the wizard is visible or a dialog is open, locking is deferred by restarting
		// the idle timer. Otherwise any wait dialog closes and the lock panel covers the screen.
		if ((parent.activity.wizardPanel.getVisibility() == View.VISIBLE) || parent.activity.dialogOpen)
		{
			parent.activity.resetIdleTimer();
		}
		else
		{
			if(parent.activity.progressDialog!=null)
			{
				if(parent.activity.progressDialog.isShowing())
				{
					parent.activity.progressDialog.dismiss();
				}
			}
			parent.activity.lockPanel.setVisibility(View.VISIBLE);
			parent.activity.lockPanel.bringToFront();
			parent.activity.oneButModePanel.setVisibility(View.GONE);
		}
	}
}
