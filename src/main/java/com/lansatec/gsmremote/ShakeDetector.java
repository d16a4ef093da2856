/*
 * Sensor listener that turns each three-axis reading into a change magnitude and reports it, along
 * with shakes and raw samples, to MotionDetector's static callback. The first event only records a
 * baseline; later events with a newer timestamp are compared with the stored previous reading.
 */
package com.lansatec.gsmremote;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class ShakeDetector implements SensorEventListener {
	private long timestamp = 0L;
	private long timeDelta = 0L;
	private long lastTime = 0L;
	private long lastShakeTime = 0L;
	private float currentX = 0.0F;
	private float currentY = 0.0F;
	private float currentZ = 0.0F;
	private float lastX = 0.0F;
	private float lastY = 0.0F;
	private float lastZ = 0.0F;
	private float forceDelta = 0.0F;

	public void onSensorChanged(SensorEvent event) {
		this.timestamp = event.timestamp;
		this.currentX = event.values[0];
		this.currentY = event.values[1];
		this.currentZ = event.values[2];
		if (this.lastTime == 0L) {
			this.lastTime = this.timestamp;
			this.lastShakeTime = this.timestamp;
			this.lastX = this.currentX;
			this.lastY = this.currentY;
			this.lastZ = this.currentZ;
		} else {
			this.timeDelta = this.timestamp - this.lastTime;
			if (this.timeDelta > 0L) {
				// Force is the absolute change of the axis sum, not a vector length: from (1,2,3)
				// to (2,2,5) it is |9-6| = 3, while opposite changes on two axes cancel out.
				this.forceDelta = Math.abs((this.currentX + this.currentY
						+ this.currentZ - this.lastX - this.lastY) - this.lastZ);
				MotionDetector.callback.onLevel(this.forceDelta);
				if (Float
						.compare(this.forceDelta, MotionDetector.threshold) > 0) {
					// A shake is reported only if the previous over-threshold event lies at least
					// MotionDetector.window back; lastShakeTime moves on every over-threshold
					// event, so continuous shaking reports once until a quiet gap.
					if (this.timestamp - this.lastShakeTime >= MotionDetector.window) {
						MotionDetector.callback.onShake(this.forceDelta);
					}

					this.lastShakeTime = this.timestamp;
				}

				this.lastX = this.currentX;
				this.lastY = this.currentY;
				this.lastZ = this.currentZ;
				this.lastTime = this.timestamp;
			}
		}

		// Samples are reported for every event, including the first and those with no time
		// advance.
		MotionDetector.callback.onSample(this.currentX, this.currentY,
				this.currentZ);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
