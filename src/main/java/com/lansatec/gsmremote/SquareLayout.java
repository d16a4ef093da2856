/*
 * Forces the layout to the largest box of aspectRatio width to height that fits in the space its
 * parent offers. It then measures the children with exact specs of that size.
 */
package com.lansatec.gsmremote;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayout extends LinearLayout {

	public int aspectRatio = 1;

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
		int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Example with ratio 1: offered 400x300, the width exceeds 300, so the result is 300x300.
		// Offered 300x500, the width fits and the height becomes 300.
		int calculatedHeight = originalWidth;
		int calculatedWidth = originalHeight;

		int finalWidth, finalHeight;

		// Shrink whichever side is too long for the aspect ratio
		if (originalWidth > (int) (calculatedWidth * this.aspectRatio + 0.5)) {
			finalWidth = (int) (calculatedWidth * this.aspectRatio + 0.5);
			finalHeight = originalHeight;
		} else {
			finalWidth = originalWidth;
			finalHeight = (int) (calculatedHeight / this.aspectRatio + 0.5);
		}
		super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(finalHeight,
				MeasureSpec.EXACTLY));
	}

}
