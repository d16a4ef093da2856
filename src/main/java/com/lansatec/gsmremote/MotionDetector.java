/*
 * Static wrapper around the accelerometer. isSensorAvailable stores the context and caches whether
 * an accelerometer exists; start registers the one shared ShakeDetector listener at game rate and
 * keeps the callback; stop unregisters it. isSensorAvailable must first run with a non-null
 * context, because start reads the stored context. threshold and window are package-level
 * settings.
 */
package com.lansatec.gsmremote;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.List;

public class MotionDetector
{
	private static SensorManager sensorManager;
	private static Sensor sensor;
	private static SensorEventListener listener;
	static SensorCallback callback;
	/**
	 * Boxed so that null means not checked yet; the first answer is kept for all later calls.
	 */
	private static Boolean available;
	private static Context context = null;
	static float threshold = 15.0F;
	static int window = 200;
	private static boolean active = false;

	static 
	{
		listener = new ShakeDetector();
	}
	
	public static void setThreshold(float threshold)
	{
		MotionDetector.threshold = threshold;
	}

	public static void start(SensorCallback call)
	{
		Log.e("MD", "start");
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> l = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (l.size() > 0)
		{
			sensor = l.get(0);
			// active holds registerListener's result, so it is false if registration fails; with
			// no accelerometer, start leaves active and callback unchanged.
			active = sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
			callback = call;
		}
	}
	
	public static boolean isActive()
	{
		return active;
	}

	public static boolean isSensorAvailable(Context ctxt)
	{
		// The context is replaced on every call, even when availability is already cached.
		context = ctxt;
		
		if(available == null)
		{
			if(context != null)
			{
				sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
				List<Sensor> l = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
				available = new Boolean(l.size() > 0);
			}
			else
			{
				available = Boolean.FALSE;
			}
		}
	
		return available;
	}
	
	public static void stop()
	{
		Log.e("MD", "stop");
		// active is cleared before unregistering, and any exception from unregistering is
		// swallowed.
		active = false;
		try
		{
			if (sensorManager != null && listener != null)
			{
				sensorManager.unregisterListener(listener);
			}
		}
		catch(Exception e)
		{
		}
	}
}
