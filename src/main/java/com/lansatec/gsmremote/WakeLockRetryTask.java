/*
 * Waits for the main activity instance to appear, checking every 100 ms for up to seven runs, then
 * releases the wake lock and broadcasts the stored message. If the instance never appears, the
 * lock is simply released.
 */
package com.lansatec.gsmremote;

class WakeLockRetryTask implements Runnable
{
	final GMRCService service;
	
	WakeLockRetryTask(GMRCService s)
	{
		service = s;
	}
	
	public void run()
	{
		final GMRCMainActivity active = GMRCMainActivity.instance;
		if(active != null)
		{
			service.wakeLock.release();
			service.sendMsgBroadcast(service.message);
		}
		else
		{
			service.retryCount++;
			if(service.retryCount < 7)
			{
				service.handler.postDelayed(this, 100);
			}
			else
			{
				if(service.wakeLock != null)
				{
					try
					{
						if(service.wakeLock.isHeld())
						{
							service.wakeLock.release();
						}
					}
					catch(Exception e)
					{}
				}
			}
		}
	}
	
}
