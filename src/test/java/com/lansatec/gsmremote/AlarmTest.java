package com.lansatec.gsmremote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import com.android.internal.telephony.ISms;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

// Jobs 6 (program a button), 7 (alarm), 8 (remote SMS mode); the disarm code and the alarm's countdown chain.
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private static final int[] KEYS = {R.id.wbut1, R.id.wbut2, R.id.wbut3, R.id.wbut4, R.id.wbut5, R.id.wbut6, R.id.wbut7, R.id.wbut8};
	private final StringBuffer heard = new StringBuffer();
	private ServerSocket adapter;
	private GMRCMainActivity a;

	@Before
	public void phone() throws Exception {
		GMRCShared app = AppHost.app();
		SensorManager sm = app.getSystemService(SensorManager.class);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// MotionDetector caches the sensor look-up in a static, which outlives a test here (not a process on a device).
		Field f = MotionDetector.class.getDeclaredField("available");
		f.setAccessible(true);
		f.set(null, null);
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams(); // the default SmsManager outlives a test here
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		// SmsManager.divideMessage asks the "isms" service for the subscription, which Robolectric lacks.
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class[] {ISms.class}, (p, m, args) -> m.getName().equals("asBinder") ? new Binder()
						: m.getReturnType() == int.class ? 1 : m.getReturnType() == boolean.class ? false : null));
	}

	@After
	public void close() throws Exception {
		if (adapter != null) adapter.close();
	}

	// Loopback adapter that records the lines it gets and answers each with OK and the prompt.
	private int adapter() throws Exception {
		adapter = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (true) {
				try (Socket s = adapter.accept()) {
					InputStream in = s.getInputStream();
					for (int b; (b = in.read()) != -1; ) {
						heard.append((char) b);
						if (b == '\r') s.getOutputStream().write("OK\r\r>".getBytes());
					}
				} catch (Exception e) {
					if (adapter.isClosed()) return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return adapter.getLocalPort();
	}

	private static void prefs(Object... kv) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof Boolean) e.putBoolean((String) kv[i], (Boolean) kv[i + 1]);
			else e.putString((String) kv[i], String.valueOf(kv[i + 1]));
		}
		e.commit();
	}

	// Alarm settings: arm 3 s, rearm 5 s; the Wi-Fi adapter is the last device.
	private void alarmPrefs(int infoType, int alarmDelay) throws Exception {
		prefs("wifi_ip", "127.0.0.1", "wifi_port", adapter(), "lastdev", "Wifi", "arm_delay", 3, "alarm_delay", alarmDelay,
				"rearm_delay", 5, "shake_on", true, "alarm_com", "GM1-Horn", "alarm_info_type", infoType, "alarm_phone", "5550100");
	}

	private static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		ShadowLooper.idleMainLooper();
	}

	private static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN);
		touch(v, MotionEvent.ACTION_UP);
	}

	private void key(String digits) {
		for (char c : digits.toCharArray()) {
			for (int id : KEYS) {
				Button b = a.findViewById(id);
				if (b.getText().toString().equals(String.valueOf(c))) tap(b);
			}
		}
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void awaitConnected() throws Exception {
		for (int i = 0; i < 100 && a.appState.state != 3; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(3, a.appState.state);
	}

	private void awaitHeard(String text) throws Exception {
		for (int i = 0; i < 200 && heard.indexOf(text) < 0; i++) {
			Thread.sleep(50);
			idle(100);
		}
		assertTrue(heard.toString(), heard.indexOf(text) >= 0);
	}

	private static long clock = System.nanoTime();

	// Shakes the phone: two accelerometer samples 40 m/s2 apart, reaching the app through the motion detector.
	private static void shake() {
		SensorManager sm = AppHost.app().getSystemService(SensorManager.class);
		Sensor s = sm.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
		for (float x : new float[] {0, 40}) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(s).setValues(new float[] {x, 0, 0}).setTimestamp(clock += 1_000_000_000L).build());
		}
		ShadowLooper.idleMainLooper();
	}

	private String label() {
		return a.armLabel.getText().toString();
	}

	private static void pick(String item) {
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

	private static TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void job6_holdButtonProgramsItsSmsCodeCarAndCommand() throws Exception {
		a = AppHost.startMain();
		Button b = a.findViewById(R.id.wbut1);
		touch(b, MotionEvent.ACTION_DOWN);
		idle(9000);
		touch(b, MotionEvent.ACTION_UP);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enter control SMS code", ((TextView) d.findViewById(R.id.nameLab)).getText().toString());
		EditText code = d.findViewById(R.id.nameEdit);
		assertEquals("*001#", code.getText().toString());
		code.setText("*101#");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		pick("GM2");
		pick("Horn");
		assertEquals("10", PreferenceManager.getDefaultSharedPreferences(a).getString("p0b1", ""));
		assertEquals("*101#", a.querySmsCode(0, 1, false));
		assertEquals("Horn", ((CommandEntry) a.buttonCommands.get(0)).name);
	}

	@Test
	public void job7_armShakeAlarmTextOwnerRearmAndDisarm() throws Exception {
		alarmPrefs(2, 1);
		a = AppHost.startMain();
		Button arm = a.findViewById(R.id.wbut5);
		tap(arm);
		assertEquals("7", arm.getText().toString());
		assertTrue(label(), label().startsWith("Alarm detection will start after"));
		awaitConnected();
		idle(3000);
		assertEquals("ARMED. To disable alarm mode - enter disarm code.", label());
		int mark = heard.length();
		shake();
		assertTrue(label(), label().startsWith("MOTION DETECTED! Alarm will start after"));
		idle(1000);
		assertEquals("ALARM!!!", label());
		// Still connected: the alarm command (GM1 Horn) goes straight to the adapter.
		assertEquals(3, a.appState.state);
		awaitHeard("ATZ\r");
		assertTrue(heard.substring(mark), heard.substring(mark).startsWith("ATZ\r"));
		assertEquals("5550100", lastSms().getDestinationAddress());
		assertEquals("Car alarm!", lastSms().getText());
		idle(8000);
		assertEquals("ARMED. To disable alarm mode - enter disarm code.", label());
		key("1111");
		assertEquals("Wrong code!", ShadowToast.getTextOfLatestToast());
		assertTrue(a.armed);
		key("1234");
		assertFalse(a.armed);
		assertEquals(a.getString(R.string.armbuttext), arm.getText().toString());
	}

	@Test
	public void job8_remoteModeSendsButtonSmsCodesAndLocate() throws Exception {
		prefs("remote_phone", "5550199", "locate_sms_code", "WHERE", "arm_sms_code", "ARM");
		a = AppHost.startMain();
		a.findViewById(R.id.mode_but).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.loc_but).getVisibility());
		tap(a.findViewById(R.id.wbut2));
		assertEquals("5550199", lastSms().getDestinationAddress());
		assertEquals("*002#", lastSms().getText());
		tap(a.findViewById(R.id.wbut5));
		assertEquals("ARM", lastSms().getText());
		assertFalse(a.lockedMode);
		a.findViewById(R.id.loc_but).performClick();
		assertEquals("WHERE", lastSms().getText());
	}

	@Test
	public void disarmCode_pauseResetsEntry_wrongCodeSaysSo_rightCodeCancelsAlarm() throws Exception {
		prefs("arm_delay", 1, "alarm_delay", 20, "shake_on", true, "alarm_info_type", 2, "alarm_phone", "5550100");
		a = AppHost.startMain();
		tap(a.findViewById(R.id.wbut5));
		idle(1000);
		shake();
		assertTrue(a.alarmTimer.isActive());
		key("12");
		idle(5000); // a 5 s pause forgets the digits entered so far
		key("34");
		assertNotEquals("Wrong code!", ShadowToast.getTextOfLatestToast());
		key("12"); // "3412"
		assertEquals("Wrong code!", ShadowToast.getTextOfLatestToast());
		assertTrue(a.armed);
		key("12");
		idle(4000); // a shorter pause keeps them
		key("34");
		assertFalse(a.armed);
		assertFalse(a.lockedMode);
		assertNull(a.alarmTimer);
		idle(20000);
		assertNull(lastSms());
		assertNotEquals("ALARM!!!", label());
	}

	@Test
	public void alarmChain_reconnectsFirstCallsOwnerRearmsAndIgnoresShakesBetween() throws Exception {
		alarmPrefs(1, 4);
		a = AppHost.startMain();
		tap(a.findViewById(R.id.wbut5));
		a.setLevel(40); // during the arm delay
		assertNull(a.alarmTimer);
		awaitConnected();
		idle(6000); // armed at 3 s; the adapter check refuses 3 s after the link's first poll
		assertTrue(a.armed);
		assertEquals("You device is not supported!", ShadowToast.getTextOfLatestToast());
		assertNotEquals(3, a.appState.state);
		int mark = heard.length();
		shake();
		idle(2000);
		shake(); // does not restart the 4 s countdown
		idle(2000);
		assertEquals("ALARM!!!", label());
		Intent call = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550100", call.getDataString());
		// Not connected: a reconnect first, then the alarm command.
		awaitHeard("33 01 00\r");
		assertEquals("at@1\rATZ\rATE0\rATSP6\rATSH7E0\r33 01 01\r33 01 00\r", heard.substring(mark));
		for (int i = 0; i < 100 && !label().startsWith("ALARM!!! System will be rearmed after"); i++) idle(100);
		shake(); // ignored until rearmed
		assertNull(a.alarmTimer);
		idle(5000);
		assertEquals("ARMED. To disable alarm mode - enter disarm code.", label());
		shake();
		assertTrue(a.alarmTimer.isActive());
	}
}
