/*
 * Robolectric tests that drive the settings screen, the terminal and the command editor against
 * the one shared app object returned by AppHost.app(). Each test changes something through the
 * screen and then checks what the app keeps: the default shared preferences, GMRCShared fields,
 * the command queue, the database file and toasts. Most tests call seedDatabase first, directly or
 * through openSettings, so the cars and commands they expect exist. The terminal tests first
 * connect from the main screen, because the terminal sends over that link. The DataDir shadow is
 * installed only by the export/import test.
 */
package com.lansatec.gsmremote;

import static com.lansatec.gsmremote.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.*;
import android.content.*;
import android.content.pm.*;
import android.os.*;
import android.preference.*;
import android.view.*;
import android.widget.*;
import com.lansatec.obd.ObdAdapterStandIn;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

// Settings (jobs 15, 16), terminal (17) and command editor (18), and the settings' validation.
@RunWith(RobolectricTestRunner.class)
public class SettingsTerminalTest {
	// Host quirk: the app copies its database from Environment.getDataDirectory()+"/data/<app id>/...", a device
	// path; here that directory links to the place where Robolectric keeps the app's data.
	@Implements(Environment.class)
	public static class DataDir extends ShadowEnvironment {
		/**
		 * Read at call time by the shadow, so the export/import test must assign it before
		 * building the activity that asks for the data directory.
		 */
		static File dir;

		@Implementation
		protected static File getDataDirectory() {
			return dir;
		}
	}

	/**
	 * Split on single spaces by the first test, so each continuation string must begin with a
	 * space. Without it, the last key of one line and the first key of the next would run
	 * together.
	 */
	static final String READ_KEYS = "wifi_ip wifi_port atsp_delay stat_delay shake_th shake_on alarm_com arm_com disarm_com"
			+ " keep_screen bt_visibility pland proximity_on proximity_mac proximity_min_com proximity_max_com proximity_min"
			+ " proximity_max proximity_delay arm_delay alarm_delay disarm_code rearm_delay alarm_info_type alarm_phone"
			+ " alarm_sms_mess control_phone control_phone1 arm_sms_code disarm_sms_code locate_sms_code remote_phone"
			+ " selected_car sms_time reconnect_time disconnect_time proximity_arm_delay proximity_soff send_gps start_armed"
			+ " one_but_mode con_delay sstop_time use_msg_apps from_msg_apps start_boot set_msg_apps find_bt";

