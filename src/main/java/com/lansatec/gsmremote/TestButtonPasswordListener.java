package com.lansatec.gsmremote;

import android.util.Log;
import android.view.View;

class TestButtonPasswordListener implements View.OnClickListener
{
	final TestButton button;
	
	TestButtonPasswordListener(TestButton btn)
	{
		this.button = btn;
	}
	
	@Override
	public void onClick(View view) 
	{
		try
		{
			Log.e("PWCLICK","dd");
			button.openDialog();
		}
		catch(Exception ex)
		{
		}
	}

}
