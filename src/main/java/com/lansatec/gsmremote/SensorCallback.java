/*
 * Callback that MotionDetector.start keeps, reporting samples, levels and shakes.
 */
package com.lansatec.gsmremote;

public interface SensorCallback
{
	public void onSample(float x, float y, float z);

	public void onLevel(float level);

	public void onShake(float level);
}
