/*
 * Cancels the name dialog when its button is clicked, and changes nothing else.
 */
package com.lansatec.gsmremote;

import android.content.DialogInterface;

class NameDialogCancelListener implements DialogInterface.OnClickListener
{
	
	final GMRCeditActivity activity;
	
	NameDialogCancelListener(GMRCeditActivity a) 
	{
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.cancel();
	}

}
