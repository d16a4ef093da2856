/*
 * Drives the numbered buttons of the main screen through touch down and touch up. A press stores
 * the button number from the view tag in selectedButton, looks up its stateMode, sets buttonHeld
 * and arms longPressRunnable. In remote mode the long press is armed after 3 s, and only for
 * button 5 on page 0. Outside remote mode it is armed after 9 s for any button, but only when the
 * screen is not locked. A release clears the long-press handler and, if the button is still held
 * and the lock panel is hidden, calls onNumberButtonClick.
 */
package com.lansatec.gsmremote;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class MainButtonTouchListener implements View.OnTouchListener {
	final GMRCMainActivity activity;

	MainButtonTouchListener(GMRCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {

			this.activity.buttonHeld = true;

			if (this.activity.remoteMode) {
				this.activity.selectedButton = this.activity.appState
						.parseIntSafe(view.getTag().toString());
				this.activity.stateMode = this.activity
						.queryButtonType(this.activity.selectedButton);
					
				if(this.activity.selectedButton==5)
				{
				  if(this.activity.currentPage==0)
				  {
				    this.activity.longPressHandler.postDelayed(this.activity.longPressRunnable, 3000);			
				  }
				}	
				
			} 
			else {

				if (!this.activity.lockedMode) {

					this.activity.selectedButton = this.activity.appState
							.parseIntSafe(view.getTag().toString());
					this.activity.stateMode = this.activity
							.queryButtonType(this.activity.selectedButton);

					this.activity.longPressHandler.postDelayed(
							this.activity.longPressRunnable, 9000);
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP: {

			this.activity.longPressHandler.removeCallbacksAndMessages(null);


			if (this.activity.buttonHeld&&(this.activity.lockPanel.getVisibility()!=View.VISIBLE)) {
				
			    Button btn = (Button) view;
				// The tag holds the 1-based button number, so a tag of "3" gives index 2.
				int index = this.activity.appState.parseIntSafe(view.getTag().toString()) - 1;
				
				this.activity.onNumberButtonClick(index, btn);
			}

		}
		}

		return false;
	}
}
