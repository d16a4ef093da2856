/*
 * Counts taps on the title. Ten releases toggle the extra fields, as long as each press comes
 * within two seconds of the previous release.
 */
package com.lansatec.gsmremote;

import android.view.MotionEvent;
import android.view.View;

class TitleTapListener implements View.OnTouchListener
{
	final GMRCeditActivity activity;
	
	TitleTapListener(GMRCeditActivity a)
	{
		activity = a;
	}
	
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		switch(arg1.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Removing all pending callbacks cancels the queued reset task, so a press within
				// 2 s keeps the count.
				activity.handler.removeCallbacksAndMessages(null);
				break;
			case MotionEvent.ACTION_UP:
				activity.tapCount++;
				if(activity.tapCount >= 10)
				{
					activity.tapCount = 0;
					activity.toggleExtraFields();
				}
				else
				{
					activity.handler.postDelayed(activity.tapResetTask, 2000);
				}
				break;
		}
		return false;
	}
	
}
