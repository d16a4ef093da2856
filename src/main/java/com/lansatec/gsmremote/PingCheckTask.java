/*
 * Runs as a periodic timer task for the service. It relaunches the app when no ping has been
 * recorded for more than 30 seconds, and it counts ticks toward turning on Bluetooth scan mode.
 */
package com.lansatec.gsmremote;

import android.os.SystemClock;
import android.util.Log;

import java.util.TimerTask;

class PingCheckTask extends TimerTask {

	final GMRCService service;

	PingCheckTask(GMRCService s)
	{
		service = s;
	}
	
	@Override
	public void run() {
		Log.e("GMRC","ping check");
		final long tt = SystemClock.uptimeMillis();
		// lastTime is reset after a miss, so another relaunch needs a further 30 s of silence.
		if((tt-service.lastTime) > 30000)
		{
			Log.e("GMRC","ping fails");
			service.lastTime = tt;
			service.launchAppIfEnabled(false);
		}
		service.timerTicks++;
		if(service.preferences != null)
		{
			boolean show = service.preferences.getBoolean("bt_visibility", false);
			// Turning bt_visibility off sets the tick count to zero, so scan mode needs 60 ticks
			// in a row with the setting on.
			if(show == false)
			{
				service.timerTicks = 0;
			}
			Log.e("GMRC","bt visibility - "+Boolean.toString(show));
		}
		if(service.timerTicks >= 60)
		{
			service.enableBtScanMode();
		}
	}

}
