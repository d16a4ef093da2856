/*
 * Relays each byte array it receives to the shared UI handler as message 2, with the array length
 * as arg1.
 */
package com.lansatec.gsmremote;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ReadHandler extends Handler
{

	final GMRCShared shared;

	ReadHandler(GMRCShared s)
	{
		shared = s;
	}
	
	@Override
    public void handleMessage(Message msg) 
	{
		byte[] readBuf = (byte[]) msg.obj;
	 	Log.e("TCPclread",new String(readBuf));
		// 2 = message read
		shared.uiHandler.obtainMessage(2, readBuf.length, -1, readBuf).sendToTarget();
		
	}
	
}
