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

			// Manual pick: stops the link first, then shows the device picker if Bluetooth is on.
			// Otherwise it asks for Bluetooth to be enabled.
			case 0:
				activity.autoConnect = false;
				activity.appState.stopConnection(true);
				activity.rcButton.setVisibility(View.GONE);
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
					activity.appState.enableBluetooth(activity, true);
				}
				break;
			// Forget device: clears the saved name and address before starting a fresh search.
			case 1:
				activity.lastDevice = "";
				activity.saveLastDevice();
				activity.rcButton.setVisibility(View.GONE);
				activity.appState.stopConnection(true);
				activity.appState.clearSavedDevice();
				activity.showConnectingDialog();
				activity.appState.startSearch(true);
				break;
			// Stops the link, shows rcButton and switches to mode 3.
			case 2:
				activity.appState.stopConnection(true);
				activity.rcButton.setVisibility(View.VISIBLE);
				activity.appState.setMode(3);
				break;
			case 3:
				activity.openSettings();
				break;
			// The wizard needs connectionState 3, which is set on connect, and it is never
			// restarted while its panel is showing.
			case 4:
				if(activity.appState.connectionState == 3)
				{
					if(activity.wizardPanel.getVisibility() != View.VISIBLE)
					{
						activity.pendingButtonId = 1;
						activity.startWizard();
					}
				}
				else
				{
					activity.showMessage("Please connect to car first!", 4000);
				}
				break;
			case 5:
				activity.onCarButtonClick();
				break;
			// Opens the Play Store account page through an ACTION_VIEW intent.
			case 6:
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account"));
				activity.startActivity(browserIntent);
				break;

		}
	}
}
