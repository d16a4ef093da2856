package com.lansatec.gsmremote;

import static com.lansatec.gsmremote.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import com.lansatec.gmrc.billing.BillingResult;
import com.lansatec.gmrc.billing.Purchase;
import com.lansatec.obd.ObdAdapterStandIn;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// Car buttons, paid buttons and the car wizard, with the Wi-Fi adapter stand-in on 127.0.0.1.
@RunWith(RobolectricTestRunner.class)
public class CarButtonsTest {
	static final String HEAD = "ATZ\rATE0\rATSP6\rATSH7E0\r";
	ObdAdapterStandIn obd;

	@After
	public void close() throws Exception {
		if (obd != null) obd.close();
	}

	@Test
	public void carButtonQueuesReconnectsAndSendsBothStates() throws Exception {
		// One-button mode; its two-state button 9 is bound to Door (cid 7), its second state is Lock (database).
		GMRCMainActivity a = start(true, "one_but_mode", true, "p0b9", 7, "lastdev", "Wifi").get();
		GMRCShared app = a.appState;
		touch(a.obmButton, MotionEvent.ACTION_DOWN); // the queue is seen before the main looper runs
		touch(a.obmButton, MotionEvent.ACTION_UP);
		assertEquals(Arrays.asList("ATZ", "ATE0", "ATSP6", "ATSH7E0", "37 01 01", "37 01 00"), app.commandQueue);
		assertEquals(Arrays.asList(1500, 100, 100, 100, 300, 100), app.commandDelays);
		waitFor(() -> app.state == GMRCShared.STATE_CONNECTED); // reconnect to the last device, "Wifi"
		assertEquals(5, app.commandQueue.size());
		idle(1400); // ATZ#1500: the next line waits 1.5 s
		assertEquals(5, app.commandQueue.size());
		idle(150);
		assertEquals(4, app.commandQueue.size());
		idle(950);
		waitFor(() -> obd.received.size() >= 6);
		assertEquals(HEAD + "37 01 01\r37 01 00\r", heard(obd));
		idle(600); // the main loop's adapter check line
		tap(a.obmButton);
		idle(2300);
		waitFor(() -> heard(obd).contains(HEAD + "31 01 01\r31 01 00\r"));
		idle(3000); // the adapter check refuses: the link is dropped
		assertEquals("You device is not supported!", ShadowToast.getTextOfLatestToast());
		assertEquals(GMRCShared.STATE_NONE, app.state);
	}

