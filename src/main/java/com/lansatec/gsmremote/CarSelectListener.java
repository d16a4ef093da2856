/*
 * When a car is picked in the spinner, looks up its row in the cars table by name and stores its
 * carid as the activity's selected car. It then clears both edit fields, reloads the command list
 * and selects its first entry.
 */
package com.lansatec.gsmremote;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class CarSelectListener implements AdapterView.OnItemSelectedListener
{

	final GMRCeditActivity activity;

	CarSelectListener(GMRCeditActivity a)
	{
		activity = a;
	}

	@Override
	public void onItemSelected(AdapterView arg0, View arg1, int arg2, long arg3) {
		Cursor res;
		int columnIndex;
		String carName;
		int carId;
		
		// arg2 is the selected position and is used as an index into carNames, so that list must
		// match the spinner's order.
		carName = activity.carNames.get(arg2);
		// querying db
		res =  activity.database.rawQuery("select * from cars where carname = ? ;",new  String[] {carName});
		// If no row matches, a toast is shown and selectedCarId stays unchanged; the cursor is
		// closed on every exit path.
		if(res.getCount() == 0)
		{
			Toast.makeText(activity.getBaseContext(), "Car with this name not found!", Toast.LENGTH_SHORT).show();
			res.close();
			return;
		}
		res.moveToFirst();
		columnIndex = res.getColumnIndex("carid");
		try
		{
			carId = res.getInt(columnIndex);
		}
		catch(Exception e)
		{
			Log.e("MDERR1",e.getMessage());
			res.close();
			return;
		}
		activity.selectedCarId = carId;
		activity.commandEdit.setText("");
		activity.codeEdit.setText("");
		activity.reloadCommands();
		if(activity.commandNames.size() > 0)
			activity.commandSpinner.setSelection(0);
		res.close();
	}

	@Override
	public void onNothingSelected(AdapterView arg0) {

	}

}
