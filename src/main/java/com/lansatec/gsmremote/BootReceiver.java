/*
 * On `ACTION_BOOT_COMPLETED`, if the "start_boot" preference is true, launches the launch activity
 * of package com.lansatec.gmrc. The preference is checked before the action.
 */
package com.lansatec.gsmremote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {

	public BootReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.e("GMRC", "Boot start 1");
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		boolean startOnBoot = settings.getBoolean("start_boot", false);
		Log.e("GMRC", "Boot start=" + Boolean.toString(startOnBoot));

		if(startOnBoot)
		{
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

			Intent launchIntent = context.getPackageManager()
					.getLaunchIntentForPackage("com.lansatec.gmrc");
			// `FLAG_ACTIVITY_NEW_TASK` is required because a receiver's context is not an
			// activity.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launchIntent);

		}
		}

	}

}
