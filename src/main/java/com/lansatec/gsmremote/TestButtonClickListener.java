package com.lansatec.gsmremote;

import android.view.View;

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
		}
	}

}
