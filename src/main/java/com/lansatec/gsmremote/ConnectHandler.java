package com.lansatec.gsmremote;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ConnectHandler extends Handler
{

	final GMRCShared shared;

	ConnectHandler(GMRCShared s)
	{
		shared = s;
	}
	
	@Override
    public void handleMessage(Message msg) 
	{
		// Only MSG_UI_CONNECTED is handled, and it sends the next queued command. Other codes are ignored.
		switch (msg.what) 
		{
        case GMRCShared.MSG_UI_CONNECTED:
        	Log.e("TTT","conn post");
        	shared.sendNextCommand();
        	break;
        }	
	}
	
}
