/*
 * Click handler that opens the messenger apps dialog through the static SettingsActivity instance,
 * ignoring any exception, including one thrown when no instance is set.
 */
package com.lansatec.gsmremote;

import android.view.View;

//show messenger applications

class SetMsgAppsClickListener implements View.OnClickListener {
	
	final SetMsgApps parent;
	
	SetMsgAppsClickListener(SetMsgApps act)
	{
		parent=act;
	}
		
	public void onClick(View v) {
		
		try
		{
	    	SettingsActivity.instance.showMessengerAppsDialog();
		} catch (Exception e){ }
	}

}
