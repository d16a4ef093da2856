/*
 * Counts releases on a view in the activity's logToggleCount. Once the count passes five, it flips
 * appState.logToFile and shows a toast naming the new state. Each press and each release also
 * restarts the activity's idle timer.
 */
package com.lansatec.gsmremote;

import android.view.MotionEvent;
import android.view.View;

class LogToggleTouchListener implements View.OnTouchListener {
	final GMRCMainActivity activity;

	LogToggleTouchListener(GMRCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			
			this.activity.resetIdleTimer();
			// Each press cancels the pending logToggleResetRunnable so it cannot run between taps.
			this.activity.logToggleHandler.removeCallbacksAndMessages(null);
			
			break;
		}
		case MotionEvent.ACTION_UP: {

			this.activity.resetIdleTimer();
			
			this.activity.logToggleCount++;
			
			// The count starts at 0, so the sixth release makes it 6 and toggles the flag; it is
			// then reset to 0 for the next series.
			if(this.activity.logToggleCount>5)
			{
				this.activity.logToggleCount = 0;				
				
				this.activity.appState.logToFile=!this.activity.appState.logToFile;
		
				if(this.activity.appState.logToFile)
				{
					this.activity.showToast("Log to file enabled!",4000);
				}
				else
				{
					this.activity.showToast("Log to file disabled!",4000);
				}
			}
			else
			{
				// Each release below the threshold schedules logToggleResetRunnable 2 s later.
				this.activity.logToggleHandler.postDelayed(this.activity.logToggleResetRunnable, 2000);
			}
			
			break;
		}
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
