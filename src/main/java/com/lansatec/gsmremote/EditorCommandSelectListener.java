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
		int columnIndex;
		int columnIndex2;
		String genName;

		activity.commandEdit.setText("");
		activity.codeEdit.setText("");
		genName = activity.commandNames.get(arg2);
		// querying db
		res =  activity.database.rawQuery("select * from commands where (cname = ?)and(carid=?) ;",new  String[] {genName,
				Integer.toString(activity.selectedCarId)});
		// The lookup is by command name within the selected car. No match shows a toast and closes
		// the cursor.
		if(res.getCount() == 0)
		{
			Toast.makeText(activity.getBaseContext(), "Command with this name not found!", Toast.LENGTH_SHORT).show();
			res.close();
			return;
		}
		res.moveToFirst();
		columnIndex = res.getColumnIndex("ccom");
		columnIndex2 = res.getColumnIndex("comcode");
		int tmpWeValue = res.getInt(res.getColumnIndex("cwe"));
		String tmpCom;
		String tmpCode;
		try
		{
			tmpCom = res.getString(columnIndex);
			tmpCode = res.getString(columnIndex2);
			// Both stored values are decoded with the same native-supplied key. Any failure is
			// logged and leaves the edits empty.
			tmpCom = activity.encoder.decrypt(NativeFunc.invokeNativeFunction() , tmpCom);
			tmpCode = activity.encoder.decrypt(NativeFunc.invokeNativeFunction(), tmpCode);
		}
		catch(Exception e)
		{
			Log.e("MDERR1",e.getMessage());
			res.close();
			return;
		}
		// With the checkbox visible, the command is always shown and the box mirrors cwe (1 =
		// checked).
		if(activity.weCheckBox.getVisibility() == View.VISIBLE)
		{
			activity.commandEdit.setText(tmpCom);
			if(tmpWeValue == 1)
			{
				activity.weCheckBox.setChecked(true);
			}
			else
			{
				activity.weCheckBox.setChecked(false);
			}
		}
		else if(((activity.selectedCarId > 3) || (activity.selectedCommandId() > 24)) && (tmpWeValue != 1) )
		{
			activity.commandEdit.setText(tmpCom);
		}
		activity.codeEdit.setText(tmpCode);
		res.close();
	}

	@Override
	public void onNothingSelected(AdapterView arg0) {

	}

}
