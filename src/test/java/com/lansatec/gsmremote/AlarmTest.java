/*
 * Robolectric tests that drive GMRCMainActivity through taps, simulated shakes and a Wi-Fi adapter
 * link. They check its labels, toasts, sent SMS, started calls and the command text the adapter
 * hears. phone() runs before each test and sets up an accelerometer, a cleared motion-sensor
 * cache, a cleared SMS record, telephony support and the SMS service. close() shuts the adapter
 * afterwards. Tests set their preferences before starting the main screen, then move fake time
 * with AppHost's idle, waitFor and waitTimed.
 */
package com.lansatec.gsmremote;

import static com.lansatec.gsmremote.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.lansatec.obd.ObdAdapterStandIn;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

// Jobs 6 (program a button), 7 (alarm), 8 (remote SMS mode); the disarm code and the alarm's countdown chain.
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	/**
	 * The eight keypad buttons. key() matches digits against their current labels, because a label
	 * can change: the arm button reads "7" once tapped.
	 */
	private static final int[] KEYS = {R.id.wbut1, R.id.wbut2, R.id.wbut3, R.id.wbut4, R.id.wbut5, R.id.wbut6, R.id.wbut7, R.id.wbut8};
	private ObdAdapterStandIn obd;
	private GMRCMainActivity a;

	@Before
	public void phone() throws Exception {
		GMRCShared app = AppHost.app();
		SensorManager sm = app.getSystemService(SensorManager.class);
		// shake() takes the first accelerometer from this list, so one is registered before every
		// test.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// MotionDetector caches the sensor look-up in a static, which outlives a test here (not a process on a device).
		Field f = MotionDetector.class.getDeclaredField("available");
		f.setAccessible(true);
		f.set(null, null);
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams(); // the default SmsManager outlives a test here
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		smsService();
	}

	@After
	public void close() throws Exception {
		// Only tests that call alarmPrefs open an adapter; the others leave obd null.
		if (obd != null) obd.close();
	}

	// Alarm settings: arm 3 s, rearm 5 s; the Wi-Fi adapter is the last device.
	private void alarmPrefs(int infoType, int alarmDelay) throws Exception {
		obd = wifiAdapter();
		// alarm_info_type comes from infoType. job7 passes 2 and expects an SMS to 5550100, while
		// alarmChain passes 1 and expects a call to that number.
		prefs("lastdev", "Wifi", "arm_delay", 3, "alarm_delay", alarmDelay, "rearm_delay", 5, "shake_on", true,
				"alarm_com", "GM1-Horn", "alarm_info_type", infoType, "alarm_phone", "5550100");
	}

	private void key(String digits) {
		for (char c : digits.toCharArray()) {
			for (int id : KEYS) {
				Button b = a.findViewById(id);
				// A digit matching several labels taps each of them. The outer loop keeps the
				// typed order.
				if (b.getText().toString().equals(String.valueOf(c))) tap(b);
			}
		}
	}

	/**
	 * Each sample moves this nanosecond clock 1 s ahead, so samples never share a timestamp, even
	 * across tests.
	 */
	private static long clock = System.nanoTime();

	// Shakes the phone: two accelerometer samples 40 m/s2 apart, reaching the app through the motion detector.
	private static void shake() {
		SensorManager sm = AppHost.app().getSystemService(SensorManager.class);
		Sensor s = sm.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
		for (float x : new float[] {0, 40}) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(s).setValues(new float[] {x, 0, 0}).setTimestamp(clock += 1_000_000_000L).build());
		}
		// Runs what the sensor listener posted to the main looper before the caller reads any
		// label.
		ShadowLooper.idleMainLooper();
	}

	private String label() {
		return a.armLabel.getText().toString();
	}

	private static TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void job6_holdButtonProgramsItsSmsCodeCarAndCommand() throws Exception {
		a = AppHost.startMain();
		Button b = a.findViewById(R.id.wbut1);
		touch(b, MotionEvent.ACTION_DOWN);
		// Holding for 9 s of fake time lets the long-press task open the code dialog before the
		// release.
		idle(9000);
		touch(b, MotionEvent.ACTION_UP);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enter control SMS code", ((TextView) d.findViewById(R.id.nameLab)).getText().toString());
		EditText code = d.findViewById(R.id.nameEdit);
		assertEquals("*001#", code.getText().toString());
		code.setText("*101#");
		choose(d, AlertDialog.BUTTON_POSITIVE);
		// Two pickers follow, the car first and then its command.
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
		waitFor(() -> a.appState.state == 3);
		// arm_delay is 3 s, so 3000 ms of idle time ends the arming countdown started by the tap.
		idle(3000);
		assertEquals("ARMED. To disable alarm mode - enter disarm code.", label());
		// mark is how much the adapter had heard so far; later checks only look past it.
		int mark = heard(obd).length();
		shake();
		assertTrue(label(), label().startsWith("MOTION DETECTED! Alarm will start after"));
		// alarm_delay is 1 s here, so one second after the shake the label reads ALARM!!!.
		idle(1000);
		assertEquals("ALARM!!!", label());
		// Still connected: the alarm command (GM1 Horn) goes straight to the adapter.
		assertEquals(3, a.appState.state);
		waitTimed(() -> heard(obd).contains("ATZ\r"));
		// startsWith after mark shows that the alarm command is the first thing sent, with no
		// reconnect before it, unlike alarmChain.
		assertTrue(heard(obd).substring(mark), heard(obd).substring(mark).startsWith("ATZ\r"));
		assertEquals("5550100", lastSms().getDestinationAddress());
		assertEquals("Car alarm!", lastSms().getText());
		// 8 s covers the 5 s rearm_delay with margin, after which the label is back to armed.
		idle(8000);
		assertEquals("ARMED. To disable alarm mode - enter disarm code.", label());
		// 1111 only brings a toast and the system stays armed; 1234 disarms it and restores the
		// arm button's normal label.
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
		// The mode button switches to remote mode, which makes loc_but visible.
		a.findViewById(R.id.mode_but).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.loc_but).getVisibility());
		tap(a.findViewById(R.id.wbut2));
		assertEquals("5550199", lastSms().getDestinationAddress());
		assertEquals("*002#", lastSms().getText());
		// In this mode wbut5 sends arm_sms_code instead of arming, so lockedMode stays false.
		tap(a.findViewById(R.id.wbut5));
		assertEquals("ARM", lastSms().getText());
		assertFalse(a.lockedMode);
		a.findViewById(R.id.loc_but).performClick();
		assertEquals("WHERE", lastSms().getText());
		// Removing button 3's smscodes row leaves wbut3 without a code, and the send is refused.
		a.database.execSQL("delete from smscodes where bnum=3");
		tap(a.findViewById(R.id.wbut3)); // no code of its own: no other button's code is sent
		assertEquals("WHERE", lastSms().getText());
		assertEquals("SMS message empty! Can't send SMS!", ShadowToast.getTextOfLatestToast());
		String longCode = "*004#".repeat(40); // 200 characters: two parts
		a.database.execSQL("update smscodes set code=? where bnum=4", new Object[] {longCode});
		tap(a.findViewById(R.id.wbut4));
		// The long code takes the multipart path, and joining the parts gives back the whole text.
		ShadowSmsManager.TextMultipartParams multi = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("5550199", multi.getDestinationAddress());
		assertEquals(longCode, String.join("", multi.getParts()));
	}

	@Test
	public void disarmCode_pauseResetsEntry_wrongCodeSaysSo_rightCodeCancelsAlarm() throws Exception {
		// arm_delay 1 s and alarm_delay 20 s leave a long window for typing the disarm code while
		// the alarm countdown runs.
		prefs("arm_delay", 1, "alarm_delay", 20, "shake_on", true, "alarm_info_type", 2, "alarm_phone", "5550100");
		a = AppHost.startMain();
		tap(a.findViewById(R.id.wbut5));
		// One second of idle time ends the 1 s arm delay, so the shake below starts the alarm
		// timer.
		idle(1000);
		shake();
		assertTrue(a.alarmTimer.isActive());
		key("12");
		idle(5000); // a 5 s pause forgets the digits entered so far
		key("34");
		// Two digits bring no verdict yet. The check comes at four digits, as the next step with
		// "3412" shows.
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
		// Waiting past the 20 s alarm delay shows that the cancelled countdown sends no SMS and
		// never reaches ALARM!!!.
		idle(20000);
		assertNull(lastSms());
		assertNotEquals("ALARM!!!", label());
	}

	@Test
	public void alarmChain_reconnectsFirstCallsOwnerRearmsAndIgnoresShakesBetween() throws Exception {
		alarmPrefs(1, 4);
		a = AppHost.startMain();
		tap(a.findViewById(R.id.wbut5));
		a.onShake(40); // during the arm delay
		assertNull(a.alarmTimer);
		waitFor(() -> a.appState.state == 3);
		idle(6000); // armed at 3 s; the adapter check refuses 3 s after the link's first poll
		assertTrue(a.armed);
		assertEquals("You device is not supported!", ShadowToast.getTextOfLatestToast());
		// The link has left state 3, so the alarm below has to reconnect before sending.
		assertNotEquals(3, a.appState.state);
		int mark = heard(obd).length();
		shake();
		idle(2000);
		shake(); // does not restart the 4 s countdown
		idle(2000);
		// The shakes were at 0 s and 2 s, and ALARM comes at 4 s. Had the second shake restarted
		// the 4 s countdown, the alarm would come at 6 s.
		assertEquals("ALARM!!!", label());
		Intent call = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550100", call.getDataString());
		// Not connected: a reconnect first, then the alarm command.
		waitTimed(() -> heard(obd).contains("33 01 00\r"));
		// The whole sequence after mark starts with the command that AfterConnectRunnable puts at
		// the front of the queue, followed by the setup and alarm commands.
		assertEquals("at@1\rATZ\rATE0\rATSP6\rATSH7E0\r33 01 01\r33 01 00\r", heard(obd).substring(mark));
		// Polls up to 100 × 100 ms, that is 10 s, for the rearm countdown label to appear.
		for (int i = 0; i < 100 && !label().startsWith("ALARM!!! System will be rearmed after"); i++) idle(100);
		shake(); // ignored until rearmed
		// A shake during the rearm countdown starts no alarm timer.
		assertNull(a.alarmTimer);
		// 5 s is the rearm_delay from alarmPrefs; after it the label is back to armed and the next
		// shake starts the alarm timer again.
		idle(5000);
		assertEquals("ARMED. To disable alarm mode - enter disarm code.", label());
		shake();
		assertTrue(a.alarmTimer.isActive());
	}
}
