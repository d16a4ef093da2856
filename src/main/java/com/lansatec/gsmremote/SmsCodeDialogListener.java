package com.lansatec.gsmremote;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Handles OK in the SMS code dialog. It stores the entered code and then either asks for the next
 * code or shows the car picker, depending on the current page and button.
 */
class SmsCodeDialogListener implements DialogInterface.OnClickListener
{
	final GMRCMainActivity activity;
	private final EditText codeField;
	private final SharedPreferences preferences;
	private final boolean disarmMode;
	private final Context context;
	private final boolean secondState;
	
	SmsCodeDialogListener(GMRCMainActivity activity, EditText text, SharedPreferences preferences, boolean disarm, Context context, boolean secondState)
	{
		this.activity = activity;
		this.codeField = text;
		this.preferences = preferences;
		this.disarmMode = disarm;
		this.context = context;
		this.secondState = secondState;
	}
	
	public void onClick(DialogInterface dialog, int id)
	{
		String smsText = codeField.getText().toString();

		// Codes must be 1 to 20 characters long. Anything else shows a toast and returns without
		// saving anything.
		if((smsText.length() == 0) || (smsText.length() > 20))
		{
			activity.showToast("Enter SMS code(max 20 chars)!", Toast.LENGTH_SHORT);
			return;
		}
		// Page 0, button 5 stores the arm or disarm code in preferences. Only the arm path then
		// asks for the disarm code.
		if((activity.currentPage == 0) && (activity.selectedButton == 5))
		{
			SharedPreferences.Editor editor = preferences.edit();
			
			if(disarmMode)
			{
				editor.putString("disarm_sms_code", smsText);
				editor.commit();
			}
			else
			{
				editor.putString("arm_sms_code", smsText);
				editor.commit();
				activity.showNameDialog(context, true, false);
			}
		} 		
		else
		{
			// Every other page and button rejects a code that isCodeUsedElsewhere reports as
			// used by another page or button.
			boolean exists = activity.isCodeUsedElsewhere(smsText, activity.currentPage, activity.selectedButton);
			if(!exists)
			{
				activity.saveSmsCode(activity.currentPage, activity.selectedButton, smsText, secondState);

				// A two-state button (stateMode 1) asks for the second-state code after the first.
				// Otherwise the car picker is shown.
				if(!secondState && (activity.stateMode == 1))
				{
					activity.showNameDialog(context, disarmMode, true);
				}
				else
				{
					activity.showCarPicker();
				}
			}
			else
			{
				activity.showToast("This code already exists! Choose other!", 5000);
			}
		}
	}
}
