/*
 * Opens the main activity's action menu on a long press; returning true consumes the press, so no
 * click follows it.
 */
package com.lansatec.gsmremote;

import android.view.View;

class ActionMenuLongClickListener implements View.OnLongClickListener
{
	final GMRCMainActivity activity;
	
	ActionMenuLongClickListener(GMRCMainActivity act)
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
