/*
 * An accessibility service that watches window-state and notification events and forwards text
 * from notifications of selected apps. On connection it loads the allowed package names from the
 * default shared preferences key "msgapps", registers a receiver for the apps-list-changed action
 * and sets its event filter. For each event from a listed package, it checks "use_msg_apps" and an
 * optional title filter in "from_msg_apps", then reads the notification text. A non-empty result
 * goes out as a broadcast limited to this app's own package.
 */
package com.lansatec.gsmremote;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ACService extends AccessibilityService {

	/**
	 * Built around this service. It is registered in `onServiceConnected` and unregistered in
	 * `onUnbind`, so those two calls must stay paired.
	 */
	private BroadcastReceiver appsChangedReceiver = new ACServiceReceiver(this);
	/**
	 * Stays null until `loadAllowedPackages` runs, and `onAccessibilityEvent` ignores events while
	 * it is null. Entries are compared with the lowercased event package, so a stored name
	 * containing uppercase letters never matches.
	 */
	List packageList = null;

	/**
	 * Resets the list first, so any failure leaves an empty list rather than stale names. If
	 * `getDefaultSharedPreferences` throws, `settings` stays null and the `getStringSet` call
	 * below fails into the second catch.
	 */
	final void loadAllowedPackages() {
		packageList = null;
		SharedPreferences settings = null;
		try {
			settings = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
		} catch (Exception e) {

		}

		try {
			Set packages = settings.getStringSet("msgapps", null);
			if (packages == null)
				packages = new HashSet();
			// `new ArrayList` copies the preference set, so later edits to the list do not touch
			// the set that preferences returned.
			packageList = new ArrayList(packages);

		} catch (Exception e) {

		}

		if (packageList == null)
			packageList = new ArrayList();
		Log.e("GMRCACService","pkgs size-" + Integer.toString(packageList.size()) + " : " + packageList.toString());
	}

	private void sendMessageBroadcast(String mess) {
		Log.e("GMRCACService","send check msg");
		Intent intent = new Intent("com.lansatec.gmrc.broadcastmess.acgetmsg0");
		// `setPackage` restricts delivery to receivers inside this app.
		intent.setPackage(getPackageName());
		intent.putExtra("msg", mess);
		sendBroadcast(intent);
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		Log.e("GMRCACService","ONEVENT0");

		if (event == null)
			return;

		String pkg = event.getPackageName() == null ? null : event.getPackageName().toString();
		if (pkg == null)
			return;

		Log.e("GMRCACService","ONEVENT-" + pkg);

		String messageText = "";

		// Events from packages not in the list leave messageText empty, so nothing is sent.
		if (packageList != null && packageList.contains(pkg.toLowerCase())) {
			// Assigned only inside the try. If the parcelable is not a `Notification`, the cast
			// throws and the method returns. If it is null, the read of `extras` at the next try
			// throws and also returns.
			Notification myNotification;
			try {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				// Both settings are read again on every event, so changes apply at once. The
				// package list is refreshed only through `loadAllowedPackages`.
				boolean useMsgApps = settings.getBoolean("use_msg_apps", false);
				String fromApp = settings.getString("from_msg_apps", "");
				fromApp = fromApp.toLowerCase();

				Log.e("GMRCACService","aw = " + Boolean.toString(useMsgApps) + " from = "
						+ fromApp);
				if (!useMsgApps)
					return;

				myNotification = (Notification) event
						.getParcelableData();
				if (myNotification != null) {
					String title = myNotification.extras.getString(
							Notification.EXTRA_TITLE);
					Log.e("GMRCACService","Title: " + title);
					String text = myNotification.extras.getString(
							Notification.EXTRA_TEXT);
					Log.e("GMRCACService","Text read");
					// The filter runs only when both `fromApp` and `title` are non-empty. For
					// example, `fromApp` "bob" with title "Bob" passes, title "Alice" returns, and
					// a null title passes.
					if (fromApp.length() > 0 && title != null
							&& title.length() > 0) {
						if (!title.equalsIgnoreCase(fromApp)) {
							Log.e("GMRCACService","Title not equal contact");
							return;
						}
					}

				}

			} catch (Exception e) {
				return;
			}

			CharSequence[] lines = null;
			try {
				lines = myNotification.extras
						.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
				messageText = myNotification.extras.getString(Notification.EXTRA_TEXT);
			} catch (Exception e) {
				Log.e("GMRCACService","get msg EXC");
				return;
			}

			if (lines == null)
				Log.e("GMRCACService","lines=null");

			if (lines != null) {
				Log.e("GMRCACService","lines count = "
						+ Integer.toString(lines.length));
				if (lines.length > 0) {
					int counter = 0;
					// Each line overwrites messageText, so only the last line is sent. If that last
					// line is null, nothing is sent. Without lines, the EXTRA_TEXT value is used.
					for (CharSequence b : lines) {
						messageText = b != null ? b.toString() : null;
						Log.e("GMRCACService","Line " + Integer.toString(counter));
						counter++;
					}
				}
			}
		}

		// An empty string from the package check, or a null last line, sends nothing.
		if (messageText != null && messageText.length() > 0) {
			sendMessageBroadcast(messageText);
		}

	}

	@Override
	public void onInterrupt() {
		Log.e("GMRCACService","onInterrupt");
	}

	@Override
	public void onRebind(Intent intent) {
		Log.e("GMRCACService","onRebind");
		super.onRebind(intent);
	}

	@Override
	protected void onServiceConnected() {
		Log.e("GMRCACService","ServiceConnected");

		// Loads the list before the receiver is registered, so events arriving right after
		// connection already see a list.
		loadAllowedPackages();
		registerReceiver(appsChangedReceiver, new IntentFilter(
				"com.lansatec.gmrc.broadcastmess.appslistchanged"));

		try {
			AccessibilityServiceInfo info = new AccessibilityServiceInfo();
			// `setServiceInfo` replaces the service's current info with only these two event
			// types. `notificationTimeout` 100 is the minimum gap, in milliseconds, between events
			// of the same type.
			info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
					| AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
			info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
			info.notificationTimeout = 100;
			setServiceInfo(info);
		} catch (Exception e) {
			Log.e("GMRCACService",e.toString());
		}

		super.onServiceConnected();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.e("GMRCACService","onUnbind");
		// Unregistering a receiver that is not registered throws `IllegalArgumentException`, so
		// this relies on `onServiceConnected` having run.
		unregisterReceiver(appsChangedReceiver);
		return super.onUnbind(intent);
	}

}
