package com.lansatec.gsmremote;

import static com.lansatec.gsmremote.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import com.lansatec.obd.ObdAdapterStandIn;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// Main screen jobs 1, 2, 3, 13, 14 and the licence and adapter checks refusing.
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Test
	public void startShowsPageZeroKeypadAndWarnsAfterFiveSeconds() throws Exception {
		GMRCMainActivity a = AppHost.startMain();
		assertEquals("ARM", text(a, R.id.wbut5));
		assertEquals("FIND", text(a, R.id.wbut6));
		assertEquals("START\nSTOP", text(a, R.id.wbut7));
		int[] ids = {R.id.wbut1, R.id.wbut2, R.id.wbut3, R.id.wbut4, R.id.wbut8};
		int[] art = {R.drawable.lockbut, R.drawable.unlockbut, R.drawable.hornbut, R.drawable.trunkbut, R.drawable.ddoorbut};
		for (int i = 0; i < ids.length; i++) {
			// Compares the drawable resource each background was created from, pairing ids[i] with
			// art[i].
			assertEquals(art[i], shadowOf(a.findViewById(ids[i]).getBackground()).getCreatedFromResId());
			assertTrue(a.findViewById(ids[i]).isShown());
		}
		assertTrue(a.findViewById(R.id.mode_but).isShown());
		assertTrue(a.findViewById(R.id.rcbut).isShown());
		// At 4900 ms the warning is not yet up, and 100 ms more (5000 ms in all) shows it, so the
		// delay is pinned to the 100 ms step.
		idle(4900);
		// warning() gives null whenever the latest dialog is not the warning, including when there
		// is no dialog at all.
		assertNull(warning());
		idle(100);
		assertTrue(warning().isShowing());
	}

	@Test
	public void actionMenuOpensThreeWaysAndItsItemsAct() throws Exception {
		GMRCMainActivity a = AppHost.startMain();
		// The first way in is a long press on the centre panel; the second is the hardware Menu
		// key sent down and up through the decor view; the third is the topbar Menu button inside
		// menu().
		a.findViewById(R.id.hcenterpan0).performLongClick();
		assertMenu();
		View decor = a.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertMenu();
		menu(a, 3); // System settings
		assertEquals(SettingsActivity.class.getName(), nextActivity().getComponent().getClassName());
		menu(a, 4); // Car wizard, not connected
		assertEquals("Please connect to car first!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.wizardPanel.getVisibility());
		menu(a, 5); // Edit commands is paid
		AlertDialog buy = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("This is payed option. Do you want to buy it?", shadowOf(buy).getMessage().toString());
		buy.dismiss();
		menu(a, 6); // Refund
		// nextActivity pops started intents one at a time; the settings intent was already taken
		// above, so this is the one started by Refund.
		Intent store = nextActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/account", store.getDataString());
	}

	// Bluetooth that fails to listen for incoming links (as when it goes off at once): the app still connects out.
	@Implements(BluetoothAdapter.class)
	public static class ListenFails extends ShadowBluetoothAdapter {
		@Implementation
		protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
			throw new IOException("Bluetooth is off");
		}
	}

	@Test
	@Config(shadows = ListenFails.class)
	public void actionMenuConnectsToBtObdPickedFromBondedDevices() throws Exception {
		bondedAdapter();
		// A bonded device exists but Bluetooth starts off, so item 0 must first ask to enable it.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		GMRCMainActivity a = AppHost.startMain();
		menu(a, 0);
		ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
		// Bluetooth is switched on before the OK result arrives, as it would be after a user
		// accepts the request.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, null);
		// Lets work posted by the result handler run before the picker is read.
		idle(100);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Select device to connect", shadowOf(picker).getTitle().toString());
		assertEquals("OBDII", picker.getListView().getAdapter().getItem(0));
		shadowOf(picker).clickOnItem(0);
		waitFor(() -> a.appState.state == 3 && "Connected to OBDII".equals(ShadowToast.getTextOfLatestToast()));
		// The picked device's name is stored as lastdev, which the reconnect button later connects
		// to.
		assertEquals("OBDII", PreferenceManager.getDefaultSharedPreferences(a).getString("lastdev", ""));
	}

	@Test
	public void actionMenuConnectsToWifiObdThenWizardThenDisconnect() throws Exception {
		ObdAdapterStandIn obd = wifiAdapter();
		try {
			GMRCMainActivity a = AppHost.startMain();
			menu(a, 1);
			waitFor(() -> a.appState.state == 3 && "Connected to Wifi".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(a.appState.commBridge.isConnected());
			assertEquals("Wifi", a.lastDevice);
			menu(a, 4); // Car wizard
			assertEquals(View.VISIBLE, a.wizardPanel.getVisibility());
			menu(a, 2); // Disconnect
			assertEquals(0, a.appState.state);
			assertFalse(a.appState.commBridge.isConnected());
			assertTrue(a.rcButton.isShown());
		} finally {
			obd.close();
		}
	}

	@Test
	public void reconnectOpensMenuWithoutLastDeviceElseConnectsToIt() throws Exception {
		ObdAdapterStandIn obd = wifiAdapter();
		try {
			GMRCMainActivity a = AppHost.startMain();
			// With no lastdev stored, the reconnect button hides itself, and within 200 ms the
			// action menu opens instead; assertMenu checks and dismisses it.
			a.rcButton.performClick();
			assertFalse(a.rcButton.isShown());
			idle(200);
			assertMenu();
			// "Wifi" is the name the app uses for the Wi-Fi link, as the earlier connect test
			// shows.
			prefs("lastdev", "Wifi");
			a.rcButton.performClick();
			waitFor(() -> a.appState.state == 3 && "Connected to Wifi".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(a.appState.commBridge.isConnected());
		} finally {
			obd.close();
		}
	}

	@Test
	public void idleLockPanelSwipeUnlockAndSixLogoTapsToggleLogging() throws Exception {
		AppHost.seedDatabase();
		ActivityController<GMRCMainActivity> c = Robolectric.buildActivity(GMRCMainActivity.class).setup();
		GMRCMainActivity a = c.get();
		idle(5000);
		warning().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The warning keeps the screen from locking until the activity resumes (e.g. screen off and on).
		c.pause().resume();
		// The lock timer restarts on resume: after 118 s the panel is still gone and by 121 s it
		// shows.
		idle(118000);
		assertEquals(View.GONE, a.lockPanel.getVisibility());
		idle(3000);
		assertEquals(View.VISIBLE, a.lockPanel.getVisibility());
		long t = SystemClock.uptimeMillis();
		// A rightward swipe on one row: down at x=100, move to 300, up at 500, with y fixed at
		// 500.
		a.lockPanel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
		a.lockPanel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 500, 0));
		a.lockPanel.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 500, 500, 0));
		assertEquals(View.GONE, a.lockPanel.getVisibility());

		// Five taps, then a 2 s gap resets the count, so the next tap counts as 1 and does not
		// toggle; five more make six in a row (1+5) and turn logging on; six more turn it off.
		taps(a.imageView, 5);
		idle(2000); // a pause between taps starts the count again
		taps(a.imageView, 1);
		assertFalse(a.appState.logToFile);
		taps(a.imageView, 5);
		assertTrue(a.appState.logToFile);
		assertEquals("Log to file enabled!", ShadowToast.getTextOfLatestToast());
		taps(a.imageView, 6);
		assertFalse(a.appState.logToFile);
		assertEquals("Log to file disabled!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bootStartsTheAppOnlyWhenTheSettingIsOn() throws Exception {
		GMRCShared app = AppHost.seedDatabase();
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
		// The package is set so the app's own receiver gets the broadcast; with start_boot unset,
		// nothing is started.
		app.sendBroadcast(boot);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedActivity());
		prefs("start_boot", true);
		app.sendBroadcast(boot);
		ShadowLooper.idleMainLooper();
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(GMRCMainActivity.class.getName(), start.getComponent().getClassName());
		// A start from a receiver's context has no task of its own, so Android requires
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void licenceKeyThatDoesNotMatchKeepsTheLogoLongPressShut() throws Exception {
		GMRCShared app = AppHost.app();
		// This gives getBluetoothAddress a value, so the stored key is compared against it rather
		// than the check being skipped.
		Settings.Secure.putString(app.getContentResolver(), "bluetooth_address", "00:11:22:33:44:55");
		prefs("gmrckey", "0123456789ABCDEF");
		GMRCMainActivity a = AppHost.startMain();
		assertEquals("00:11:22:33:44:55", a.getBluetoothAddress()); // so the key is compared
		assertFalse(a.keyMatched);
		while (nextActivity() != null);
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		// The press reports it was handled, yet it opens neither an activity nor a dialog.
		assertTrue(a.imageView.performLongClick());
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void adapterCheckRefusesAndStopsTheConnection() throws Exception {
		BluetoothDevice dev = bondedAdapter();
		prefs("lastdev", "OBDII");
		GMRCMainActivity a = AppHost.startMain();
		a.rcButton.performClick();
		waitFor(() -> a.appState.state == 3 && "Connected to OBDII".equals(ShadowToast.getTextOfLatestToast()));
		// Three virtual seconds after connecting, the app writes its code query to the adapter.
		idle(3000); // the app asks the adapter for its code
		// The shadow socket for this device and the app's UUID gives access to the bytes the app
		// wrote and lets the test feed a reply.
		ShadowBluetoothSocket socket = shadowOf(dev.createRfcommSocketToServiceRecord(GMRCShared.sppUuid));
		InputStream sink = socket.getOutputStreamSink();
		// Reads everything written so far; the assertion needs it to be exactly the one query.
		byte[] sent = new byte[sink.available()];
		sink.read(sent);
		assertEquals("at@1\r", new String(sent, "US-ASCII"));
		assertNotNull(a.deviceCheckTimer);
		// The reply ends with the '>' prompt, as an ELM-style adapter would end its answer.
		socket.getInputStreamFeeder().write("OBDII to RS232 Interpreter\r\r>".getBytes("US-ASCII"));
		// Waits until the reader thread has logged the reply under the EML tag.
		waitFor(() -> ShadowLog.getLogsForTag("EML").stream().anyMatch(l -> l.msg.contains("on read=OBDII")));
		ShadowLooper.idleMainLooper(); // the answer is checked: no stand-in code matches
		// Three more seconds let the check run out, drop the link and show the refusal toast.
		idle(3000);
		assertEquals("You device is not supported!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, a.appState.state);
		assertTrue(a.rcButton.isShown());
	}

	private static String text(GMRCMainActivity a, int id) {
		return ((Button) a.findViewById(id)).getText().toString();
	}

	private static AlertDialog warning() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// String.valueOf turns a null message into "null" instead of throwing, so a dialog without
		// a message simply does not match.
		return d != null && "Important! Don't use program while car is moving!".equals(String.valueOf(shadowOf(d).getMessage())) ? d : null;
	}

	private static AlertDialog assertMenu() {
		ShadowLooper.idleMainLooper();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("Select action", shadowOf(d).getTitle().toString());
		assertEquals(7, d.getListView().getAdapter().getCount());
		d.dismiss();
		return d;
	}

	private static Intent nextActivity() {
		return shadowOf(AppHost.app()).getNextStartedActivity();
	}
}
