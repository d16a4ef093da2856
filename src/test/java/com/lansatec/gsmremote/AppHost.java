package com.lansatec.gsmremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;
import com.android.internal.telephony.ISms;
import com.lansatec.obd.ObdAdapterStandIn;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

// What a device gives the app and Robolectric doesn't: the first run's copy of assets/elmcom.db
// (written to a fixed device path) in the place where this host keeps the app's database; then what the tests share.
final class AppHost {
	static GMRCShared app() {
		return (GMRCShared) RuntimeEnvironment.getApplication();
	}

	static GMRCShared seedDatabase() throws Exception {
		GMRCShared app = app();
		app.database.close();
		File db = app.getDatabasePath("elmcom");
		try (InputStream in = app.getAssets().open("elmcom.db")) {
			Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		app.dbHelper = new DatabaseHelper(app);
		app.database = app.dbHelper.getWritableDatabase();
		// The app sets this from its main screen; Robolectric ends each test with onTerminate, which uses it.
		app.uiHandler = new Handler(Looper.getMainLooper());
		return app;
	}

	static GMRCMainActivity startMain() throws Exception {
		seedDatabase();
		GMRCMainActivity activity = Robolectric.buildActivity(GMRCMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// Waits (up to 10 s) for work on real threads, running what they post to the main looper; the clock stands still.
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue(i < 500);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	// The same without running what they post: the screen has not taken it yet.
	static void waitHeld(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue(i < 500);
			Thread.sleep(20);
		}
	}

	// The same while the clock runs on, 100 ms a step, for work that timers drive (the command queue, the adapter check).
	static void waitTimed(BooleanSupplier done) throws InterruptedException {
		waitFor(() -> {
			if (done.getAsBoolean()) return true;
			idle(100);
			return false;
		});
	}

	// Default preferences from key, value pairs: a Boolean as a boolean, anything else as a String.
	static void prefs(Object... kv) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app()).edit();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof Boolean) e.putBoolean((String) kv[i], (Boolean) kv[i + 1]);
			else e.putString((String) kv[i], String.valueOf(kv[i + 1]));
		}
		e.commit();
	}

	// SmsManager.divideMessage asks the "isms" service for the subscription, which Robolectric lacks.
	static void smsService() {
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class[] {ISms.class}, (p, m, args) -> m.getReturnType() == int.class ? 1
						: m.getReturnType() == boolean.class ? false : m.getReturnType() == IBinder.class ? new Binder() : null));
	}

	// Bluetooth on, with the adapter "OBDII" bonded.
	static BluetoothDevice bondedAdapter() {
		shadowOf(app()).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bt).setEnabled(true);
		BluetoothDevice dev = bt.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(dev).setName("OBDII");
		shadowOf(bt).setBondedDevices(Collections.singleton(dev));
		return dev;
	}

	// The adapter stand-in on 127.0.0.1, with the app's Wi-Fi settings pointing at it.
	static ObdAdapterStandIn wifiAdapter() throws Exception {
		ObdAdapterStandIn obd = new ObdAdapterStandIn(0);
		prefs("wifi_ip", "127.0.0.1", "wifi_port", obd.start());
		return obd;
	}

	// What the adapter stand-in has received, each line ended by '\r' as the app sent it.
	static String heard(ObdAdapterStandIn obd) {
		StringBuilder s = new StringBuilder();
		for (Object line : obd.received.toArray()) s.append(line).append('\r');
		return s.toString();
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 0, 0, 0));
	}

	static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN);
		touch(v, MotionEvent.ACTION_UP);
		ShadowLooper.idleMainLooper();
	}

	static void taps(View v, int times) {
		for (int i = 0; i < times; i++) tap(v);
	}

	// The view under root that shows this text.
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	static void click(View root, String text) {
		View v = find(root, text);
		assertNotNull(text, v);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	// Opens the action menu with the main screen's Menu button and picks an item.
	static void menu(GMRCMainActivity a, int item) {
		click(a.findViewById(R.id.topbar), "Menu");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select action", shadowOf(d).getTitle().toString());
		shadowOf(d).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	// Picks the item with this text in the latest list dialog.
	static void pick(String item) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter ad = d.getListView().getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			if (ad.getItem(i).toString().equals(item)) {
				shadowOf(d).clickOnItem(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		fail(item + " not offered");
	}

	static void choose(AlertDialog d, int which) {
		d.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}
}
