/*
 * Turns messages from the connection layer into UI feedback for GMRCActivity. Connection status
 * codes dismiss the progress dialog and show a toast. Code 2 (data read by TcpClient) and code 3
 * (data written by TcpClient.send) are echoed into the activity's text views through runnables
 * posted with runOnUiThread, but only while commands are on.
 */
package com.lansatec.gsmremote;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

class GMRCActivityHandler extends Handler
{
	final GMRCActivity activity;
	
	GMRCActivityHandler(GMRCActivity act)
	{
		this.activity = act;
	}
	
	@Override
    public void handleMessage(Message msg) 
    {
        switch (msg.what) 
        {
        // Code 1 is matched but takes no action for any arg1.
        case 1:
            switch (msg.arg1) 
            {
            case 1:
              break;
            case 2:break;
            case 3:break;
            }
            break;
        
        case GMRCShared.MSG_UI_UNCONNECTED:
        	activity.dismissProgress();
        	Toast.makeText(activity.getApplicationContext(), "Connection lost", Toast.LENGTH_SHORT).show();
        	break;
        	
        case GMRCShared.MSG_UI_FAILED:
        	activity.dismissProgress();
        	Toast.makeText(activity.getApplicationContext(), "Connection fail", Toast.LENGTH_SHORT).show();
        	break;
        	
        case GMRCShared.MSG_UI_CONNECTED:
        	activity.dismissProgress();
        	
        	// device_name comes from the bundle that ConnectTask fills, which is "Wifi" for a TCP
        	// link.
        	String deviceName = msg.getData().getString("device_name");
        	Toast.makeText(activity.getApplicationContext(), "Connected to " + deviceName, Toast.LENGTH_SHORT).show();
        	break;
        	
        case 2:
        	if(!activity.paused)
        	{
	        	byte[] readBuf = (byte[]) msg.obj;
	            // Only arg1 bytes of the payload are decoded, matching the count returned by the
	            // read.
	            String readMessage = new String(readBuf, 0, msg.arg1);
	            Log.e("EMSG","read="+readMessage);
	            
				if(activity.commandsOn)
					activity.runOnUiThread(new ReceivedTextRunnable(this,readMessage));
        	}
            break;
        case 3:
        	if(activity.paused)
        		break;
        	
        	byte[] writeBuf = (byte[]) msg.obj;
            String writeMessage = new String(writeBuf);
            Log.e("EMSG","write="+writeMessage);
            
            // Sent text is echoed only when carId is not 1, commands are on and the activity is
            // not paused.
            if(activity.carId!=1)
	            if(activity.commandsOn)
	            	activity.runOnUiThread(new SendingTextRunnable(this,writeMessage));
            
            break;
        }
    }
}
