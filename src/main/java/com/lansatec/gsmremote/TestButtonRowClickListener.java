/*
 * Opens the TestButton's dialog when its row is clicked. Any exception thrown while opening is
 * caught, and the click then has no effect.
 */
package com.lansatec.gsmremote;

import android.util.Log;
import android.view.View;

class TestButtonRowClickListener implements View.OnClickListener
{
	final TestButton button;
	
	TestButtonRowClickListener(TestButton btn)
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