	/**
	 * Seeds the database before the activity is built, so anything the screen reads from it at
	 * creation exists. Idling the main looper afterwards runs the work queued during setup, so
	 * callers see a settled screen.
	 */
	static SettingsActivity openSettings() throws Exception {
		AppHost.seedDatabase();
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	// The button a preference row carries in its widget frame ("Find", "Send test com", "Set").
	static View rowButton(SettingsActivity a, String key) {
		// getView is called with no view to recycle. The button is taken as the first child of the
		// widget frame, so a row with an empty frame gives null.
		View row = a.findPreference(key).getView(null, a.getListView());
		return ((ViewGroup) row.findViewById(android.R.id.widget_frame)).getChildAt(0);
	}

	/**
	 * Needs the button click to open an AlertDialog that holds R.id.nameEdit, or the lookups below
	 * are null.
	 */
	static void name(Activity a, String button, String name) {
		click(a.getWindow().getDecorView(), button);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.nameEdit)).setText(name);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(20);
	}

	@Test
	public void settingsScreenHoldsEverySettingTheAppReads() throws Exception {
		SettingsActivity a = openSettings();
		for (String key : READ_KEYS.split(" "))
			assertNotNull(key, a.findPreference(key));
		// The entry order is pinned: anything inserted before GM1-Lock would change index 1.
		ListPreference alarm = (ListPreference) a.findPreference("alarm_com");
		assertEquals(21, alarm.getEntries().length);
		assertEquals("None", alarm.getEntries()[0]);
		assertEquals("GM1-Lock", alarm.getEntries()[1]);
		alarm.setValue("GM2-Horn");
		((EditTextPreference) a.findPreference("wifi_ip")).setText("127.0.0.1");
		GMRCShared app = AppHost.app();
		// Fields are filled only by loadPreferences, so the asserts show that it reads back what
		// the screen wrote.
		app.loadPreferences();
		assertEquals("GM2-Horn", app.alarmCommand);
		assertEquals("127.0.0.1", app.wifiIp);
	}

	@Test
	public void settingsValidationRefusesOutOfRangeValues() throws Exception {
		SettingsActivity a = openSettings();
		String bt = "BT search max time must be from 5 to 60 sec!", re = "Reconnect time must be at least 1 sec!";
		// A refused entry leaves the key's earlier value in place. For example, sstop_time 4 is
		// below 5 and keeps 15, while 5 and 60 at the bounds are stored. A non-numeric "x" for
		// reconnect_time is refused with the same message as 0.
		String[][] cases = { // key, entered, kept, message
				{ "sstop_time", "4", "15", bt }, { "sstop_time", "61", "15", bt },
				{ "sstop_time", "5", "5", null }, { "sstop_time", "60", "60", null },
				{ "proximity_arm_delay", "0", "1", "Proximity arm delay must be at least 1 sec!" },
				{ "proximity_arm_delay", "1", "1", null },
				{ "rearm_delay", "4", "5", "Rearm delay must be at least 5 sec!" }, { "rearm_delay", "5", "5", null },
				{ "reconnect_time", "0", "60", re }, { "reconnect_time", "x", "60", re }, { "reconnect_time", "1", "1", null },
				{ "disconnect_time", "-2", "10", "Disconnect time must be at least 1 min!" },
				{ "disconnect_time", "1", "1", null } };
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		for (String[] c : cases) {
			// Cleared before each case so that a case expecting no toast reads null instead of the
			// previous case's message.
			ShadowToast.reset();
			EditTextPreference pref = (EditTextPreference) a.findPreference(c[0]);
			pref.setText(c[1]);
			String what = c[0] + "=" + c[1];
			// Checking both storage and the preference's text shows that a refused value is
			// neither saved nor left on screen.
			assertEquals(what, c[2], prefs.getString(c[0], null));
			assertEquals(what, c[2], pref.getText());
			assertEquals(what, c[3], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void findSetsProximityDeviceAndTestComQueuesUnlockOfSelectedCar() throws Exception {
		SettingsActivity a = openSettings();
		rowButton(a, "find_bt").performClick();
		// With the adapter off, the click first asks to turn Bluetooth on; discovery starts only
		// once the result comes back as RESULT_OK.
		Intent enable = shadowOf(a).getNextStartedActivity(); // Bluetooth is off: the app asks to turn it on
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(a).receiveResult(enable, Activity.RESULT_OK, null);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		Dialog searching = ShadowDialog.getLatestDialog();
		assertTrue(searching.isShowing());
		BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(dev).setName("OBDII");
		a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, dev)
				.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
		// Finishing discovery closes the search dialog and opens the picker. The picker's entry
		// joins the found device's address, name and signal, ending in dbm.
		a.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		ShadowLooper.idleMainLooper();
		assertFalse(searching.isShowing());
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("00:11:22:33:44:55-OBDII-60dbm", picker.getListView().getAdapter().getItem(0));
		// Picking the entry saves its address alone as proximity_mac, without the name or signal.
		shadowOf(picker).clickOnItem(0);
		assertEquals("00:11:22:33:44:55", ((EditTextPreference) a.findPreference("proximity_mac")).getText());
		assertEquals("Device MAC address set!", ShadowToast.getTextOfLatestToast());
		GMRCShared app = AppHost.app();
		app.loadPreferences();
		assertEquals("00:11:22:33:44:55", app.proximityMac);

		((ListPreference) a.findPreference("selected_car")).setValue("2");
		// The test button sends Unlock of the selected car 2, so its own header ATSH241 and the
		// "32 02" lines follow the four setup lines.
		rowButton(a, "selected_car").performClick();
		assertEquals("Command Unlock sent!", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("ATZ", "ATE0", "ATSP6", "ATSH241", "32 02 01", "32 02 00"), app.commandQueue);
		// Delays pair one-to-one with the queued lines: 1500 ms after ATZ, 300 ms after "32 02
		// 01", and 100 ms for the rest.
		assertEquals(Arrays.asList(1500, 100, 100, 100, 300, 100), app.commandDelays);
	}

	@Test
	public void messengerAppsPickerTellsACServiceAndShakeForceShowsLive() throws Exception {
		GMRCShared app = AppHost.app();
		for (String[] p : new String[][] { { "com.whatsapp", "WhatsApp" }, { "org.telegram.messenger", "Telegram" } }) {
			PackageInfo pi = new PackageInfo();
			pi.packageName = p[0];
			pi.applicationInfo = new ApplicationInfo();
			pi.applicationInfo.packageName = p[0];
			pi.applicationInfo.nonLocalizedLabel = p[1];
			shadowOf(app.getPackageManager()).installPackage(pi);
		}
		// The service is connected before the screen opens, so that saving the picker can hand it
		// the chosen packages.
		ACService service = Robolectric.setupService(ACService.class);
		service.onServiceConnected();
		SettingsActivity a = openSettings();
		// set_msg_apps stays disabled until use_msg_apps is checked. Checking it shows the
		// msgapp_msg dialog, which is dismissed so that the next latest dialog is the picker.
		assertFalse(a.findPreference("set_msg_apps").isEnabled());
		((CheckBoxPreference) a.findPreference("use_msg_apps")).setChecked(true);
		assertTrue(a.findPreference("set_msg_apps").isEnabled());
		assertEquals(a.getString(R.string.msgapp_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		rowButton(a, "set_msg_apps").performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog apps = ShadowAlertDialog.getLatestAlertDialog();
		pick("WhatsApp");
		choose(apps, AlertDialog.BUTTON_POSITIVE);
		// The choice is stored as a string set under "msgapps" and given to the service as a list.
		assertEquals(Collections.singleton("com.whatsapp"),
				PreferenceManager.getDefaultSharedPreferences(a).getStringSet("msgapps", null));
		assertEquals(Collections.singletonList("com.whatsapp"), service.packageList);

		app.setProximityValue(4.25f);
		// The summary does not change at once; idling 700 ms lets it catch up. The second value
		// shows that it keeps following while the screen is open.
		idle(700);
		assertEquals("Current force value:4.25", a.findPreference("shake_th").getSummary());
		app.setProximityValue(9.5f);
		idle(700);
		assertEquals("Current force value:9.5", a.findPreference("shake_th").getSummary());
	}

	// The terminal works on the link the main screen made (Wi-Fi to the adapter stand-in).
	@Test
	public void terminalSendsChosenCommandShowsTrafficSetsDelayAndSaves() throws Exception {
		ObdAdapterStandIn adapter = wifiAdapter();
		try {
			GMRCShared app = AppHost.app();
			menu(AppHost.startMain(), 1);
			// The terminal has no link of its own, so the test waits for the main screen's
			// connection first.
			waitFor(() -> app.state == GMRCShared.STATE_CONNECTED);
			// GM9 gets no commands; later it is chosen to check sending with an empty list.
			app.database.execSQL("insert into cars (carname) values ('GM9')"); // a car with no commands yet

			GMRCActivity t = Robolectric.buildActivity(GMRCActivity.class).setup().get();
			View ui = t.getWindow().getDecorView();
			ShadowLooper.idleMainLooper();
			EditText delay = t.findViewById(R.id.delayText);
			delay.setText("0");
			click(ui, "Set delay");
			// Entering 0 is not taken: commandDelay reads 100 afterwards, and only 250 is saved
			// under "delay".
			assertEquals(100, app.commandDelay);
			delay.setText("250");
			click(ui, "Set delay");
			assertEquals("delay set", ShadowToast.getTextOfLatestToast());
			assertEquals(250, PreferenceManager.getDefaultSharedPreferences(app).getInt("delay", 0));

			t.findViewById(R.id.sendText).performLongClick();
			((Spinner) t.findViewById(R.id.cnamecombo)).setSelection(1);
			idle(20);
			Spinner commands = t.findViewById(R.id.spinner2);
			commands.setSelection(1);
			assertEquals("Unlock", commands.getSelectedItem());
			t.findViewById(R.id.but1).performClick();
			EditText recv = t.findViewById(R.id.recvText);
			waitFor(() -> recv.getText().toString().contains("ELM327"));
			assertEquals("sending:ATZ\r\r\n", ((EditText) t.findViewById(R.id.sendText)).getText().toString());
			// Each line gets the 250 ms set above, except the fourth, which keeps its own 300.
			assertEquals(Arrays.asList(250, 250, 250, 300, 250), app.commandDelays);

			click(ui, "Save");
			// The toast reads "Saved to <path>". Stripping that prefix gives the file, which must
			// hold exactly the received text.
			String saved = ShadowToast.getTextOfLatestToast().substring("Saved to ".length());
			assertEquals(recv.getText().toString(), new String(Files.readAllBytes(new File(saved).toPath())));

			((Spinner) t.findViewById(R.id.cnamecombo)).setSelection(3); // GM9: nothing to send
			idle(20);
			assertNull(commands.getSelectedItem());
			t.findViewById(R.id.but1).performClick();
			// Sending with nothing selected must leave the terminal open.
			assertFalse(t.isFinishing());

			// Two answers read before the screen takes the first: each shows whole.
			recv.setText("");
			int heard = adapter.received.size();
			app.commBridge.send("ATI\r");
			// The first answer's message is already queued for the screen when the second command
			// goes out.
			waitHeld(() -> app.uiHandler.hasMessages(2));
			app.commBridge.send("ATE0\r");
			waitHeld(() -> adapter.received.size() == heard + 2);
			Thread.sleep(100); // its answer is read too
			// Each answer is shown whole and followed by "\r\n", even though both were read before
			// either was shown.
			waitFor(() -> recv.getText().toString().equals("ELM327 v1.5\r\r>\r\nOK\r\r>\r\n"));

			adapter.close(); // the adapter hangs up: the link is seen lost, and the next queued command says so
			waitFor(() -> !app.commBridge.isConnected());
			// The lost link is reported only when a queued command meets it, so the wait lets time
			// run on until the state and the toast change.
			waitTimed(() -> app.state == GMRCShared.STATE_NONE && "Connection lost".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Runs again here so that an adapter left open by an early failure is still closed.
			adapter.close();
		}
	}

	// The same on a Bluetooth link, where the adapter hanging up is a lost connection too.
	@Test
	public void terminalOnBluetoothShowsEachAnswerWholeAndSeesTheAdapterHangUp() throws Exception {
		BluetoothDevice dev = bondedAdapter();
		prefs("lastdev", "OBDII");
		GMRCMainActivity m = AppHost.startMain();
		m.rcButton.performClick();
		waitFor(() -> m.appState.state == 3 && "Connected to OBDII".equals(ShadowToast.getTextOfLatestToast()));
		GMRCActivity t = Robolectric.buildActivity(GMRCActivity.class).setup().get();
		t.findViewById(R.id.sendText).performLongClick();
		// Bytes written here reach the app as if the adapter answered; closing this stream is the
		// adapter hanging up.
		OutputStream adapter = shadowOf(dev.createRfcommSocketToServiceRecord(GMRCShared.sppUuid)).getInputStreamFeeder();
		for (String answer : new String[] { "ELM327 v1.5\r\r>", "OK\r\r>" }) {
			adapter.write(answer.getBytes("US-ASCII"));
			adapter.flush();
			// Waits for the read log of each answer before writing the next, so the two answers
			// arrive as separate reads.
			waitHeld(() -> ShadowLog.getLogsForTag("EML").stream().anyMatch(l -> l.msg.equals("on read=" + answer)));
		}
		ShadowLooper.idleMainLooper();
		assertEquals("ELM327 v1.5\r\r>\r\nOK\r\r>\r\n", ((EditText) t.findViewById(R.id.recvText)).getText().toString());
		adapter.close();
		waitFor(() -> m.appState.state == 0 && "Connection lost".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	@Config(shadows = DataDir.class)
	public void terminalExportsAndImportsSettingsAndDatabase() throws Exception {
		GMRCShared app = AppHost.seedDatabase();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DataDir.dir = new File(app.getCacheDir(), "device");
		new File(DataDir.dir, "data").mkdirs();
		// The link's name must match the package path the app builds, or the copy under the device
		// path would miss the app's files.
		Files.createSymbolicLink(new File(DataDir.dir, "data/com.lansatec.gmrc").toPath(), app.getDataDir().toPath());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs("remote_phone", "5550100");
		GMRCActivity t = Robolectric.buildActivity(GMRCActivity.class).setup().get();
		View ui = t.getWindow().getDecorView();
		File sd = Environment.getExternalStorageDirectory();

		click(ui, "Export");
		File prefsFile = new File(sd, "gmrcbkp/gmrcprefs.dat");
		waitFor(() -> {
			// Preferences are exported as a serialized Map. A file that is missing or half written
			// throws, which counts as not ready yet.
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(prefsFile))) {
				return "5550100".equals(((Map<?, ?>) in.readObject()).get("remote_phone"));
			} catch (Exception e) {
				return false;
			}
		});
		File db = app.getDatabasePath("elmcom");
		byte[] backup = Files.readAllBytes(new File(sd, "gmrcbkp/elmcom").toPath());
		// The database is exported byte for byte.
		assertArrayEquals(Files.readAllBytes(db.toPath()), backup);
		app.database.execSQL("insert into cars (carname) values ('GM9')");
		// The change makes the restore visible: afterwards the file must equal the backup again.
		assertFalse(Arrays.equals(backup, Files.readAllBytes(db.toPath())));
		// The "extra" key must be gone after import, so imported preferences replace the stored
		// ones instead of merging with them.
		prefs("remote_phone", "5559999", "extra", "x");
		click(ui, "Import");
		assertArrayEquals(backup, Files.readAllBytes(db.toPath()));
		assertEquals(new File(DataDir.dir, "data/com.lansatec.gmrc/databases/elmcom").toString(),
				ShadowToast.getTextOfLatestToast());
		// Preferences are checked only after the terminal finishes.
		waitFor(t::isFinishing);
		assertEquals("5550100", prefs.getString("remote_phone", null));
		assertFalse(prefs.contains("extra"));
	}

	@Test
	public void editorAddsCarAndCommandAndTenTapsShowHiddenFields() throws Exception {
		AppHost.seedDatabase();
		GMRCeditActivity e = Robolectric.buildActivity(GMRCeditActivity.class).setup().get();
		idle(1100);
		assertEquals(Arrays.asList("GM1", "GM2", "GM3"), e.carNames);
		// The first car's first command shows its code, "*010#".
		assertEquals("*010#", e.codeEdit.getText().toString());

		name(e, "Add car", "GM4");
		idle(1100);
		assertEquals("GM4", e.carSpinner.getSelectedItem());
		e.commandEdit.setText("ATZ\nATE0");
		e.codeEdit.setText("*500#");
		// Lines and code are filled in before naming, so Add command saves them with Beep under
		// the selected GM4.
		name(e, "Add command", "Beep");

		e.carSpinner.setSelection(0);
		idle(20);
		assertEquals("Lock", e.commandSpinner.getSelectedItem());
		// With the hidden fields off, the edit stays empty for car 1's Lock; it fills in at the
		// end, once ten taps have shown the hidden fields.
		assertEquals("", e.commandEdit.getText().toString());
		e.carSpinner.setSelection(3);
		idle(20);
		assertEquals("Beep", e.commandSpinner.getSelectedItem());
		assertEquals("ATZ\nATE0", e.commandEdit.getText().toString());
		assertEquals("*500#", e.codeEdit.getText().toString());

		View title = e.findViewById(R.id.editTitle);
		taps(title, 9);
		idle(2100); // a pause of 2 s restarts the count
		// After the pause the count starts again, so nine more taps are not enough and the tenth
		// tap shows the field.
		taps(title, 9);
		assertEquals(View.GONE, e.weCheckBox.getVisibility());
		taps(title, 1);
		assertEquals(View.VISIBLE, e.weCheckBox.getVisibility());
		e.carSpinner.setSelection(0);
		idle(20);
		// The "#1500" and "#300" suffixes are the per-line delays that the settings test saw
		// queued after ATZ and "31/32 .. 01".
		assertEquals("ATZ#1500\nATE0\nATSP6\nATSH7E0\n31 01 01#300\n31 01 00", e.commandEdit.getText().toString());
	}
}
