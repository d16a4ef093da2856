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
		activity.busy = !activity.busy;
		
		if(activity.busy)
			Toast.makeText(activity, "Commands on", 4000).show();
		else
			Toast.makeText(activity, "Commands off", 4000).show();
		
		return true;
	}
}
