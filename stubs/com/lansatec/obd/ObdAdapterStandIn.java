// Stand-in for the ELM327 OBD adapter on the app's Wi-Fi path: answers command lines on a loopback TCP port.
package com.lansatec.obd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Usage: java stubs/com/lansatec/obd/ObdAdapterStandIn.java PORT   (0 = any free port; prints the port).
 * In a test: new ObdAdapterStandIn(0).start() returns the bound port; close() stops it.
 * Each line ending in '\r' gets its answer then "\r\r>"; no echo (as after ATE0). No vehicle is
 * attached, so a data request gets "NO DATA".
 */
public class ObdAdapterStandIn implements Runnable
{
	private final int port;
	private ServerSocket server;
	private volatile Socket client;
	/** The command lines received, in order, for whoever drives the adapter. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	public ObdAdapterStandIn(int port)
	{
		this.port = port;
	}

	public int start() throws IOException
	{
		server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this, "ObdAdapterStandIn");
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	public void close() throws IOException
	{
		server.close();
		Socket c = client;
		if (c != null)
			c.close();
	}

	@Override
	public void run()
	{
		while (!server.isClosed())
		{
			try (Socket s = server.accept())
			{
				client = s;
				serve(s.getInputStream(), s.getOutputStream());
			}
			catch (IOException e)
			{
			}
			client = null;
		}
	}

	private void serve(InputStream in, OutputStream out) throws IOException
	{
		StringBuilder line = new StringBuilder();
		int b;
		while ((b = in.read()) != -1)
		{
			if (b == '\r')
			{
				received.add(line.toString());
				out.write((answer(line.toString()) + "\r\r>").getBytes("US-ASCII"));
				out.flush();
				line.setLength(0);
			}
			else if (b != '\n')
				line.append((char) b);
		}
	}

	static String answer(String line)
	{
		String cmd = line.replace(" ", "").toUpperCase();
		if (cmd.isEmpty())
			return "";
		if (cmd.startsWith("AT"))
		{
			String at = cmd.substring(2);
			if (at.equals("Z") || at.equals("WS") || at.equals("I"))
				return "ELM327 v1.5";
			if (at.equals("@1"))
				return "OBDII to RS232 Interpreter";
			return "OK";
		}
		if (cmd.matches("[0-9A-F]+"))
			return "NO DATA";
		return "?";
	}

	public static void main(String[] args) throws Exception
	{
		ObdAdapterStandIn adapter = new ObdAdapterStandIn(Integer.parseInt(args[0]));
		System.out.println(adapter.start());
		Thread.currentThread().join();
	}
}
