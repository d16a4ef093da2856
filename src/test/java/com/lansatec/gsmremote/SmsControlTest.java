package com.lansatec.gsmremote;

import static com.lansatec.gsmremote.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import com.lansatec.obd.ObdAdapterStandIn;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

// Jobs 9-11: SMS control, messenger notifications, Bluetooth proximity; then SMS authorisation and the @@@ window.
@RunWith(RobolectricTestRunner.class)
public class SmsControlTest {
	static final String CONTROL = "+15551234";
	GMRCShared app;
	ObdAdapterStandIn adapter;

	@Before
	public void setUp() {
		smsService();
		GMRCMainActivity.instance = null;
		app = AppHost.app();
		prefs("control_phone", "5551234", "arm_sms_code", "ARM", "disarm_sms_code", "DIS", "locate_sms_code", "LOC");
	}

	@After
	public void tearDown() throws Exception {
		if (adapter != null) adapter.close();
		GMRCMainActivity.instance = null;
	}

	// An SMS-DELIVER PDU (3GPP 23.040) with a UCS2 body.
	static byte[] pdu(String from, String text) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		String d = from.replace("+", "");
		o.write(0); o.write(4); o.write(d.length()); o.write(from.startsWith("+") ? 0x91 : 0x81);
		for (int i = 0; i < d.length(); i += 2)
			o.write((i + 1 < d.length() ? d.charAt(i + 1) - '0' : 15) << 4 | d.charAt(i) - '0');
		o.write(0); o.write(8);
		o.writeBytes(new byte[] {0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0});
		byte[] u = text.getBytes(StandardCharsets.UTF_16BE);
		o.write(u.length); o.writeBytes(u);
		return o.toByteArray();
	}

	void sms(String from, String text) {
		Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED");
		i.putExtra("pdus", new Object[] {pdu(from, text)});
		app.sendBroadcast(i);
		ShadowLooper.idleMainLooper();
	}

	String lastSms() {
		ShadowSmsManager.TextSmsParams p = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		return p == null ? null : p.getDestinationAddress() + " " + p.getText();
	}

	static final String INIT = "at@1\rATZ\rATE0\rATSP6\rATSH7E0\r";

	@Test
	public void incomingSmsFromControlPhone() throws Exception {
		adapter = wifiAdapter();
		prefs("send_gps", true, "lastdev", "Wifi");
		shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.location.gps", true);
		Location here = new Location("gps");
		here.setLatitude(48.5);
		here.setLongitude(11.25);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		AppHost.seedDatabase();
		app.logToFile = true;
		// Not running: the SMS launches the main screen, which then takes it and replies with a maps link.
		sms(CONTROL, "LOC");
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(GMRCMainActivity.class.getName(), launch.getComponent().getClassName());
		GMRCMainActivity a = Robolectric.buildActivity(GMRCMainActivity.class, launch).setup().get();
		idle(500);
		assertEquals(CONTROL + " http://maps.google.com/maps?q=48.5,11.25", lastSms());
		// Button 2's code (Unlock): connects to the last device (Wifi), then sends the button's lines.
		sms(CONTROL, "*002#");
		waitTimed(() -> heard(adapter).endsWith("32 01 00\r"));
		assertEquals(INIT + "32 01 01\r32 01 00\r", heard(adapter));
		waitTimed(() -> app.state == 0); // the adapter check refuses and disconnects
		// A command's code (given to car 1's Lock) runs that command.
		app.database.execSQL("update commands set comcode=? where cid=1",
				new Object[] {new DesCipher().encrypt(NativeFunc.invokeNativeFunction(), "LCK")});
		adapter.received.clear();
		sms(CONTROL, "LCK");
		waitTimed(() -> heard(adapter).endsWith("31 01 00\r"));
		assertEquals(INIT + "31 01 01\r31 01 00\r", heard(adapter));
		// Arm and disarm (while still connected, so neither starts a reconnect).
		sms(CONTROL, "ARM");
		assertTrue(a.lockedMode);
		assertEquals(View.VISIBLE, a.armLabel.getVisibility());
		sms(CONTROL, "DIS");
		assertFalse(a.lockedMode);
		waitTimed(() -> app.state == 0);
		// The codes and the sender's number stay out of the system log and the log file.
		String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "gmrclog.txt").toPath()));
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) log += item.msg;
		for (String secret : new String[] {"5551234", "*002#", "LCK"}) assertFalse(secret, log.contains(secret));
	}

	// A button code of a page not shown runs that page's button of the selected car (1), not another car's.
	@Test
	public void smsCodeOfPageNotShownRunsSelectedCarsButton() throws Exception {
		adapter = wifiAdapter();
		prefs("lastdev", "Wifi");
		GMRCMainActivity a = AppHost.startMain();
		a.database.execSQL("insert into pagebuts (carid,btp,page,num,comid) values (2,0,1,1,10),(1,0,1,1,3)"); // Horn
		a.database.execSQL("insert into smscodes (page,bnum,code) values (1,1,'*101#')");
		sms(CONTROL, "*101#");
		waitTimed(() -> heard(adapter).endsWith(" 00\r"));
		assertEquals(INIT + "33 01 01\r33 01 00\r", heard(adapter));
		waitTimed(() -> app.state == 0); // the adapter check refuses and disconnects
	}

	static void notify(ACService ac, String pkg, String text) {
		AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		e.setPackageName(pkg);
		Notification n = new Notification();
		n.extras.putString(Notification.EXTRA_TITLE, "Bob");
		n.extras.putString(Notification.EXTRA_TEXT, text);
		e.setParcelableData(n);
		ac.onAccessibilityEvent(e);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void messengerNotificationActsLikeSms() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_msg_apps", true)
				.putStringSet("msgapps", new HashSet<>(Arrays.asList("org.telegram.messenger", "com.slack"))).commit();
		AppHost.seedDatabase();
		ActivityController<GMRCMainActivity> main = Robolectric.buildActivity(GMRCMainActivity.class).setup();
		GMRCMainActivity a = main.get();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GMRCService.class.getName(), started.getComponent().getClassName());
		ServiceController<GMRCService> service = Robolectric.buildService(GMRCService.class, started).create();
		ACService ac = Robolectric.buildService(ACService.class).create().get();
		ac.onServiceConnected(); // what the system does when the user turns the service on
		notify(ac, null, "ARM"); // an event without a package is passed over
		notify(ac, "com.other.app", "ARM");
		assertFalse(a.lockedMode);
		notify(ac, "org.telegram.messenger", "ARM");
		assertTrue(a.lockedMode);
		// The picker saves packages lowercased; a package with capitals is still handled.
		notify(ac, "com.Slack", "DIS");
		assertFalse(a.lockedMode);
		notify(ac, "com.Slack", "LOC"); // no sender number: the app's own message, no crash
		assertEquals("SMS phone number empty! Can't send SMS!", ShadowToast.getTextOfLatestToast());
		notify(ac, "org.telegram.messenger", "ARM");
		assertTrue(a.lockedMode);
		// Main screen not running: the app is launched and the message handed on once it is back.
		main.pause();
		shadowOf(app).clearNextStartedActivities();
		notify(ac, "org.telegram.messenger", "DIS");
		assertEquals(GMRCMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		notify(ac, "org.telegram.messenger", "DIS"); // a second message before the screen is back
		assertTrue(a.lockedMode);
		main.resume();
		idle(500);
		assertFalse(a.lockedMode);
		assertFalse(first.isHeld());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		service.destroy();
	}

	void scan(BluetoothDevice d, int rssi) {
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		if (d != null) app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d)
				.putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void bluetoothProximityArmsAndDisarms() throws Exception {
		prefs("proximity_on", true, "proximity_mac", "00:11:22:33:44:55", "proximity_min_com", "GM1-Unlock",
				"proximity_max_com", "GM1-Lock");
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bt).setEnabled(true);
		GMRCMainActivity a = AppHost.startMain();
		// Periodic discovery (every reconnect_time, 60 s; the first period picks up the adapter).
		idle(121_000);
		assertTrue(bt.isDiscovering());
		BluetoothDevice key = bt.getRemoteDevice("00:11:22:33:44:55");
		scan(key, -40); // first sighting: remembered, nothing done
		scan(key, -90); // weaker than proximity_max: counts as gone
		scan(bt.getRemoteDevice("00:11:22:33:44:66"), -40); // another device
		assertFalse(a.lockedMode);
		scan(null, 0); // third miss: arms and queues the max command (Lock)
		assertTrue(a.lockedMode);
		assertEquals(Arrays.asList("ATZ", "ATE0", "ATSP6", "ATSH7E0", "31 01 01", "31 01 00"), app.commandQueue);
		idle(22_000);
		assertTrue(a.armed);
		scan(key, -40); // near again: disarms and queues the min command (Unlock)
		assertFalse(a.lockedMode);
		assertFalse(a.armed);
		assertEquals(Arrays.asList("ATZ", "ATE0", "ATSP6", "ATSH7E0", "32 01 01", "32 01 00"), app.commandQueue);
	}

	@Test
	public void onlyControlPhonesAreObeyed() throws Exception {
		prefs("control_phone1", "5559876");
		GMRCMainActivity a = AppHost.startMain();
		sms("+15550000", "ARM");
		assertFalse(a.lockedMode);
		sms("+15559876", "ARM");
		assertTrue(a.lockedMode);
		prefs("control_phone", "", "control_phone1", "");
		app.loadPreferences();
		sms(CONTROL, "DIS"); // no control phone set: nobody is obeyed
		assertTrue(a.lockedMode);
	}

	@Test
	public void timestampedSmsOnlyInsideWindow() throws Exception {
		GMRCMainActivity a = AppHost.startMain();
		sms(CONTROL, (System.currentTimeMillis() - 200_000) + "@@@ARM"); // older than the 120 s window
		assertFalse(a.lockedMode);
		sms(CONTROL, (System.currentTimeMillis() - 60_000) + "@@@ARM");
		assertTrue(a.lockedMode);
	}
}
