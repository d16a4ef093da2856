package com.lansatec.gsmremote;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Owns a connected socket. run() reads until the stream fails, and write() sends bytes.
 */
class ConnectedThread extends Thread {
    final GMRCShared shared;
	
	private final BluetoothSocket socket;
    private final InputStream inputStream;
    private final OutputStream outputStream;
 
    public ConnectedThread(GMRCShared s,BluetoothSocket s2) {
    	super();
    	shared = s;
        Log.d("EML", "create ConnectedThread");
        socket = s2;
        InputStream tmpin = null;
        OutputStream tmpout = null;
 
        try {
            tmpin = socket.getInputStream();
            tmpout = socket.getOutputStream();
        } catch (IOException e) {
            Log.e("EML", "temp sockets not created", e);
        }
 
        // Both streams are left null if getting them failed.
        inputStream = tmpin;
        outputStream = tmpout;
    }
 
    public void run() {
        Log.i("EML", "BEGIN mConnectedThread");
        // Each read hands the UI handler its own copy of the bytes read. arg1 is their count.
        byte[] buffer = new byte[1024];
        int bytes;
 
        // Keep listening to the InputStream while connected
        while (true) {
            try {
                // Read from the InputStream
                bytes = inputStream.read(buffer);
                if (bytes == -1) throw new IOException("stream closed by the other side");
                Log.d("EML","on read="+new String(buffer,0,bytes));
                // 2 = message read
                shared.uiHandler
                        .obtainMessage(2, bytes, -1, Arrays.copyOf(buffer, bytes))
                        .sendToTarget();
            } catch (IOException e) {
                Log.e("EML", "disconnected", e);
                // Any read error or end of stream, including the one caused by cancel() closing the
                // socket, counts as a lost connection and ends the thread.
                shared.connectionLost();
                break;
            }
        }
    }
    
    
    public void cancel() {
        try {
            socket.close();
        } catch (IOException e) {
            Log.e("EML", "close() of connect socket failed", e);
        }
    }
     
    /**
     * Write to the connected OutStream.
     * 
     * @param buffer
     *            The bytes to write
     */
    public void write(byte[] buffer) {
        // Write failures are only logged. The UI gets code 3 only after a successful write.
        try {
            outputStream.write(buffer);
 
            // Share the sent message back to the UI (3 = message write)
            shared.uiHandler
                    .obtainMessage(3, -1, -1, buffer)
                    .sendToTarget();
        } catch (IOException e) {
            Log.e("EML", "Exception during write", e);
        }
    }

}
