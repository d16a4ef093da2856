package com.lansatec.gsmremote;

import android.view.View;

class FindBtClickListener implements View.OnClickListener
{
	final FindBTPreference preference;
	
	FindBtClickListener(FindBTPreference pref)
	{
		this.preference = pref;
	}
	
	@Override
	public void onClick(View view) 
	{
		try
		{
			SettingsActivity.instance.startDiscovery();
		}
		catch(Exception ex)
		{
		}
	}

}