	@Test
	public void paidButtonsOfferTestNoYesAndUnlockWhenOwned() throws Exception {
		ActivityController<GMRCMainActivity> c = start(false);
		GMRCMainActivity a = c.get();
		List q = a.appState.commandQueue;
		menu(a, 5); // Edit commands
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This is payed option. Do you want to buy it?", shadowOf(d).getMessage());
		choose(d, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(d.isShowing());
		tap(a.wButton3);
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This is payed button. Do you want to buy it? Please test button before buy it!", shadowOf(d).getMessage());
		choose(d, DialogInterface.BUTTON_NEUTRAL); // Test
		assertFalse(d.isShowing());
		idle(9500);
		assertTrue(q.isEmpty());
		idle(500);
		assertEquals("33 01 01", q.get(4)); // Horn
		tap(a.wButton3);
		d = ShadowAlertDialog.getLatestAlertDialog();
		choose(d, DialogInterface.BUTTON_POSITIVE); // Yes: the stand-in answers unpaid
		assertEquals("Purchase canceled", ShadowToast.getTextOfLatestToast());
		tap(a.wButton3);
		assertNotSame(d, d = ShadowAlertDialog.getLatestAlertDialog());
		choose(d, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(6, q.size());
		a.billingHelper.addPurchase(new Purchase("gmb3", ""));
		a.billingHelper.addPurchase(new Purchase("cmde", ""));
		c.pause().resume(); // the inventory query on return
		ShadowLooper.idleMainLooper();
		tap(a.wButton3);
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(12, q.size());
		menu(a, 5);
		assertEquals(GMRCActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void carWizardSendsUnlockForEachSetAndStoresTheChosenOne() throws Exception {
		GMRCMainActivity a = start(true, "p0b2", 1).get(); // button 2 bound to set 1's Lock
		menu(a, 1); // Connect to Wifi-OBD
		waitFor(() -> a.appState.state == GMRCShared.STATE_CONNECTED);
		menu(a, 4); // Car wizard
		assertEquals(View.VISIBLE, a.wizardPanel.getVisibility());
		click(a.wizardPanel, "No"); // ignored while the countdown runs
		wizardSends(a, 1);
		click(a.wizardPanel, "No");
		wizardSends(a, 2);
		click(a.wizardPanel, "No");
		wizardSends(a, 3);
		click(a.wizardPanel, "Send again");
		wizardSends(a, 4);
		click(a.wizardPanel, "Yes");
		Matcher m = Pattern.compile("32 0(\\d) 01\r").matcher(heard(obd));
		List<String> sets = new ArrayList<>();
		while (m.find()) sets.add(m.group(1));
		assertEquals(Arrays.asList("1", "2", "3", "3"), sets);
		assertEquals("3", PreferenceManager.getDefaultSharedPreferences(a).getString("selected_car", ""));
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(a).getString("p0b2", null));
		assertTrue(((CommandEntry) a.buttonCommands.get(1)).command.contains("32 03 01")); // set 3's Unlock
		assertEquals(View.GONE, a.wizardPanel.getVisibility());
		assertEquals(View.GONE, a.wButton4.getVisibility()); // set 3 has no trunk
	}

	// GMRCShared.queueCommands: lines split on \n (\r dropped), "#N" is the line's delay, else the default delay.
	@Test
	public void commandTextIsSplitIntoQueueAndDelays() throws Exception {
		GMRCShared app = AppHost.seedDatabase();
		app.commandDelay = 250;
		app.queueCommands("ATZ#1500\r\nATE0\n32 01 01#300\nATH1#0\nATS0#x\n", false);
		app.queueCommands("", false);
		app.queueCommands("AT", true); // send while not connected: nothing queued
		assertEquals(Arrays.asList("ATZ", "ATE0", "32 01 01", "ATH1", "ATS0"), app.commandQueue);
		assertEquals(Arrays.asList(1500, 250, 300, 250, 250), app.commandDelays);
		app.queueCommands("AT", false);
		assertEquals("AT", app.commandQueue.get(5));
		assertEquals(250, app.commandDelays.get(5));
	}

	// PurchaseFinishedListener: a failure keeps the button locked with the app's message; "already owned" (7) unlocks it.
	@Test
	public void purchaseResultsLockOrUnlockTheButton() throws Exception {
		GMRCMainActivity a = start(false).get();
		tap(a.wButton4);
		AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
		a.purchaseListener.onPurchaseFinished(new BillingResult(-1008, "error"), null);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error: Error purchasing. Code -1008", shadowOf(error).getMessage());
		assertTrue(a.arbDevices.contains("4"));
		a.purchaseListener.onPurchaseFinished(new BillingResult(-1002, "bad response"), null);
		assertTrue(a.arbDevices.contains("4"));
		a.billingHelper.addPurchase(new Purchase("gmb4", ""));
		a.purchaseListener.onPurchaseFinished(new BillingResult(7, "item already owned"), null);
		choose(buy, DialogInterface.BUTTON_NEGATIVE);
		tap(a.wButton4);
		assertSame(error, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("34 01 01", a.appState.commandQueue.get(4)); // Trunk
	}

	// Starts the main screen; with adapter, prefs point Wi-Fi at the adapter stand-in.
	ActivityController<GMRCMainActivity> start(boolean adapter, Object... kv) throws Exception {
		AppHost.seedDatabase();
		if (adapter) obd = wifiAdapter();
		prefs(kv);
		ActivityController<GMRCMainActivity> c = Robolectric.buildActivity(GMRCMainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return c;
	}

	// The adapter check drops the link within 7 s; the Unlock at 9 s reconnects. The real pause lets the old
	// link's reader thread end first (it clears TcpClient.connected when it ends; here virtual time runs fast).
	void wizardSends(GMRCMainActivity a, int count) throws Exception {
		idle(7000);
		Thread.sleep(300);
		idle(2000);
		assertEquals("Command Unlock sent! Is your car open? Please select Yes,No or Send again.", a.wizardLabel.getText().toString());
		waitFor(() -> a.appState.state == GMRCShared.STATE_CONNECTED);
		idle(2300);
		waitFor(() -> heard(obd).split("32 0\\d 00\r", -1).length > count);
	}
}
