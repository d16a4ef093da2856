/*
 * Gives a spinner a selection listener whose two callbacks are empty, so selecting an item, or
 * nothing, has no effect.
 */
package com.lansatec.gsmremote;

import android.view.View;
import android.widget.AdapterView;

class NullItemSelectedListener implements AdapterView.OnItemSelectedListener
{
	final GMRCActivity activity;
	
	NullItemSelectedListener(GMRCActivity act)
	{
		this.activity = act;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) 
	{

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		
	}
}
