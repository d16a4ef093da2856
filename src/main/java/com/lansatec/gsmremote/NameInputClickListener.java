/*
 * Handles the OK button of the name dialog by passing the entered text to addCar or addCommand, as
 * chosen by isCar.
 */
package com.lansatec.gsmremote;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class NameInputClickListener implements DialogInterface.OnClickListener
{
	final GMRCeditActivity activity;
	private final EditText nameField;
	private final boolean isCar;

	NameInputClickListener(GMRCeditActivity a,EditText t,boolean b) 
	{
		activity = a;
		nameField = t;
		isCar = b;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		String newName = nameField.getText().toString();
		// An empty name only shows a toast that fits the mode, and nothing is added.
		if(newName.length() == 0)
		{
			if(isCar)
			{
				Toast.makeText(activity.getBaseContext(), "Enter car name!", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(activity.getBaseContext(), "Enter command name!", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			// Names that contain '-' are refused in both modes with a toast, and nothing is added.
			if(newName.contains("-"))
			{
				Toast.makeText(activity.getBaseContext(), "You can't use '-' symbol in car name!", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(isCar)
				{
					activity.addCar(newName);
				}
				else
				{
					activity.addCommand(newName);
				}
			}
		}
	}

}
