/*
 * Starts device discovery through the static SettingsActivity.instance; any exception, including a
 * missing instance, shows a toast instead.
 */
package com.lansatec.gsmremote;

import android.view.View;
import android.widget.Toast;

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
			Toast.makeText(view.getContext(), "Can't start device search!", Toast.LENGTH_LONG).show();
		}
	}

}
