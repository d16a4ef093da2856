/*
 * Main menu handler chosen by item index: 0 picks a Bluetooth device, 1 starts Wifi-OBD, 2 stops
 * the link, 3 opens settings, 4 starts the setup wizard, 5 opens the command editor and 6 opens
 * the store account page. Any other index does nothing.
 */
package com.lansatec.gsmremote;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class MenuClickListener implements DialogInterface.OnClickListener
{	
	final GMRCMainActivity activity;
	
	MenuClickListener(GMRCMainActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		boolean enabled = false;
		switch(which)
		{

			// Auto connect is turned off and the link stopped before picking; an enabled adapter
			// shows the device picker at once, otherwise startBluetooth is called instead.
			case 0:
				activity.autoConnect = false;
				activity.appState.stopAll(true);
				activity.rcButton.setVisibility(View.GONE);
				// A null adapter counts as disabled, so startBluetooth is tried rather than the
				// picker.
				if(activity.appState.bluetoothAdapter != null)
				{
					if(activity.appState.bluetoothAdapter.isEnabled())
					{
						enabled = true;
					}
				}
				if(enabled)
				{
					activity.showDevicePicker();
				}
				else
				{
					activity.appState.startBluetooth(activity, true);
				}
				break;
			// Wifi-OBD: clears the saved device name, then connects over Wi-Fi.
			case 1:
				activity.lastDevice = "";
				activity.saveLastDevice();
				activity.rcButton.setVisibility(View.GONE);
				activity.appState.stopAll(true);
				activity.appState.clearSavedDevice();
				activity.showConnectingDialog();
				activity.appState.startSendTask(true);
				break;
			// Stops the link, shows rcButton and starts the 3 s countdown.
			case 2:
				activity.appState.stopAll(true);
				activity.rcButton.setVisibility(View.VISIBLE);
				activity.appState.startCountdown(3);
				break;
			case 3:
				activity.openSettings();
				break;
			// The wizard needs STATE_CONNECTED, which is set on connect, and it is never
			// restarted while its panel is showing.
			case 4:
				if(activity.appState.state == GMRCShared.STATE_CONNECTED)
				{
					if(activity.wizardPanel.getVisibility() != View.VISIBLE)
					{
						// selectedCarIndex 1 is the car UnlockCountdownTimer later sends Unlock to
						// during the wizard.
						activity.selectedCarIndex = 1;
						activity.startWizard();
					}
				}
				else
				{
					activity.showToast("Please connect to car first!", 4000);
				}
				break;
			case 5:
				activity.openCommandEditor();
				break;
			case 6:
				// ACTION_VIEW lets a browser or store app open the page; with no app able to
				// handle it, startActivity throws.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account"));
				activity.startActivity(browserIntent);
				break;

		}
	}
}
