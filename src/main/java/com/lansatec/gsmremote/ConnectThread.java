package com.lansatec.gsmremote;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

/**
 * Opens an outgoing RFCOMM connection to one device on the SPP UUID and hands the socket to shared
 * on success. Every failure path reports connectionFailed() and returns.
 */
class ConnectThread extends Thread {
   
	private final BluetoothSocket socket;
    private final BluetoothDevice device;
    final GMRCShared shared;
    
    public ConnectThread(GMRCShared s,BluetoothDevice dev) {
    	super();
    	shared = s;
        // Use a temporary object that is later assigned to socket
        // because socket is final
        BluetoothSocket tmp = null;
        if(dev == null)
        {
        	Log.i("EML","device == NULL");
        }
        device = dev;
        try {
        	if(dev != null) tmp = dev.createRfcommSocketToServiceRecord(
                    GMRCShared.sppUuid);
        } catch (IOException e) {
            Log.e("EML", "create() failed", e);
        }   	
        socket = tmp;
    }
 
    public void run() {
        Log.i("EML", "BEGIN mConnectThread");
    	
        setName("ConnectThread");
 
        // The socket is null when there is no device or createRfcommSocketToServiceRecord failed.
        if(socket == null)
        {
        	Log.d("EML","mm NULL");
        	shared.connectionFailed();
        	return;
        }
     
        // The adapter is needed to cancel discovery. Discovery left running slows down connect()
        // or makes it fail.
        if(shared.bluetoothAdapter == null)
        {
        	Log.d("EML","bta NULL");
        	shared.connectionFailed();
        	return;
        }

        // Cancel discovery before connecting
        shared.bluetoothAdapter.cancelDiscovery();
        
        Log.d("EML","cr1");

        // Make a connection to the BluetoothSocket
        try {
            // This is a blocking call and will only return on a
            // successful connection or an exception
        	
            socket.connect();
        	Log.d("EML","cr2");

        } catch (IOException e) {
        	Log.d("EML","cr3");
        	
            // The failure is reported before the socket is closed. A close error is only logged.
            shared.connectionFailed();
            // Close the socket
            try {
            	Log.d("EML","cr4");
                socket.close();
            } catch (IOException e2) {
                Log.e("EML", "unable to close() socket during connection failure", e2);
            }
            return;
        }
    	Log.d("EML","cr55");
        
        // Reset the ConnectThread because we're done
        synchronized (shared) {
        	// Cleared under the lock on shared, before the hand-over, because this thread's work
        	// is done.
        	shared.connectThread = null;
        }
        Log.d("EML","cr56");

        // Hand the connected socket over
        shared.onSocketConnected(socket, device);
    }

    /**
     * Closing the socket makes a blocked connect() throw, which then reports connectionFailed().
     */
    public void cancel() {
        try {
            if(socket != null) socket.close();
        } catch (IOException e) {
            Log.e("EML", "close() of connect socket failed", e);
        }
    }
}
