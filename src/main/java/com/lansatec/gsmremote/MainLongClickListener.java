/*
 * Opens the command editor on a long click only when keyMatched is set, and always reports the
 * long click as consumed.
 */
package com.lansatec.gsmremote;

import android.view.View;

class MainLongClickListener implements View.OnLongClickListener {
	final GMRCMainActivity activity;

	MainLongClickListener(GMRCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View view) {
		
		if (this.activity.keyMatched) {
			
		  this.activity.openCommandEditor();	
		}

		return true;
	}

}
