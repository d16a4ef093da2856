/*
 * Gesture listener that classifies a fling as a swipe in one of four directions and reports it to
 * LockTouchListener. The axis with the larger movement decides between horizontal and vertical.
 */
package com.lansatec.gsmremote;

import android.view.GestureDetector;
import android.view.MotionEvent;

//define swipe gesture listener class

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    final LockTouchListener lockListener;
    
    //constructor listener
    
    SwipeGestureListener(LockTouchListener lockListener) {
		this.lockListener = lockListener;
	}

	/**
	 * Returning true from onDown keeps the GestureDetector tracking the gesture, which it needs in
	 * order to report onFling later.
	 */
	@Override public boolean onDown(MotionEvent event) { 
    	return true; 
    }

    @Override public boolean onFling(MotionEvent event1, MotionEvent event2, 
        float velocityX, float velocityY) {
        boolean result = false;
        final float deltaY;
        final float deltaX;
		try {
			deltaY = event2.getY() - event1.getY();
			deltaX = event2.getX() - event1.getX();
            // Example: a fling moving 150 px right and 40 px down with x velocity 300 is
            // horizontal, passes both limits and calls onSwipeRight; a 90 px move on its axis
            // calls nothing.
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                if (Math.abs(deltaX) > 100 && Math.abs(velocityX) > 200) {
                    if (deltaX > 0) {
                        this.lockListener.onSwipeRight();
                    } else {
                        this.lockListener.onSwipeLeft();
                    }
                }           
            } else {                                   
            	if (Math.abs(deltaY) > 100 && Math.abs(velocityY) > 200) {
                    if (deltaY > 0) {
                        this.lockListener.onSwipeDown();
                    } else {
                        this.lockListener.onSwipeUp();
                    }
                }
            } 
            // true marks the fling as consumed even when it was too short or slow to count as a
            // swipe; only an exception returns false.
            result = true;
        } catch (Exception e) {
			e.printStackTrace();
		}
        return result;
    }

}
