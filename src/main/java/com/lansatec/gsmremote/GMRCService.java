package com.lansatec.gsmremote;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Timer;

/**
 * Background service. It hands the messages of ACService on to the main screen, launching the app
 * when the screen is not running, and relaunches the app when the screens stop pinging.
 */
public class GMRCService extends Service {

	final Handler handler = new Handler();
	Runnable serviceRunnable = new WakeLockRetryTask(this);
	PowerManager.WakeLock wakeLock = null;
	String message = "";
	int retryCount = 0;
	long lastTime = 0;
	String statusText = "";
	int timerTicks = 0;
	SharedPreferences preferences = null;

	private final BroadcastReceiver messageReceiver = new MessageReceiver(this);
	private final BroadcastReceiver pingReceiver = new PingReceiver(this);
	private Timer timer = null;

	/**
	 * Hands the message to GmsgReceiver of the main screen.
	 */
	public void sendMsgBroadcast(String mess) {
		Intent intent = new Intent("com.lansatec.gmrc.broadcastmess.acgetmsg1");
		intent.setPackage(getPackageName());
		intent.putExtra("msg", mess);
		sendBroadcast(intent);
	}

	/**
	 * Starts the app when forced or when the "start_boot" setting is on.
	 */
	public void launchAppIfEnabled(boolean force) {
		if (force || preferences.getBoolean("start_boot", false)) {
			Log.e("GMRC", "service start GMRC");
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			if (launchIntent != null) {
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(launchIntent);
			}
		}
	}

	public void enableBtScanMode() {
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter != null) {
				if (!bluetoothAdapter.isEnabled()) {
					bluetoothAdapter.enable();
				} else {
					Log.e("GMRC", "service setBTScan mode");
					Method setScanModeMethod = ScanModeMethodLoader.getSetScanModeMethod();
					setScanModeMethod.invoke(bluetoothAdapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The first check measures from here, so the app is not relaunched at once.
		lastTime = SystemClock.uptimeMillis();
		registerReceiver(messageReceiver, new IntentFilter("com.lansatec.gmrc.broadcastmess.acgetmsg0"));
		registerReceiver(pingReceiver, new IntentFilter("com.lansatec.gmrc.broadcastmess.activityping"));
		timer = new Timer();
		timer.schedule(new PingCheckTask(this), 10000, 10000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		unregisterReceiver(messageReceiver);
		unregisterReceiver(pingReceiver);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
