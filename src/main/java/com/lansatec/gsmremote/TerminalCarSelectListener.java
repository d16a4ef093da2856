/*
 * When a car is chosen in GMRCActivity's car spinner, this looks up its id by name, refills the
 * command spinner for that car and selects its first command.
 */
package com.lansatec.gsmremote;

import android.view.View;
import android.widget.AdapterView;

class TerminalCarSelectListener implements AdapterView.OnItemSelectedListener
{
	final GMRCActivity activity;
	
	TerminalCarSelectListener(GMRCActivity act)
	{
		this.activity = act;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id)
	{
       String carName = parent.getItemAtPosition(position).toString();
       activity.carId = activity.shared.getCarId(carName);
	   activity.populateCommandSpinner();  
	   activity.commandSpinner.setSelection(0);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
	}
}
