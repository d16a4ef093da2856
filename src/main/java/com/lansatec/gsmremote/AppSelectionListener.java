/*
 * Keeps the settings activity's list of selected app indexes in step with the checkboxes ticked in
 * a multi-choice dialog.
 */
package com.lansatec.gsmremote;

import android.content.DialogInterface;

class AppSelectionListener implements DialogInterface.OnMultiChoiceClickListener
{
	final SettingsActivity activity;
	
	AppSelectionListener(SettingsActivity act)
	{
		this.activity = act;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) 
    {
		if(isChecked)
			activity.selectedAppIndexes.add(which);
		else
		if(activity.selectedAppIndexes.contains(which))
			activity.selectedAppIndexes.remove(Integer.valueOf(which));
	}

}
