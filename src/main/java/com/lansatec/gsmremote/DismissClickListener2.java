package com.lansatec.gsmremote;

import android.content.DialogInterface;

class DismissClickListener2 implements DialogInterface.OnClickListener
{
	final SettingsActivity activity;
	
	DismissClickListener2(SettingsActivity act)
	{
		this.activity = act;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which)
    {
	}

}
