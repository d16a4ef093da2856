/*
 * Sends the unlock test through the static SettingsActivity.instance; any exception, including a
 * missing instance, shows "Command not sent!".
 */
package com.lansatec.gsmremote;

import android.view.View;
import android.widget.Toast;

class TestButtonClickListener implements View.OnClickListener
{
	final TestButton button;
	
	TestButtonClickListener(TestButton btn)
	{
		this.button = btn;
	}
	
	@Override
	public void onClick(View view) 
	{
		try
		{
			SettingsActivity.instance.sendUnlockTest();
		}
		catch(Exception ex)
		{
			Toast.makeText(view.getContext(), "Command not sent!", Toast.LENGTH_LONG).show();
		}
	}

}
