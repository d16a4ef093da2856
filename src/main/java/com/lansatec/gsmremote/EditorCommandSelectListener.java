/*
 * When a command is picked, clears both edit fields and loads the row for that command name and
 * the selected car from the commands table. It then decrypts the command and code strings and
 * fills the fields.
 */
package com.lansatec.gsmremote;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class EditorCommandSelectListener implements AdapterView.OnItemSelectedListener
{

	final GMRCeditActivity activity;

	EditorCommandSelectListener(GMRCeditActivity a)
	{
		activity = a;
	}

	@Override
	public void onItemSelected(AdapterView arg0, View arg1, int arg2, long arg3) {
		Cursor res;
		int commandColumn;
		int codeColumn;
		String commandName;

		activity.commandEdit.setText("");
		activity.codeEdit.setText("");
		commandName = activity.commandNames.get(arg2);
		// querying db
		res =  activity.database.rawQuery("select * from commands where (cname = ?)and(carid=?) ;",new  String[] {commandName,
				Integer.toString(activity.selectedCarId)});
		if(res.getCount() == 0)
		{
			Toast.makeText(activity.getBaseContext(), "Command with this name not found!", Toast.LENGTH_SHORT).show();
			res.close();
			return;
		}
		res.moveToFirst();
		commandColumn = res.getColumnIndex("ccom");
		codeColumn = res.getColumnIndex("comcode");
		int weValue = res.getInt(res.getColumnIndex("cwe"));
		String command;
		String code;
		try
		{
			command = res.getString(commandColumn);
			code = res.getString(codeColumn);
			// If decryption fails, the error is logged and the method returns, so both fields stay
			// empty because they were cleared first.
			command = activity.encoder.decrypt(NativeFunc.invokeNativeFunction() , command);
			code = activity.encoder.decrypt(NativeFunc.invokeNativeFunction(), code);
		}
		catch(Exception e)
		{
			Log.e("MDERR1",e.getMessage());
			res.close();
			return;
		}
		// With the checkbox shown, the command text is always filled and the checkbox follows cwe
		// (1 is checked, anything else unchecked). With it hidden, the command text is filled only
		// for car ids above 3 or command ids above 24, and only when cwe is not 1; for example,
		// car 2 with command 10 leaves it empty.
		if(activity.weCheckBox.getVisibility() == View.VISIBLE)
		{
			activity.commandEdit.setText(command);
			if(weValue == 1)
			{
				activity.weCheckBox.setChecked(true);
			}
			else
			{
				activity.weCheckBox.setChecked(false);
			}
		}
		else if(((activity.selectedCarId > 3) || (activity.selectedCommandId() > 24)) && (weValue != 1) )
		{
			activity.commandEdit.setText(command);
		}
		// The code field is filled in every branch.
		activity.codeEdit.setText(code);
		res.close();
	}

	@Override
	public void onNothingSelected(AdapterView arg0) {

	}

}
