/*
 * Flips the activity's commandsOn flag on a long click and shows a toast with the new state.
 */
package com.lansatec.gsmremote;

import android.view.View;
import android.widget.Toast;

class CommandToggleListener implements View.OnLongClickListener
{
	final GMRCActivity activity;
	
	CommandToggleListener(GMRCActivity act)
	{
		this.activity = act;
	}
	
	@Override
	public boolean onLongClick(View view) 
	{
		activity.commandsOn = !activity.commandsOn;
		
		if(activity.commandsOn)
			Toast.makeText(activity, "Commands on", 4000).show();
		else
			Toast.makeText(activity, "Commands off", 4000).show();
		
		// Returning true consumes the long click, so no ordinary click follows it.
		return true;
	}
}
