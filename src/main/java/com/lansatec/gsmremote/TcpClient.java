/*
 * Keeps one TCP connection and passes bytes both ways through a Handler. connect opens the socket
 * with a 5 s timeout, wraps its streams and starts a reader thread that runs run() and posts each
 * received chunk as message 2. send writes text and posts it as message 3. The volatile connected
 * flag is shared with the reader thread, and disconnect clears it and closes the streams and
 * socket, which ends the reader loop.
 */
package com.lansatec.gsmremote;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

public class TcpClient implements Runnable
{
	private String host;
	private int port;
	private Socket socket;
	private int bufferSize = 8 * 1024;
	private DataOutputStream outputStream;
	private DataInputStream inputStream;
	private volatile boolean connected;
	private byte[] buffer = {};
	public int attempts = 0;
	private Handler handler;
	
	public TcpClient(Handler handler) 
	{
		this.handler = handler;
		this.connected = false;
	}
	
	public void disconnect() 
	{
		Log.e("TCP Client","disconect");
		connected = false;
		
		if (inputStream != null)
		{
			try 
			{
				inputStream.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		if (outputStream != null) 
		{
			try 
			{
				outputStream.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		inputStream = null;
		outputStream = null;
		
		if (socket != null) 
		{
			try 
			{
				socket.close();
			} 
			catch (IOException e) 
			{
			}
		}
		
		socket = null;
		
		attempts = 0;
	}
	
	public void setHandler(Handler handler) 
	{
		this.handler = handler;
	}

	/**
	 * An I/O error while writing is not rethrown: the client disconnects, so callers must check
	 * isConnected afterwards.
	 */
	public void send(String text) throws IOException 
	{
		if (!connected) 
		{
			throw new IOException("Not connected to server");
		}

		try 
		{
			outputStream.write(text.getBytes());
			
			// Message 3 carries the character count in arg1 and the full byte array in obj.
			this.handler.sendMessage(this.handler.obtainMessage(3, text.length(), -1, text.getBytes()));
			
			outputStream.flush();
		} 
		catch (IOException e) 
		{
			Log.e("TCP Client","disc by send mess");
			disconnect();
		}
	}

	public void connect(String host, int port) throws IOException 
	{
		// A call made while already connected does nothing, so ConnectTask can call it repeatedly.
		if (!connected) 
		{
			this.host = host;
			this.port = port;
			Log.d("TCP","connecting-"+host +":"+Integer.toString(port));
			attempts = 0;
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), 5000);
			
			if (!socket.isConnected()) 
			{
				throw new SocketTimeoutException("Socket connection timeout");
			}
			
			outputStream = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			inputStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			
			connected = true;
			
			new Thread(this).start();
		}
	}

	public boolean isConnected() 
	{
		return connected;
	}
	
	@Override
	public void run() 
	{
		byte[] inbuffer = new byte[bufferSize];
		int bytes = 0;
		DataInputStream in = inputStream;

		try 
		{
			while (connected && bytes != -1) 
			{
				// read blocks until data arrives and returns -1 at end of stream, which ends the
				// loop; each chunk is copied so the next read can overwrite inbuffer.
				if ((bytes = in.read(inbuffer)) > 0) 
				{
					this.handler.sendMessage(this.handler.obtainMessage(2, bytes, -1, Arrays.copyOf(inbuffer, bytes)));
				}
				Thread.sleep(10);
			}
		} 
		
		catch (IOException e) 
		{
		} 
		catch (InterruptedException e) 
		{
			Log.e("TCP Client","disc by read");
		}
		finally 
		{
			Log.e("TCP Client","finally");
			// Whatever ends the loop, connected becomes false; no message is posted, so a dropped
			// link is seen only through isConnected.
			connected = false;
		}

	}
}
