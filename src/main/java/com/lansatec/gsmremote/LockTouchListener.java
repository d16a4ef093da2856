/*
 * Feeds each touch on its view into a GestureDetector, whose SwipeGestureListener calls back one
 * of the four swipe methods here. Each direction only refreshes the main activity's button views.
 * onTouch returns the detector's result as the consumed flag.
 */
package com.lansatec.gsmremote;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class LockTouchListener implements View.OnTouchListener
{
	final GMRCMainActivity activity;
	private final GestureDetector gestureDetector;

	LockTouchListener(Context context, GMRCMainActivity activity)
	{
		this.activity = activity;
		gestureDetector = new GestureDetector(context, new SwipeGestureListener(this));
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		return gestureDetector.onTouchEvent(event);
	}

	void onSwipeRight()
	{
		activity.updateButtonViews();
	}

	void onSwipeLeft()
	{
		activity.updateButtonViews();
	}

	void onSwipeUp()
	{
		activity.updateButtonViews();
	}

	void onSwipeDown()
	{
		activity.updateButtonViews();
	}
}
