/*
 * Connects a TcpClient in the background and reports the outcome to two handlers. doInBackground
 * unpacks seven arguments and retries the connection up to 30 times. onPostExecute then posts
 * MSG_UI_CONNECTED or MSG_UI_FAILED to both the UI handler and the bridge handler.
 */
package com.lansatec.gsmremote;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

public class ConnectTask extends AsyncTask
{
	final private int maxAttempts = 30;
	private TcpClient tcpClient;
	private ConnectTask runningTask;
	private Context context;
	private String host;
	private Integer port;
	private Handler uiHandler;
	private Handler bridgeHandler;
	
	@Override
	protected Object doInBackground(Object... args) 
	{
		return tryConnect(args);
	}
	
	@Override
	protected void onCancelled() 
	{
	    runningTask = null;
	    Log.e("CCC","cancelled");
	    super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(Object result) 
	{
		notifyResult((Boolean) result);
	}
	
	/**
	 * The arguments must come in this order: client, host, port, task, context, UI handler, bridge
	 * handler; a wrong type throws ClassCastException here.
	 */
	protected Boolean tryConnect(Object[] args) 
	{
		tcpClient = (TcpClient)args[0];
		host = (String)args[1];
		port = (Integer)args[2];
		runningTask =  (ConnectTask)args[3];
		context = (Context)args[4];
		uiHandler = (Handler)args[5];
		bridgeHandler = (Handler)args[6];
		
		// The counter is raised after the cancel check, so a cancelled task stops before its next
		// attempt; a failed attempt waits 100 ms before retrying.
		for (int i = 0; i < maxAttempts; ) 
		{
			if (isCancelled())
				break;
			
			i++;
			try
			{
				Log.d("CCC","con try = "+ Integer.toString(i));
				tcpClient.connect(host, port);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			if (!tcpClient.isConnected()) 
			{
				try 
				{
					Thread.sleep(100L);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			} 
			else
			{
				return Boolean.valueOf(true);
			}
		}
		
		return Boolean.valueOf(false);
	}

	protected void notifyResult(Boolean connected) 
	{
		runningTask = null;
		
		Bundle bundle1 = new Bundle();
		Bundle bundle2 = new Bundle();
		
		int what = GMRCShared.MSG_UI_FAILED;
		
		// The message follows the client's current state, not the passed flag; only the UI message
		// carries device_name "Wifi", and the bridge bundle stays empty.
		if (this.tcpClient.isConnected()) 
		{
			what = GMRCShared.MSG_UI_CONNECTED;
			bundle1.putString("device_name", "Wifi");
		} 
		
		Message msg = uiHandler.obtainMessage(what);
		msg.setData(bundle1);
		uiHandler.sendMessage(msg);
		
		msg = bridgeHandler.obtainMessage(what);
		msg.setData(bundle2);
		bridgeHandler.sendMessage(msg);
		
		super.onPostExecute(connected);
	}
}
