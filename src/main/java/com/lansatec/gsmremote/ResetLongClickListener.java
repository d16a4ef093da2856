package com.lansatec.gsmremote;

import android.view.View;

class ResetLongClickListener implements View.OnLongClickListener
{
	final GMRCMainActivity activity;
	
	ResetLongClickListener(GMRCMainActivity act)
	{
		this.activity = act;
	}
	
	@Override
	public boolean onLongClick(View view)
	{
		activity.showActionMenu();
		return true;
	}
	
}
