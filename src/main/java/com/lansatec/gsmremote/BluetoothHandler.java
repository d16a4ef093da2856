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
		// the device is remembered and appState.state becomes STATE_CONNECTED.
		case GMRCShared.MSG_UI_CONNECTED:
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
			activity.appState.state = GMRCShared.STATE_CONNECTED;
			String msgText = "Connected to " + devName;
			activity.showToast(msgText, Toast.LENGTH_SHORT);
			activity.runOnUiThread(new HideReconnectButtonRunnable(this));
			activity.postAfterConnect();
			break;
		// Connect failure: after a handled shake, the rearm wait is queued 100 ms later. The delay
		// timer restarts if an SMS connection was in progress.
		case GMRCShared.MSG_UI_FAILED:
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
		case GMRCShared.MSG_UI_UNCONNECTED:
			activity.dismissConnectDialog();
			msgText = "Connection lost";
			activity.showToast(msgText, Toast.LENGTH_SHORT);

			activity.runOnUiThread(new ConnectionLostRunnable(this));
			break;
		// Bluetooth is up: reconnect to the saved device name if there is one, otherwise let the user
		// pick. pendingDeviceName must be non-null.
		case GMRCShared.MSG_UI_LISTENING:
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
		case GMRCShared.MSG_BT_ARM:
			activity.appState.writeLog("arm MESSAGE_ARM");
			activity.armSystem(true, true);
			break;
		case GMRCShared.MSG_BT_DISARM:
			activity.appState.writeLog("disarm MESSAGE_DISARM");
			activity.disarmSystem(true);
			break;
		// Missing bind, bsec or page keys read as 0 or false.
		case GMRCShared.MSG_UI_SMS_STAT:
			activity.stopShakeDetection();
			int buttonNum = msg.getData().getInt("bind");
			boolean secondState = msg.getData().getBoolean("bsec");
			int page = msg.getData().getInt("page");
			activity.sendPageButtonCommand(buttonNum, secondState, page);
			break;
		case GMRCShared.MSG_UI_SMS_ASK_PQ:
			Log.e("EML", "SMS conn");
			activity.stopShakeDetection();
			activity.smsConnecting = true;
			activity.reconnectToLast(true);
			break;
		case GMRCShared.MSG_UI_SMS_FORMCON:
			activity.stopShakeDetection();
			break;
		// Shake detection is started again only while armed.
		case GMRCShared.MSG_UI_COMPLETE:
			if(activity.armed)
			{
				activity.updateShakeDetection();
			}
			break;
		case GMRCShared.MSG_UI_QUEUE_EMPTY:
			activity.reconnectToLast(false);
			break;
		case GMRCShared.MSG_UI_STOP:
			activity.cancelPollTimer();
			break;
		// A sender that left out the key (a messenger message) reads as "".
		case GMRCShared.MSG_UI_LOC:
			String smsNumber = msg.getData().getString("phone", "");
			activity.openLocationInMaps(smsNumber);
			break;
		}
	}
}
