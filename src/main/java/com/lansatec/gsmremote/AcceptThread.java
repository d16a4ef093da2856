package com.lansatec.gsmremote;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

/**
 * Listens for one incoming RFCOMM connection on the SPP UUID. It stops when state becomes
 * STATE_CONNECTED or when accept() throws.
 */
class AcceptThread extends Thread {
    		
	// The local server socket
    private final BluetoothServerSocket serverSocket;
    final GMRCShared shared;
    
    public AcceptThread(GMRCShared s) {
    	super();
    	shared = s;
        BluetoothServerSocket tmp = null;
        // Create a new listening server socket
        try {
            tmp = shared.bluetoothAdapter.listenUsingRfcommWithServiceRecord("EML bluetooth talk",
                    GMRCShared.sppUuid);
        } catch (IOException e) {
            Log.e("EML", "listen() failed", e);
        }
        serverSocket = tmp;
    }

    public void run() {
        Log.d("EML", "BEGIN mAcceptThread" + this);
        setName("AcceptThread");
        BluetoothSocket socket = null;
 
        // Listen to the server socket while not connected
        while (serverSocket != null && shared.state != GMRCShared.STATE_CONNECTED) {
            try {

            	Log.d("EML","aa1");
                // This is a blocking call and will only return on a
                // successful connection or an exception
                socket = serverSocket.accept();
            	Log.d("EML","aa2");

            } catch (IOException e) {
                Log.e("EML", "accept() failed", e);
                // Closing the server socket in cancel() makes accept() throw, which is how this
                // loop is ended from outside.
                break;
            }

            // If a connection was accepted
            if (socket != null) {
                // State is read and acted on under the lock on shared. ConnectThread takes the
                // same lock when it clears connectThread.
                synchronized (shared) {
                    switch (shared.state) {
                    // Only STATE_LISTEN and STATE_CONNECTING take the socket, so at most one connection is handed
                    // over.
                    case GMRCShared.STATE_LISTEN:
                    case GMRCShared.STATE_CONNECTING:
                    	Log.d("EML","aa3");
                        // Listening or connecting: take the accepted socket.
                        shared.onSocketConnected(socket, socket.getRemoteDevice());
                        break;
                    // Sockets arriving in STATE_NONE or STATE_CONNECTED are closed at once.
                    case GMRCShared.STATE_NONE:
                    case GMRCShared.STATE_CONNECTED:
                    	Log.d("EML","aa4");
                        // Either not ready or already connected. Terminate new socket.
                        try {
                            socket.close();
                        } catch (IOException e) {
                            Log.e("EML", "Could not close unwanted socket", e);
                        }
                        break;
                    }
                }
            }
        }
        Log.i("EML", "END mAcceptThread");
    }

    /**
     * Unblocks a pending accept(), which then ends run().
     */
    public void cancel() {
        Log.d("EML", "cancel " + this);
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException e) {
            Log.e("EML", "close() of server failed", e);
        }
    }
}
