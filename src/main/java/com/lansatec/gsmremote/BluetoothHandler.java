package com.lansatec.gsmremote;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

/**
 * The no-argument Handler uses the creating thread's Looper, so every case below runs on that
 * thread.
 */
class BluetoothHandler extends Handler
{
	final GMRCMainActivity activity;

	BluetoothHandler(GMRCMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1:
			break;
		case 3:
			byte[] writeBuf = (byte[]) msg.obj;
			// construct a string from the buffer
			String writeMessage = new String(writeBuf);
			break;
		// arg1 holds the byte count. Decoding uses the platform default charset.
		case 2:
			byte[] readBuf = (byte[]) msg.obj;
			// construct a string from the valid bytes in the buffer
			String readMessage = new String(readBuf, 0, msg.arg1);
			activity.checkNativeCode(readMessage);
			break;
		// Connected: the connect timer is cancelled first so it cannot fire after success. Then
		// the device is remembered and connectionState becomes 3.
		case 4:
			// save the connected device's name
			if(activity.retryTimer != null)
			{
				activity.retryTimer.cancel();
				activity.retryTimer = null;
			}
			activity.smsConnecting = false;
			activity.dismissConnectDialog();
			String devName = msg.getData().getString("device_name");
			activity.lastDevice = devName;
			activity.saveLastDevice();
			activity.appState.state = 3;
			String msgText = "Connected to " + devName;
			activity.showToast(msgText, Toast.LENGTH_SHORT);
			activity.runOnUiThread(new HideReconnectButtonRunnable(this));
			activity.postAfterConnect();
			break;
		// Connect failure: a pending reconnect is queued 100 ms later. The delay timer restarts if
		// an SMS connection was in progress.
		case 5:
			activity.dismissConnectDialog();
			msgText = "Connection fail";
			activity.showToast(msgText, Toast.LENGTH_SHORT);
			if(activity.shakeHandled)
			{
				activity.delayHandler.postDelayed(activity.delayRunnable, 100);
			}
			if(activity.smsConnecting)
			{
				activity.startDelayTimer();
			}
			activity.runOnUiThread(new ShowReconnectButtonRunnable(this));
			break;
		case 6:
			activity.dismissConnectDialog();
			msgText = "Connection lost";
			activity.showToast(msgText, Toast.LENGTH_SHORT);

			activity.runOnUiThread(new ConnectionLostRunnable(this));
			break;
		// Bluetooth is up: reconnect to the saved address if there is one, otherwise let the user
		// pick. pendingDeviceName must be non-null.
		case 7:
			Log.e("GMRC", "BT STARTED- run disc code");
			activity.setBluetoothDiscoverable();
			activity.appState.refreshBondedDevices();
			   if(!activity.appState.pendingDeviceName.equals(""))
			   {
				   activity.appState.connectToBondedDevice(activity.appState.pendingDeviceName, activity, false);
			   }
			   else
			   {
				   activity.showDevicePicker();
			   }
			break;
		case 9:
			activity.appState.writeLog("arm MESSAGE_ARM");
			activity.armSystem(true, true);
			break;
		case 10:
			activity.appState.writeLog("disarm MESSAGE_DISARM");
			activity.disarmSystem(true);
			break;
		// Missing bind, bsec or page keys read as 0 or false.
		case 11:
			activity.stopShakeDetection();
			int bindPress = msg.getData().getInt("bind");
			boolean bsec  = msg.getData().getBoolean("bsec");
			int pgIdx = msg.getData().getInt("page");
			activity.sendPageButtonCommand(bindPress, bsec, pgIdx);
			break;
		case 12:
			Log.e("EML", "SMS conn");
			activity.stopShakeDetection();
			activity.smsConnecting = true;
			activity.reconnectToLast(true);
			break;
		case 13:
			activity.stopShakeDetection();
			break;
		// The armed UI is refreshed only while armed.
		case 14:
			if(activity.armed)
			{
				activity.updateShakeDetection();
			}
			break;
		case 15:
			activity.reconnectToLast(false);
			break;
		case 16:
			activity.cancelPollTimer();
			break;
		// A sender that left out the key (a messenger message) reads as "".
		case 17:
			String smsNumber = msg.getData().getString("phone", "");
			activity.openLocationInMaps(smsNumber);
			break;
		}
	}
}
