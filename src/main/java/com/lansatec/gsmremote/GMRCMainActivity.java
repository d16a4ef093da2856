/*
 * Drives the main screen of a phone-based car remote. It turns taps on a grid of nine buttons,
 * spread over three pages, into commands sent through the shared application object (appState) or,
 * in remote mode, into SMS messages. Button commands are looked up in the SQLite tables pagebuts,
 * commands and smscodes, can be overridden per button in the default shared preferences, and are
 * decrypted with DesCipher before appState.sendCommand gets them. Arming (lockedMode) turns the
 * grid into a digit keypad for the disarm code and starts countdown timers. Shake events and the
 * Bluetooth signal level of one chosen device can then raise the alarm or disarm. It also handles
 * in-app purchases of locked buttons, GPS position, and an idle timer that most user actions push
 * back.
 */
package com.lansatec.gsmremote;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatec.gmrc.billing.ConsumeFinishedListener;
import com.lansatec.gmrc.billing.IabHelper;
import com.lansatec.gmrc.billing.OnIabPurchaseFinishedListener;
import com.lansatec.gmrc.billing.Purchase;
import com.lansatec.gmrc.billing.QueryInventoryFinishedListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class GMRCMainActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, LocationListener, SensorCallback {
    /**
     * Set to this activity in onResume and cleared in onPause, so showAlertWithIcon only opens
     * dialogs while the screen is in front.
     */
    public static GMRCMainActivity instance = null;
    Button wButton6;
    IabHelper billingHelper;
    Button obmButton1;
    Button modeButton;
    Button obmButton;
    Button wButton4;
    FrameLayout wizardPanel;
    ImageView imageView;
    Button rcButtonRemote;
    Button locButton;
    Button wButton8;
    double latitude;
    Button wButton7;
    Button wButton5;
    /**
     * Purchase prompt built by showBuyDialog; while it is showing, further showBuyDialog calls do
     * nothing.
     */
    AlertDialog messageDialog = null;
    FrameLayout oneButModePanel;
    /**
     * One more than the index passed to showBuyDialog: 1..10 for a grid button, 111 for the
     * command-editor option (showBuyDialog(110)). dismissMessageDialog sets it back to -1.
     */
    int selectedMenuIndex = -1;
    Button nextButton;
    /**
     * One-based button numbers, as strings, for buttons that must be bought before they send
     * anything. onCreate seeds them and removeArbDevice takes one out. onNumberButtonClick looks
     * up buttonIndex + 1, so "3" locks the button at index 2.
     */
    List arbDevices = new ArrayList();
    Button wButton2;
    /**
     * When false, openCommandEditor opens the buy dialog instead of the editor; saveArbState and
     * loadArbState store it under "mde".
     */
    boolean modeEnabled = false;
    Button prevButton;
    TextView armLabel;
    Button wButton1;
    int waitSeconds = 7;
    Button wButton3;
    LocationManager locationManager = null;
    private RelativeLayout rootLayout = null;
    /**
     * Page shown by the grid, 0 to 2; nextbutclick and prevbutclick keep it inside that range.
     */
    int currentPage = 0;
    public boolean dialogOpen = false;
    TextView wizardLabel;
    View.OnTouchListener touchListener = null;
    FrameLayout lockPanel;
    ProgressDialog progressDialog = null;
    DesCipher desCipher = new DesCipher();
    private long lastBackPressTime = 0;
    DatabaseHelper dbHelper = null;
    SQLiteDatabase database = null;
    /**
     * PageButtonHolder entries for toggle buttons left selected on a page, so the selection comes
     * back when the user returns to that page.
     */
    List selectedButtons = new ArrayList();
    ProgressDialog connectDialog = null;
    protected GMRCShared appState = null;
    float buttonTextSize = 18;
    boolean debugFlag = false;
    boolean shownFlag = false;
    boolean retryFlag = false;
    int timeoutMs = 18000;
    int commandCarId = 0;
    int btNotFoundCount = 0;
    boolean enableRequested = false;
    boolean inSettings = false;
    LinearLayout centerPanel = null;

    Handler uiHandler = new Handler();
    Button rcButton;
    double longitude;
    /**
     * Car set offered by the wizard; nobutclick cycles it 1, 2, 3, 1 and yesbutclick stores it.
     */
    int selectedCarIndex = 1;
    /**
     * queryInventory does nothing while this is true.
     */
    boolean inventoryBlocked = true;
    /**
     * True after the proximity device was seen close enough; onBtScanFinished only arms after a
     * miss streak that follows such a sighting.
     */
    boolean btDeviceSeen = false;
    /**
     * Stops setBluetoothDevice from disarming more than once during one run of close sightings;
     * onBtScanFinished clears it on a miss.
     */
    boolean btActionDone = false;
    /**
     * True until the first close sighting or the first finished scan. While it is true, a sighting
     * only records the device and never disarms.
     */
    boolean firstBtScan = true;
    /**
     * Set when discovery reports the proximity MAC; onBtScanFinished skips the miss count when it
     * is set and the scan result is true.
     */
    boolean btFoundMac = false;
    Dialog actionDialog = null;
    Handler menuHandler = new Handler();
    Runnable dismissMenuRunnable = new DismissDialogRunnable(this);
    private BroadcastReceiver gmsgReceiver = new GmsgReceiver(this);
    final Handler pingHandler = new Handler();
    Runnable pingRunnable = new PingRunnable(this);
    BlinkTimer blinkTimer = null;
    /**
     * The same action strings name the PendingIntents in sendSms and the filters of the receivers
     * registered in onCreate, so the two must stay equal.
     */
    String smsSentAction = "SMS_SENT";
    String smsDeliveredAction = "SMS_DELIVERED";
    boolean keyMatched = false;
    boolean locating = false;
    /**
     * Counts how many times the service code has been entered in locked mode; a correct disarm
     * resets it.
     */
    int wrongCodeCount = 0;
    /**
     * Digits typed on the locked keypad; cleared once its length reaches or passes the disarm code
     * length.
     */
    String enteredCode = "";
    Handler idleHandler = new Handler();
    Runnable idleRunnable = new UiPostRunnable(this);
    Handler delayHandler = new Handler();
    Runnable delayRunnable = new RearmWaitRunnable(this);
    ResetStatusTimer resetStatusTimer = null;
    /**
     * When true, number buttons send SMS codes to appState.remotePhone instead of commands over
     * the link.
     */
    boolean remoteMode = false;
    boolean reconnectOnDisarm = false;
    boolean reconnectOnArm = false;
    boolean shakeHandled = false;
    boolean alarmOn = false;
    boolean smsConnecting = false;
    boolean buttonHeld = false;
    boolean deviceSelected = false;
    boolean connectRequested = false;
    boolean autoConnect = false;
    int logToggleCount = 0;
    /**
     * Checked by onShake, setBluetoothDevice, onBtScanFinished and onBackPressed. disarmSystem
     * clears it; armSystem itself only sets lockedMode.
     */
    boolean armed = false;
    /**
     * Set as soon as armSystem runs. It switches the grid to the keypad layout and routes number
     * buttons into code entry.
     */
    boolean lockedMode = false;
    DetectionStartTimer detectionTimer = null;
    RearmCountdownTimer rearmTimer = null;
    AlarmCountdownTimer alarmTimer = null;
    UnlockCountdownTimer unlockTimer = null;
    AlertDialog alertDialog = null;
    BroadcastReceiver smsSentReceiver;
    String lastDevice = "";
    Handler longPressHandler = new Handler();
    Runnable longPressRunnable = null;
    Button pendingButton;
    /**
     * One-based number of the button whose SMS code showNameDialog edits.
     */
    int selectedButton = 0;
    /**
     * When 1, buttons act as toggles: the selected state picks between the primary and the
     * secondary command or SMS code.
     */
    int stateMode = 0;
    View pendingView = null;
    int pendingIndex = 0;
    Handler logToggleHandler = new Handler();
    Runnable logToggleResetRunnable = new LogToggleResetRunnable(this);
    BroadcastReceiver smsDeliveredReceiver;
    private final Handler bluetoothHandler = new BluetoothHandler(this);
    private BroadcastReceiver settingsReceiver = new SettingsReceiver(this);
    RetryTimer retryTimer = null;
    RefreshTimer refreshTimer = null;
    CancelDiscoveryTimer cancelDiscoveryTimer = null;
    private final BroadcastReceiver bluetoothDiscoveryReceiver = new BluetoothDiscoveryReceiver(this);
    Timer pollTimer = null;
    DeviceCheckTimer deviceCheckTimer = null;
    QueryInventoryFinishedListener inventoryListener = new InventoryListener(this);
    ConsumeFinishedListener setupListener = new BillingSetupListener2(this);
    OnIabPurchaseFinishedListener purchaseListener = new PurchaseFinishedListener(this);

    /**
     * Runs one step of the proximity scan. It waits while another activity is open, while there is
     * no adapter, while the adapter is off or while appState.countdownActive is set; in each of
     * those cases it only restarts the idle timer. Otherwise it starts the discovery-cancel timer
     * and begins discovery. enableRequested makes sure startBluetooth or the enable request runs
     * at most once.
     */
    final void checkBluetooth() {
        if (inSettings) {
            Log.e("PRBT", "other activity");
            startIdleTimer();
        } else if (appState.bluetoothAdapter == null) {
            if (!enableRequested) {
                enableRequested = true;
                appState.startBluetooth(this, false);
            }
            startIdleTimer();
        } else if (appState.bluetoothAdapter.isEnabled()) {
            if (appState.countdownActive) {
                startIdleTimer();
            } else {
                startBtTimer();
                appState.bluetoothAdapter.startDiscovery();
            }
        } else {
            startIdleTimer();
            if (!enableRequested) {
                enableRequested = true;
                // The request code has to match the one onActivityResult compares against
                // appState.requestEnableCode.
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), appState.requestEnableCode);
            }
        }
    }

    /**
     * inSettings makes checkBluetooth and setBluetoothDevice ignore scans while the settings
     * screen is up; onResume sees the flag and resets the scan state.
     */
    final void openSettings() {
        updateShakeDetection();
        inSettings = true;
        cancelBtTimer();
        if (appState.bluetoothAdapter != null) {
            appState.bluetoothAdapter.cancelDiscovery();
        }
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * Has no effect while the lock panel is visible or the system is armed. Without the paid
     * option it shows the buy dialog with index 110, which becomes menu index 111.
     */
    public void openCommandEditor() {
        if (lockPanel.getVisibility() != View.VISIBLE && !lockedMode) {
            if (!modeEnabled) {
                showBuyDialog(Integer.valueOf(110));
            } else {
                inSettings = true;
                cancelBtTimer();
                if (appState.bluetoothAdapter != null) {
                    appState.bluetoothAdapter.cancelDiscovery();
                }
                startActivity(new Intent(this, GMRCActivity.class));
            }
        }
    }

    void logError(String errorText) {
        Log.e("GMRC", "**** GMRC Error: " + errorText);
        showErrorDialog("Error: " + errorText);
    }

    void showErrorDialog(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d("GMRC", "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * The Bluetooth enable result is handled here. Any other request code goes to billingHelper,
     * and super only runs when the helper returns false. With no helper, the result is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == appState.requestEnableCode) {
            if (resultCode == RESULT_OK) {
                appState.startListening();
                startIdleTimer();
            } else {
                showToast("Can't enable  bluetooth!", 4000);
                // Refusing to turn Bluetooth on closes the activity, because the proximity
                // features depend on it.
                finish();
            }
        } else {
            if (billingHelper != null) {
                if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                    Log.e("IAB", "onares-" + Integer.toString(requestCode) + "_" + Integer.toString(resultCode));
                    super.onActivityResult(requestCode, resultCode, data);
                } else {
                    Log.e("IAB", "not handled onares-" + Integer.toString(requestCode) + "_" + Integer.toString(resultCode));
                }
            }
        }
    }

    public void dismissMessageDialog() {
        selectedMenuIndex = -1;
        if (messageDialog != null) {
            // The dialog is closed on the UI thread, so this method can be called from billing or
            // timer callbacks.
            runOnUiThread(new CloseDialogRunnable(this));
        }
    }

    public void sendIdleAtCommand() {
        runOnUiThread(new AtCommandRunnable(this));
    }

    /**
     * Used to guard the SMS features; on devices without telephony it shows a toast and returns
     * false.
     */
    public boolean hasTelephony() {
        PackageManager packageManager = getBaseContext().getPackageManager();
        boolean hasTelephony = packageManager.hasSystemFeature("android.hardware.telephony");
        if (!hasTelephony) {
            showToast("This feature works only on phones not tablets!", 5000);
        }
        return hasTelephony;
    }

    public void showWaitDialog() {
        // Only one wait dialog at a time. The 10 s countdown ticks every second, and
        // progressDialog is not cleared here, so a second call only shows a dialog again once
        // other code has nulled the field.
        if (progressDialog == null) {
            waitSeconds = 10;
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.setProgress(waitSeconds);
            progressDialog.show();
            new WaitCountdownTimer(this, 10000L, 1000L).start();
        }
    }

    /**
     * Does nothing unless appState.bluetoothVisibility is set. If the adapter is off, it only
     * turns it on and returns, so a later call is needed to set discoverable mode. The scan-mode
     * setter is called through reflection, and its exceptions are only printed.
     */
    public void setBluetoothDiscoverable() {
        if (appState.bluetoothVisibility) {
            if (appState.bluetoothAdapter != null) {
                if (!appState.bluetoothAdapter.isEnabled()) {
                    appState.bluetoothAdapter.enable();
                } else {
                    Log.e("GMRC", "main setBTScan mode");
                    Method setScanModeMethod = ScanModeMethodLoader.getSetScanModeMethod();
                    try {
                        setScanModeMethod.invoke(appState.bluetoothAdapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e2) {
                        e2.printStackTrace();
                    } catch (InvocationTargetException e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Skipped without a helper or while inventoryBlocked is true; any exception from starting the
     * query is swallowed.
     */
    public void queryInventory() {
        if (billingHelper != null) {
            if (!inventoryBlocked) {
                Log.e("GMRC", "query inventory");
                try {
                    billingHelper.queryInventoryAsync(inventoryListener);
                } catch (Exception e) {
                }
            }
        }
    }

    public void showActionMenu() {
        // MenuClickListener receives these items by position, so the order of the seven entries
        // must match what it expects.
        String[] menuText = new String[7];
        menuText[0] = "Connect to BT-OBD";
        menuText[1] = "Connect to Wifi-OBD";
        menuText[2] = "Disconnect";
        menuText[3] = "System settings";
        menuText[4] = "Car wizard";
        menuText[5] = "Edit commands";
        menuText[6] = "Refund";
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setTitle("Select action");
        bld.setItems(menuText, new MenuClickListener(this));
        actionDialog = bld.show();
        // The menu closes itself after 15 s through dismissMenuRunnable.
        menuHandler.postDelayed(dismissMenuRunnable, 15000);
    }

    /**
     * Maps a one-based button number to the digit the keypad layout shows on that button, so the
     * typed code matches the labels. For example, button 3 carries the label "4" and appends "4".
     * Numbers outside 1..8, such as the one-button key 9, append nothing.
     */
    public String smsCodeForButton(int buttonNum) {
        String smsCode = "";
        switch (buttonNum) {
            case 1:
                smsCode = "1";
                break;
            case 2:
                smsCode = "2";
                break;
            case 3:
                smsCode = "4";
                break;
            case 4:
                smsCode = "5";
                break;
            case 5:
                smsCode = "7";
                break;
            case 6:
                smsCode = "8";
                break;
            case 7:
                smsCode = "6";
                break;
            case 8:
                smsCode = "3";
                break;
        }
        return smsCode;
    }

    /**
     * Returns the ID of the first smscodes row for this page and button, or "" when there is none;
     * saveSmsCode uses "" to choose insert over update.
     */
    public String querySmsCodeId(int page, int buttonNum) {
        String code = "";
        Cursor cur = database.rawQuery("select * from smscodes where (page = ?)and(bnum = ?);", new String[]{Integer.toString(page), Integer.toString(buttonNum)});
        if (cur.moveToFirst()) {
            int index = cur.getColumnIndex("ID");
            if (index != -1) {
                code = cur.getString(index);
            }
        }
        cur.close();
        return code;
    }

    /**
     * The first query only logs the code and bnum of the first row of the whole table, and its
     * result is thrown away. The second query returns code_s when secondary is set and code
     * otherwise, or "" when no row matches.
     */
    public String querySmsCode(int page, int buttonNum, boolean secondary) {
        String code = "";
        Cursor cur = database.rawQuery("select * from smscodes;", null);
        if (cur.moveToFirst()) {
            int index = cur.getColumnIndex("code");
            if (index != -1) {
                code = cur.getString(index);
            }
            index = cur.getColumnIndex("bnum");
            String num = index != -1 ? cur.getString(index) : "";
            Log.e("DBSMS", num + " - " + code);
        }
        cur.close();
        code = "";
        cur = database.rawQuery("select * from smscodes where (page = ?)and(bnum = ?);", new String[]{Integer.toString(page), Integer.toString(buttonNum)});
        if (cur.moveToFirst()) {
            int index;
            if (secondary) {
                index = cur.getColumnIndex("code_s");
            } else {
                index = cur.getColumnIndex("code");
            }
            if (index != -1) {
                code = cur.getString(index);
            }
        }
        cur.close();
        return code;
    }

    /**
     * Sends the configured alarm command, then posts delayRunnable after 100 ms.
     */
    public void runDelayedAction() {
        alarmOn = false;
        handleCommandText(appState.alarmCommand);
        delayHandler.postDelayed(delayRunnable, 100);
    }

    @Override
    public void onShake(float level) {
        if (armed && !shakeHandled) {
            if (alarmTimer == null || !alarmTimer.isActive()) {
                if (alarmTimer != null) {
                    alarmTimer.cancel();
                    alarmTimer = null;
                }
                acquireWakeLock();
                Log.e("ARB", "on SHAKE wa start");
                alarmTimer = new AlarmCountdownTimer(this, appState.alarmDelay * 1000, 1000);
                alarmTimer.start();
            }
        }
    }

    @Override
    public void onSample(float x, float y, float z) {
    }

    /**
     * Insert-or-update keyed on page and button number. A new row only fills the column being
     * saved, so the other code column stays empty until it is saved too.
     */
    public void saveSmsCode(int page, int buttonNum, String code, boolean secondary) {
        String id = querySmsCodeId(page, buttonNum);
        if (id.length() == 0) {
            ContentValues values = new ContentValues();
            values.put("page", Integer.valueOf(page));
            values.put("bnum", Integer.valueOf(buttonNum));
            if (secondary) {
                values.put("code_s", code);
            } else {
                values.put("code", code);
            }
            database.insert("smscodes", null, values);
            return;
        }
        ContentValues values2 = new ContentValues();
        if (secondary) {
            values2.put("code_s", code);
        } else {
            values2.put("code", code);
        }
        database.update("smscodes", values2, "id = ?", new String[]{id});
    }

    /**
     * buttonIndex is zero-based, and anything outside 0..9 is ignored. There are three paths.
     * Remote mode sends an SMS code, and button 5 on page 0 sends the arm code. Normal mode sends
     * the button command, opens the buy dialog for an unpaid button, or arms for index 4 or 9 on
     * page 0. Locked mode collects keypad digits.
     */
    public void onNumberButtonClick(int buttonIndex, Button button) {
        resetIdleTimer();
        if (buttonIndex >= 0 && buttonIndex <= 9) {
            String smsCode;
            if (remoteMode) {
                if (currentPage == 0 && buttonIndex == 4) {
                    smsCode = appState.armSmsCode;
                } else if (stateMode == 1) {
                    if (button.isSelected()) {
                        button.setSelected(false);
                        // In toggle mode, pressing a selected button deselects it and sends the
                        // second-state code; pressing an unselected one selects it and sends the
                        // first.
                        smsCode = querySmsCode(currentPage, buttonIndex + 1, true);
                    } else {
                        button.setSelected(true);
                        smsCode = querySmsCode(currentPage, buttonIndex + 1, false);
                    }
                } else {
                    smsCode = querySmsCode(currentPage, buttonIndex + 1, false);
                }
                sendSms(appState.remotePhone, smsCode, appState.smsTimeEnabled);
            } else if (!lockedMode) {
                if (currentPage == 0 && (buttonIndex == 4 || buttonIndex == 9)) {
                    appState.writeLog("arm button");
                    armSystem(false, true);
                } else {
                    String indexStr = Integer.toString(buttonIndex + 1);
                    if (arbDevices.indexOf(indexStr) < 0) {
                        sendButtonCommand(buttonIndex, button, false, false);
                    } else {
                        showBuyDialog(buttonIndex);
                        // Remembered so the button can be handled once the purchase dialog is
                        // closed.
                        pendingButton = button;
                    }
                }
            } else {
                // Each new digit cancels the pending reset timer, which otherwise clears the
                // partial code after 5 s.
                cancelCodeTimer();
                enteredCode += smsCodeForButton(buttonIndex + 1);
                // Entering the service code twice switches on fp mode and restarts the app
                if (enteredCode.length() > 0 && enteredCode.equals("1861")) {
                    wrongCodeCount++;
                    if (wrongCodeCount == 2) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                        editor.putBoolean("fpmode", true);
                        editor.commit();
                        restartApp();
                    }
                }
                // The code is only compared once enough digits have been typed. With a four-digit
                // disarm code, keys 1 to 3 only restart the 5 s timer, and key 4 either disarms or
                // shows the wrong-code toast; both cases clear the entry.
                if (enteredCode.length() == appState.disarmCode.length()) {
                    if (enteredCode.equals(appState.disarmCode)) {
                        appState.writeLog("disarm disarm code");
                        disarmSystem(true);
                        wrongCodeCount = 0;
                    } else {
                        showToast(getString(R.string.wrongcodetext), Toast.LENGTH_SHORT);
                    }
                    enteredCode = "";
                } else if (enteredCode.length() > appState.disarmCode.length()) {
                    enteredCode = "";
                    showToast(getString(R.string.wrongcodetext), Toast.LENGTH_SHORT);
                } else {
                    resetStatusTimer = new ResetStatusTimer(this, 5000, 5000);
                    resetStatusTimer.start();
                }
            }
        }
    }

    /**
     * buttonIndex is zero-based into buttonCommands. When secondaryState is set, the caller
     * chooses: firstState true sends the secondary command and false sends the primary. Otherwise
     * toggle mode flips the selection and sends the command that matches it, and plain mode always
     * sends the primary.
     */
    public void sendButtonCommand(int buttonIndex, Button button, boolean secondaryState, boolean firstState) {
        CommandEntry entry = (CommandEntry) buttonCommands.get(buttonIndex);
        appState.writeLog("but com-" + entry.name + "_" + entry.secondaryName);
        if (secondaryState) {
            if (firstState) {
                appState.sendCommand(entry.secondaryCommand);
            } else {
                appState.sendCommand(entry.command);
            }
        } else if (stateMode == 1) {
            if (button.isSelected()) {
                button.setSelected(false);
                appState.sendCommand(entry.secondaryCommand);
            } else {
                button.setSelected(true);
                appState.sendCommand(entry.command);
            }
        } else {
            appState.sendCommand(entry.command);
        }
    }

    /**
     * buttonNum is one-based. On the visible page the loaded entry is used through
     * sendButtonCommand. For another page the command id comes from the preference "p<page>b<num>"
     * (with an "S" suffix when pressed), then from the pagebuts row for the selected car, and is
     * finally decrypted from the commands table. Does nothing in remote mode.
     */
    public void sendPageButtonCommand(int buttonNum, boolean pressed, int page) {
        if (!remoteMode) {
            String commandName;
            if (currentPage == page) {
                Button button = getButtonById(buttonNum);
                if (button != null) {
                    // pendingStop is set before every send made from this path.
                    appState.pendingStop = true;
                    sendButtonCommand(buttonNum - 1, button, true, pressed);
                    return;
                }
                // A button number without a view ends the call here without sending anything.
                return;
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (!pressed) {
                commandName = prefs.getString("p" + Integer.toString(page) + "b" + Integer.toString(buttonNum), "");
            } else {
                commandName = prefs.getString("p" + Integer.toString(page) + "b" + Integer.toString(buttonNum) + "S", "");
            }
            if (commandName.length() == 0) {
                Cursor cur = database.rawQuery("select * from pagebuts where (carid = ?)and(page = ?)and(num = ?);", new String[]{Integer.toString(appState.selectedCar), Integer.toString(page), Integer.toString(buttonNum)});
                if (cur.moveToFirst()) {
                    if (pressed) {
                        commandName = cur.getString(cur.getColumnIndex("comid_s"));
                    } else {
                        commandName = cur.getString(cur.getColumnIndex("comid"));
                    }
                }
                cur.close();
            }
            if (commandName.length() != 0) {
                Cursor cur = database.rawQuery("select * from commands where cid = ?;", new String[]{commandName});
                String commandText = "";
                if (cur.moveToFirst()) {
                    // Stored commands are encrypted, so each text is decrypted with the key from
                    // NativeFunc before it is sent.
                    commandText = desCipher.decrypt(NativeFunc.invokeNativeFunction(), cur.getString(cur.getColumnIndex("ccom")));
                }
                cur.close();
                if (commandText.length() != 0) {
                    appState.pendingStop = true;
                    appState.sendCommand(commandText);
                }
            }
        }
    }

    /**
     * The arm button (page 0, button 5) edits the arm or disarm SMS code kept in preferences.
     * Other buttons edit the smscodes row, showing the second-state code only in toggle mode when
     * pressed is set.
     */
    public void showNameDialog(Context con, boolean secondary, boolean pressed) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        View layView = LayoutInflater.from(con).inflate(R.layout.namedialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setView(layView);
        TextView label = (TextView) layView.findViewById(R.id.nameLab);
        EditText editText = (EditText) layView.findViewById(R.id.nameEdit);
        if (currentPage == 0 && selectedButton == 5) {
            if (secondary) {
                editText.setText(prefs.getString("disarm_sms_code", ""));
                label.setText("Enter disarm SMS code");
            } else {
                editText.setText(prefs.getString("arm_sms_code", ""));
                label.setText("Enter arm SMS code");
            }
        } else if (stateMode == 1 && pressed) {
            editText.setText(querySmsCode(currentPage, selectedButton, true));
            label.setText("Enter second state control SMS code");
        } else {
            editText.setText(querySmsCode(currentPage, selectedButton, false));
            label.setText("Enter control SMS code");
        }
        builder.setCancelable(false).setPositiveButton("OK", new SmsCodeDialogListener(this, editText, prefs, secondary, con, pressed)).setNegativeButton("Cancel", new SmsCodeCancelListener(this));
        builder.create().show();
        this.dialogOpen = true;
        resetIdleTimer();
    }

    /**
     * pIndex is a zero-based button index or 110 for the command editor; the stored value is
     * pIndex + 1. The dismiss call resets selectedMenuIndex to -1, so the new value has to be set
     * after it. Buttons -3, -2 and -1 are the neutral, negative and positive slots.
     */
    public void showBuyDialog(Integer pIndex) {
        if (messageDialog == null || !messageDialog.isShowing()) {
            dismissMessageDialog();
            this.selectedMenuIndex = pIndex.intValue() + 1;
            this.messageDialog = new AlertDialog.Builder(this).create();
            this.messageDialog.setTitle("Please select");
            // Only the command-editor option skips the Test button; paid buttons can be tried
            // before buying.
            if (this.selectedMenuIndex == 111) {
                this.messageDialog.setMessage("This is payed option. Do you want to buy it?");
            } else {
                this.messageDialog.setMessage("This is payed button. Do you want to buy it? Please test button before buy it!");
                this.messageDialog.setButton(-3, "Test", new ResetDialogListener(this));
            }
            this.messageDialog.setButton(-2, "No", new CloseDialogListener(this));
            this.messageDialog.setButton(-1, "Yes", new CloseAndRetryListener(this));
            this.messageDialog.show();
        }
    }

    /**
     * Expects "carName-command" and splits at the first dash. For example, "Car2-lock" sends
     * "lock" to the id of "Car2". Empty text, "none" in any case, text with no dash, an unknown
     * car (id -1) or an empty command part send nothing.
     */
    public void handleCommandText(String result) {
        String commandText;
        if (!result.equals("") && !result.toLowerCase().equals("none") && result.contains("-")) {
            String carName = result.substring(0, result.indexOf("-"));
            commandText = result.substring(result.indexOf("-") + 1, result.length());
            int carId = this.appState.getCarId(carName);
            Log.e("MCOM", Integer.toString(carId) + " = " + commandText);
            appState.writeLog("com fpr" + commandText);
            if (carId != -1 && !commandText.equals("")) {
                appState.sendCommandWithFlag(carId, commandText, true);
            }
        }
    }

    @Override
    public void onLevel(float level) {
        this.appState.setProximityValue(level);
    }

    public void showToast(String message, int timeout) {
        // Posted to the UI thread so timers and receivers can call it from other threads.
        runOnUiThread(new ToastRunnable(this, message, timeout));
    }

    public void forwardSms(String from, String smsText) {
        // Incoming SMS are only passed on to appState when the phone is not itself in remote mode.
        if (!remoteMode) {
            if (appState != null) {
                appState.handleIncomingSms(from, smsText, true);
            }
        }
    }

    /**
     * Shows at most one alert at a time and none while the lock panel is visible. A dialog that
     * has been closed is dropped and replaced. An iconId of -1 means no icon.
     */
    public void showAlertWithIcon(String title, String message, int iconId) {
        if (instance != null) {
            if (lockPanel.getVisibility() != View.VISIBLE) {
                if (alertDialog != null) {
                    if (alertDialog.isShowing()) {
                        return;
                    } else {
                        alertDialog = null;
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                if (iconId != -1) {
                    builder.setIcon(iconId);
                }
                builder.setPositiveButton("OK", null);
                alertDialog = builder.create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                alertDialog.show();
                dialogOpen = true;
                resetIdleTimer();
            }
        }
    }

    /**
     * Empty numbers or messages only show a toast. With addTimestamp, the epoch milliseconds and
     * "@@@" go in front of the text. Messages too long for one SMS go out as multipart, with the
     * same sent and delivered intents repeated once per part, so each part fires the receivers
     * registered in onCreate.
     */
    public void sendSms(String phone, String message, boolean addTimestamp) {
        if (phone.length() == 0) {
            showToast("SMS phone number empty! Can't send SMS!", 3000);
        } else if (message.length() == 0) {
            showToast("SMS message empty! Can't send SMS!", 3000);
        } else {
            if (addTimestamp) {
                message = Long.toString(System.currentTimeMillis()) + "@@@" + message;
            }
            Log.e("SMS", message);
            SmsManager smsManager = SmsManager.getDefault();
            ArrayList<String> parts = smsManager.divideMessage(message);
            int length = parts.size();
            Log.i("Message Count", "Message Count: " + length);
            ArrayList<PendingIntent> deliveredIntents = new ArrayList();
            ArrayList<PendingIntent> sentIntents = new ArrayList();
            PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(this.smsSentAction), 0);
            PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(this.smsDeliveredAction), 0);
            int j = 0;
            while (j < length) {
                sentIntents.add(sentPI);
                deliveredIntents.add(deliveredPI);
                j++;
            }
            if (length > 1) {
                smsManager.sendMultipartTextMessage(phone, null, parts, sentIntents, deliveredIntents);
            } else {
                smsManager.sendTextMessage(phone, null, message, sentPI, deliveredPI);
            }
        }
    }

    /**
     * Clears the arm state, stops shake detection and the three countdowns, and empties appState's
     * command queue before any reconnect work. That way nothing queued while armed is sent after
     * disarming.
     */
    public void disarmSystem(boolean reconnect) {
        selectedButtons.clear();
        cancelRemoteMode();
        stopShakeDetection();
        armed = false;
        lockedMode = false;
        shakeHandled = false;
        delayHandler.removeCallbacksAndMessages(null);
        if (rearmTimer != null) {
            rearmTimer.cancel();
            rearmTimer = null;
        }
        if (detectionTimer != null) {
            detectionTimer.cancel();
            detectionTimer = null;
        }
        if (alarmTimer != null) {
            alarmTimer.cancel();
            alarmTimer = null;
        }
        Log.e("ARB", "on disarm");
        updateButtonViews();
        appState.commandQueue.clear();
        appState.commandDelays.clear();
        appState.cancelCommandTimer();
        // reconnectOnDisarm stays true until reconnectAfterDisarm runs and sends the disarm
        // command. Without a connection, reconnectToLast starts one first.
        if (reconnect) {
            reconnectOnDisarm = true;
            if (appState.state != GMRCShared.STATE_CONNECTED) {
                reconnectToLast(true);
            } else {
                reconnectAfterDisarm();
            }
        }
    }

    public void showCommandList(boolean secondState, int carId) {
        List commandList = appState.loadCommands(carId);
        this.commandCarId = carId;
        // An empty list only shows a toast. commandCarId records which car the picked command
        // belongs to.
        if (commandList != null && commandList.size() == 0) {
            showToast("No commands!", 4000);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (secondState) {
                builder.setTitle("Select command for second state");
            } else {
                builder.setTitle("Select command");
            }
            ListTextAdapter listAdapter = new ListTextAdapter(this, getApplicationContext(), R.layout.list_row, commandList, commandList);
            builder.setAdapter(listAdapter, new CommandSaveListener(this, listAdapter, secondState));
            builder.show();
            this.dialogOpen = true;
            resetIdleTimer();
        }
    }

    /**
     * If already armed, only the optional arm-command step runs. Otherwise it locks the grid at
     * once and starts the detection countdown of armDelay seconds; armed itself is set elsewhere.
     */
    public void armSystem(boolean reconnect, boolean doAdditionalActions) {
        cancelRemoteMode();
        if (lockedMode) {
            if (reconnect) {
                reconnectAfterArm();
            }
            return;
        }
        selectedButtons.clear();
        lockedMode = true;
        shakeHandled = false;
        updateButtonViews();
        if (detectionTimer != null) {
            detectionTimer.cancel();
            detectionTimer = null;
        }
        detectionTimer = new DetectionStartTimer(this, appState.armDelay * 1000, 1000);
        detectionTimer.start();
        // Like disarmSystem, it reconnects to the last device first when the link is down;
        // reconnectAfterArm clears reconnectOnArm and sends the arm command.
        if (doAdditionalActions) {
            reconnectOnArm = true;
            if (appState.state != GMRCShared.STATE_CONNECTED) {
                reconnectToLast(true);
            } else {
                reconnectAfterArm();
            }
        }
    }

    /**
     * Reads the developer payload but accepts every purchase.
     */
    boolean isHandled(Purchase purchase) {
        purchase.getDeveloperPayload();
        return true;
    }

    /**
     * True when the code is stored in either column of a row that belongs to another page or
     * button. For example, checking "12" for page 0 button 2 finds a match if the row for page 1
     * button 2 has code_s "12", but not if only its own row has it.
     */
    public boolean isCodeUsedElsewhere(String code, int page, int buttonNum) {
        boolean used = false;
        Cursor cur = database.rawQuery("select * from smscodes where (code=?)or(code_s=?);", new String[]{code, code});
        if (cur.moveToFirst()) {
            do {
                if (cur.getInt(cur.getColumnIndex("page")) != page || cur.getInt(cur.getColumnIndex("bnum")) != buttonNum) {
                    used = true;
                    break;
                }
            } while (cur.moveToNext());
        }
        cur.close();
        return used;
    }

    List buttonCommands = new ArrayList();

    public void againbutclick(View v) {
        resetIdleTimer();
        startWizard();
    }

    /**
     * Reads the btp column of the pagebuts row for the selected car, the current page and the
     * button; returns 0 when there is no row.
     */
    public int queryButtonType(int buttonNum) {
        Cursor cur = database.rawQuery("select * from pagebuts where (carid = ?)and(page = ?)and(num = ?);", new String[]{Integer.toString(appState.selectedCar), Integer.toString(currentPage), Integer.toString(buttonNum)});
        int type = 0;
        if (cur.moveToFirst()) {
            type = cur.getInt(cur.getColumnIndex("btp"));
        }
        cur.close();
        return type;
    }

    /**
     * Linear search of selectedButtons; returns null when the list is empty or holds no entry for
     * that page and button.
     */
    public PageButtonHolder findSelectedButton(int page, int num) {
        if (selectedButtons.size() <= 0) {
            return null;
        }
        Iterator it = selectedButtons.iterator();
        while (it.hasNext()) {
            PageButtonHolder holder = (PageButtonHolder) it.next();
            if (holder.page == page && holder.buttonNum == num) {
                return holder;
            }
        }
        return null;
    }

    public void reconnectAfterDisarm() {
        reconnectOnDisarm = false;
        handleCommandText(appState.disarmCommand);
    }

    /**
     * Needs telephony. It sends the locate code by SMS and flashes the locate button for 5 s at
     * 300 ms steps; nothing is sent while locating is set.
     */
    public void locatebutclick(View v) {
        if (hasTelephony()) {
            resetIdleTimer();
            if (!locating) {
                locButton.setSelected(true);
                blinkTimer = new BlinkTimer(this, 5000, 300);
                blinkTimer.start();
                sendSms(appState.remotePhone, appState.locateSmsCode, false);
            }
        }
    }

    // Sends the current position as a maps link by SMS
    public void openLocationInMaps(String phone) {
        String uriStr;
        // Without a location manager the reply is a text SMS. With one, the coordinates come from
        // the last onLocationChanged and are 0,0 before any fix arrives.
        if (locationManager == null) {
            sendSms(phone, "No GPS module!", false);
            return;
        }
        uriStr = "http://maps.google.com/maps?q=";
        sendSms(phone, Uri.parse(uriStr + Double.toString(latitude) + "," + Double.toString(longitude)).toString(), false);
    }

    /**
     * Only reacts to the configured proximity MAC, compared without case, and not while another
     * activity is open. The level is made positive, so an RSSI of -60 becomes 60. At or above
     * proximityMax the scan counts as a miss. At or below proximityMin the device counts as near.
     * A minimum of 0 disables both checks.
     */
    public void setBluetoothDevice(String deviceName, String macAddress, int level) {
        if (!inSettings && appState.proximityMac.toLowerCase().equals(macAddress.toLowerCase())) {
            btFoundMac = true;
            Log.e("GMBT", "found device MAC");
            cancelBtTimer();
            if (appState.bluetoothAdapter != null) {
                appState.bluetoothAdapter.cancelDiscovery();
            }
            int minProximity = appState.proximityMin;
            int maxProximity = appState.proximityMax;
            if (minProximity > 0) {
                if (level < 0) {
                    level *= -1;
                }
                if (maxProximity > 0 && level >= maxProximity) {
                    Log.e("GMBT", "max com");
                    appState.writeLog("BT > maxlevel");
                    onBtScanFinished(false);
                } else if (level <= minProximity) {
                    Log.e("GMBT", "device found");
                    btNotFoundCount = 0;
                    btDeviceSeen = true;
                    // The first sighting after a reset only marks the device as seen. Later
                    // sightings disarm once while armed and send the minimum-level command.
                    if (firstBtScan) {
                        firstBtScan = false;
                        btActionDone = true;
                    } else if (armed && !btActionDone) {
                        appState.writeLog("disarm BT level-" + Integer.toString(level));
                        disarmSystem(false);
                        btActionDone = true;
                        Log.e("GMBT", "send min com(disarm)");
                        handleCommandText(appState.proximityMinCommand);
                    }
                }
            }
        }
    }

    /**
     * Counts a miss unless the device was found and state is true. Misses are not counted while
     * appState.countdownActive is set. After three misses in a row (the count passes 2) that
     * follow a sighting, it arms without the arm-command step and sends the maximum-level command.
     * The idle timer is restarted in every case.
     */
    public void onBtScanFinished(boolean state) {
        if (!btFoundMac || !state) {
            if (!appState.countdownActive) {
                btNotFoundCount++;
                if (btNotFoundCount > 2 && btDeviceSeen) {
                    btNotFoundCount = 0;
                    btDeviceSeen = false;
                    if (!armed) {
                        appState.writeLog("arm BT not found");
                        armSystem(false, false);
                        handleCommandText(appState.proximityMaxCommand);
                    }
                }
            }
            if (firstBtScan) {
                firstBtScan = false;
            }
            btActionDone = false;
        }
        startIdleTimer();
    }

    /**
     * Acts only when appState is in STATE_NONE and a last device is stored. "wifi" in any case
     * starts the Wi-Fi send task; any other value is treated as a bonded Bluetooth device name.
     */
    public void reconnectToLast(boolean silent) {
        Log.e("EML", "con last dev 0");
        if (appState.state == GMRCShared.STATE_NONE) {
            Log.e("EML", "con last dev 1");
            if (!lastDevice.equals("")) {
                appState.loadPreferences();
                showConnectingDialog();
                if (lastDevice.toLowerCase().equals("wifi")) {
                    appState.startSendTask(silent);
                } else {
                    appState.connectToBondedDevice(lastDevice, this, silent);
                }
            }
        }
    }

    public void dismissConnectDialog() {
        if (connectDialog != null) {
            connectDialog.dismiss();
            connectDialog = null;
        }
    }

    void ignoreFlag(boolean state) {
    }

    /**
     * The cancel button goes to ConnectDialogCancelListener; dismissConnectDialog closes the
     * dialog and nulls the field.
     */
    public void showConnectingDialog() {
        this.connectDialog = new ProgressDialog(this);
        this.connectDialog.setMessage("Connecting...");
        this.connectDialog.setCancelable(false);
        this.connectDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new ConnectDialogCancelListener(this));
        this.connectDialog.show();
        this.dialogOpen = true;
        resetIdleTimer();
    }

    /**
     * Removes only the first matching entry; once the number is gone, onNumberButtonClick sends
     * that button's command instead of offering it for sale.
     */
    public void removeArbDevice(String deviceIndex) {
        Iterator it = this.arbDevices.iterator();
        while (it.hasNext()) {
            if (((String) it.next()).equals(deviceIndex)) {
                it.remove();
                return;
            }
        }
    }

    /**
     * Stops the RefreshTimer that startIdleTimer creates; the 120 s idleHandler post is separate
     * and handled by resetIdleTimer.
     */
    public void cancelIdleTimer() {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
    }

    /**
     * Rebuilds the nine CommandEntry slots for the current page and selected car. Each of the
     * primary, secondary ("S") and third ("K") slots takes its command id from a non-empty
     * preference "p<page>b<n>" with that suffix, or else from the pagebuts row, where a null
     * becomes "". An id that is not found in commands leaves the entry's fields at their defaults.
     */
    public void loadButtonCommands() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.buttonCommands.clear();
        appState.loadCommands(appState.selectedCar);
        // The UI handler is passed to appState again on every reload, so replies reach this
        // activity after it is recreated.
        appState.setUiHandler(this.bluetoothHandler);
        for (int j = 1; j <= 9; j++) {
            this.buttonCommands.add(new CommandEntry());
        }
        for (int i = 1; i <= 9; i++) {
            String comName;
            String comNameS;
            String comNameK;
            Cursor cur = this.database.rawQuery("select * from pagebuts where (carid = ?)and(page = ?)and(num = ?);", new String[]{Integer.toString(appState.selectedCar), Integer.toString(this.currentPage), Integer.toString(i)});
            if (cur.moveToFirst()) {
                comName = cur.getString(cur.getColumnIndex("comid"));
                if (comName == null) {
                    comName = "";
                }
                comNameS = cur.getString(cur.getColumnIndex("comid_s"));
                if (comNameS == null) {
                    comNameS = "";
                }
                comNameK = cur.getString(cur.getColumnIndex("comid_k"));
                if (comNameK == null) {
                    comNameK = "";
                }
            } else {
                comName = "";
                comNameS = "";
                comNameK = "";
            }
            cur.close();
            String paramName = "p" + Integer.toString(this.currentPage) + "b" + Integer.toString(i);
            String comNameP = prefs.getString(paramName, "");
            String comNameSP = prefs.getString(paramName + "S", "");
            String comNameKP = prefs.getString(paramName + "K", "");
            if (comNameP.length() > 0) {
                comName = comNameP;
            }
            if (!(comName == null || comName.length() <= 0)) {
                cur = this.database.rawQuery("select * from commands where cid = ?;", new String[]{comName});
                if (cur.moveToFirst()) {
                    String comName1 = cur.getString(cur.getColumnIndex("cname"));
                    String command = this.desCipher.decrypt(NativeFunc.invokeNativeFunction(), cur.getString(cur.getColumnIndex("ccom")));
                    CommandEntry entry = (CommandEntry) this.buttonCommands.get(i - 1);
                    entry.command = command;
                    entry.name = comName1;
                    this.buttonCommands.set(i - 1, entry);
                }
                cur.close();
            }
            if (comNameSP.length() > 0) {
                comNameS = comNameSP;
            }
            if (!(comNameS == null || comNameS.length() <= 0)) {
                cur = this.database.rawQuery("select * from commands where cid = ?;", new String[]{comNameS});
                if (cur.moveToFirst()) {
                    String comName2 = cur.getString(cur.getColumnIndex("cname"));
                    String command = this.desCipher.decrypt(NativeFunc.invokeNativeFunction(), cur.getString(cur.getColumnIndex("ccom")));
                    CommandEntry entry2 = (CommandEntry) this.buttonCommands.get(i - 1);
                    entry2.secondaryCommand = command;
                    entry2.secondaryName = comName2;
                    this.buttonCommands.set(i - 1, entry2);
                }
                cur.close();
            }
            if (comNameKP.length() > 0) {
                comNameK = comNameKP;
            }
            if (comNameK != null && comNameK.length() > 0) {
                cur = this.database.rawQuery("select * from commands where cid = ?;", new String[]{comNameK});
                if (cur.moveToFirst()) {
                    String comName3 = cur.getString(cur.getColumnIndex("cname"));
                    String command = this.desCipher.decrypt(NativeFunc.invokeNativeFunction(), cur.getString(cur.getColumnIndex("ccom")));
                    CommandEntry entry3 = (CommandEntry) this.buttonCommands.get(i - 1);
                    entry3.thirdCommand = command;
                    entry3.thirdName = comName3;
                    this.buttonCommands.set(i - 1, entry3);
                }
                cur.close();
            }
        }
        // On page 0, car set 3 hides the fourth button and every other car shows it.
        if (this.currentPage == 0) {
            if (this.appState.selectedCar == 3) {
                this.wButton4.setVisibility(View.GONE);
            } else {
                this.wButton4.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Leaves remote mode and hides the locate button; does nothing if remote mode is already off.
     */
    public void cancelRemoteMode() {
        if (remoteMode) {
            modeButton.setSelected(false);
            remoteMode = false;
            locButton.setVisibility(View.GONE);
            updateButtonViews();
        }
    }

    /**
     * Clears appState's binding preferences and reloads the bonded device names before listing
     * them; a cancel goes to DevicePickerCancelListener.
     */
    public void showDevicePicker() {
        appState.clearBindingPrefs();
        appState.refreshBondedDevices();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select device to connect");
        MainListAdapter adapter = new MainListAdapter(this, getApplicationContext(), R.layout.list_row, appState.bondedDeviceNames);
        builder.setOnCancelListener(new DevicePickerCancelListener(this));
        builder.setAdapter(adapter, new DevicePickerListener(this, adapter));
        dialogOpen = true;
        resetIdleTimer();
        builder.show();
    }

    public void showCarPicker() {
        List list = appState.getCarNames();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select car");
        ListRowAdapter adapter = new ListRowAdapter(this, getApplicationContext(), R.layout.list_row, list, list);
        builder.setAdapter(adapter, new CarPickerListener(this, adapter));
        builder.show();
        dialogOpen = true;
        resetIdleTimer();
    }

    public void saveLastDevice() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("lastdev", lastDevice);
        editor.commit();
    }

    /**
     * Saved in this activity's private preferences, not the default ones. The count "arbs" limits
     * loadArbState to keys arbi_0 up to arbi_(count-1), so older keys beyond the count are
     * ignored.
     */
    void saveArbState() {
        SharedPreferences.Editor editor = getPreferences(0).edit();
        editor.putBoolean("mde", modeEnabled);
        editor.putInt("arbs", arbDevices.size());
        for (int i = 0; i < arbDevices.size(); i++) {
            editor.putString("arbi_" + i, (String) arbDevices.get(i));
        }
        editor.commit();
    }

    void loadArbState() {
        SharedPreferences prefs = getPreferences(0);
        // Replaces the list seeded in onCreate with the stored one.
        modeEnabled = prefs.getBoolean("mde", false);
        int count = prefs.getInt("arbs", 0);
        arbDevices.clear();
        for (int i = 0; i < count; i++) {
            arbDevices.add(prefs.getString("arbi_" + i, null));
        }
    }

    /**
     * Below API 23 it reads the adapter address. From 23 on it reads the "bluetooth_address"
     * secure setting instead. Returns "" when there is no adapter, no value or an exception.
     */
    public String getBluetoothAddress() {
        String macAddressStr = "";
        if (Build.VERSION.SDK_INT < 23) {
            try {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    return macAddressStr;
                }
                macAddressStr = bluetoothAdapter.getAddress();
                if (macAddressStr == null) {
                    macAddressStr = "";
                }
                return macAddressStr;
            } catch (Exception e) {
                return macAddressStr;
            }
        }
        macAddressStr = Settings.Secure.getString(getContentResolver(), "bluetooth_address");
        return macAddressStr != null ? macAddressStr : "";
    }

    /**
     * Below API 23 it asks WifiManager. From 23 on it formats the hardware address of the
     * interface named wlan0. Each byte is masked to 0..255 and padded to two uppercase hex digits,
     * so -1 becomes "FF" and 10 becomes "0A", and the pairs are joined with colons. Returns ""
     * when nothing is found or an exception occurs.
     */
    public String getWifiMacAddress() {
        String res = "";
        if (Build.VERSION.SDK_INT < 23) {
            try {
                WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
                if (wifiManager != null) {
                    res = wifiManager.getConnectionInfo().getMacAddress();
                    if (res != null) {
                        return res;
                    }
                }
                res = "";
            } catch (Exception e) {
            }
        } else {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {
                    if (intf.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = intf.getHardwareAddress();
                        if (macBytes == null) {
                            return "";
                        }
                        StringBuilder buf = new StringBuilder();
                        for (byte aMacByte : macBytes) {
                            String hex = Integer.toHexString(aMacByte & 255).toUpperCase();
                            if (hex.length() == 0) {
                                hex = "00";
                            } else if (hex.length() == 1) {
                                hex = "0" + hex;
                            }
                            buf.append(hex + ":");
                        }
                        res = buf.length() > 0 ? buf.deleteCharAt(buf.length() - 1).toString() : buf.toString();
                    }
                }
                return res;
            } catch (Exception e) {
            }
        }
        return res;
    }

    public String getDeviceAddress() {
        String res = getBluetoothAddress();
        // Prefers the Bluetooth address and falls back to the Wi-Fi MAC.
        return res.equals("") ? getWifiMacAddress() : res;
    }

    /**
     * Stores the chosen car set and blanks the primary and "S" overrides for buttons 1 to 8 of the
     * current page only, so the new set's database commands show through. The "K" overrides and
     * button 9 keep their values.
     */
    public void yesbutclick(View v) {
        resetIdleTimer();
        showToast("GM set " + Integer.toString(selectedCarIndex) + " selected", 4000);
        hideWizard(true);
        appState.selectedCar = selectedCarIndex;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("selected_car", Integer.toString(appState.selectedCar));
        for (int i = 1; i <= 8; i++) {
            editor.putString("p" + Integer.toString(currentPage) + "b" + Integer.toString(i), "");
            editor.putString("p" + Integer.toString(currentPage) + "b" + Integer.toString(i) + "S", "");
        }
        editor.commit();
        loadButtonCommands();
    }

    public void cancelPollTimer() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer.purge();
            pollTimer = null;
        }
    }

    /**
     * Polling only runs while appState.bridgeActive is set, first after 2 s and then every 2 s;
     * any earlier timer is stopped before.
     */
    public void startPollTimer() {
        cancelPollTimer();
        if (appState.bridgeActive) {
            pollTimer = new Timer();
            pollTimer.schedule(new ActivityTimerTask(this), 2000, 2000);
        }
    }

    /**
     * The four window flags are added or removed together, so the screen stays on and shows over
     * the lock screen only while keepScreenOn is set.
     */
    public void updateKeepScreenOn() {
        if (appState.keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    /**
     * Schedules a relaunch of this activity 100 ms ahead and then ends the process.
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code.
     */
    public void restartApp() {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 123456, new Intent(this, GMRCMainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        System.exit(0);
    }

    /**
     * First drops every holder for the current page, then adds one for each button 1 to 9 that is
     * selected now. On removal the index is not advanced because the list shifts down. Holders for
     * other pages are kept.
     */
    public void saveCurrentPageButtons() {
        int i;
        if (selectedButtons.size() > 0) {
            i = 0;
            while (true) {
                PageButtonHolder holder = (PageButtonHolder) selectedButtons.get(i);
                if (holder.page == currentPage) {
                    selectedButtons.remove(holder);
                } else {
                    i++;
                }
                if (i >= selectedButtons.size()) {
                    break;
                }
            }
        }
        for (i = 1; i <= 9; i++) {
            int buttonNum = 0;
            Button butt = getButtonById(i);
            if (butt != null && butt.isSelected()) {
                buttonNum = i;
            }
            if (buttonNum != 0 && findSelectedButton(currentPage, buttonNum) == null) {
                PageButtonHolder holder2 = new PageButtonHolder(this);
                holder2.page = currentPage;
                holder2.buttonNum = buttonNum;
                selectedButtons.add(holder2);
            }
        }
    }

    /**
     * Reselects the buttons saved for the page now shown; it must run after updateButtonViews,
     * which clears every selection.
     */
    public void restorePageButtonSelection() {
        if (selectedButtons.size() > 0) {
            Iterator it = selectedButtons.iterator();
            while (it.hasNext()) {
                PageButtonHolder holder = (PageButtonHolder) it.next();
                if (holder.page == currentPage) {
                    Button butt = getButtonById(holder.buttonNum);
                    if (butt != null) {
                        butt.setSelected(true);
                    }
                }
            }
        }
    }

    private void promptEnableGps() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Yes goes to LocationSettingsListener and No to DismissDialogListener; the dialog cannot
        // be cancelled otherwise.
        builder.setMessage("Your GPS is disabled, do you want to enable it?").setCancelable(false).setPositiveButton("Yes", new LocationSettingsListener(this)).setNegativeButton("No", new DismissDialogListener(this));
        builder.create().show();
    }

    /**
     * Order matters: the selection is saved under the old page number before it changes, and then
     * the layout, commands and selection are loaded for the new page. Page 2 is the last.
     */
    public void nextbutclick(View v) {
        resetIdleTimer();
        if (currentPage != 2) {
            saveCurrentPageButtons();
            currentPage++;
            updateButtonViews();
            loadButtonCommands();
            restorePageButtonSelection();
        }
    }

    /**
     * Ignored while the wizard countdown is still running. Otherwise it offers the next car set,
     * wrapping from 3 back to 1, and restarts the wizard.
     */
    public void nobutclick(View v) {
        resetIdleTimer();
        if (unlockTimer != null) {
            if (unlockTimer.isRunning()) {
                return;
            }
            hideWizard(false);
        }
        if (selectedCarIndex == 3) {
            selectedCarIndex = 1;
        } else {
            selectedCarIndex++;
        }
        startWizard();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] strArr, int[] resultCodes) {
    }

    /**
     * Shows the wizard panel and starts a 9 s countdown with 1 s ticks; nobutclick refuses input
     * while it runs.
     */
    public void startWizard() {
        hideWizard(false);
        wizardPanel.setVisibility(View.VISIBLE);
        unlockTimer = new UnlockCountdownTimer(this, 9000, 1000);
        unlockTimer.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads, writes and network use on the main thread are only logged, not blocked.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build();
        StrictMode.setThreadPolicy(policy);

        lastDevice = "";
        // appState has to be loaded before anything below reads its preferences.
        appState = (GMRCShared) getApplication();
        appState.loadPreferences();
        // Default set of buttons that must be bought; loadArbState is not called here.
        arbDevices.add("3");
        arbDevices.add("4");
        arbDevices.add("6");
        arbDevices.add("7");
        arbDevices.add("8");
        updateKeepScreenOn();
        List permissions = new ArrayList();
        if (ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            permissions.add("android.permission.READ_EXTERNAL_STORAGE");
        }
        if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            permissions.add("android.permission.ACCESS_COARSE_LOCATION");
        }
        if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            permissions.add("android.permission.ACCESS_FINE_LOCATION");
        }
        if (ActivityCompat.checkSelfPermission(this, "android.permission.SEND_SMS") != PackageManager.PERMISSION_GRANTED) {
            permissions.add("android.permission.SEND_SMS");
        }
        if (ActivityCompat.checkSelfPermission(this, "android.permission.RECEIVE_SMS") != PackageManager.PERMISSION_GRANTED) {
            permissions.add("android.permission.RECEIVE_SMS");
        }
        if (ActivityCompat.checkSelfPermission(this, "android.permission.READ_SMS") != PackageManager.PERMISSION_GRANTED) {
            permissions.add("android.permission.READ_SMS");
        }
        if (!permissions.isEmpty()) {
            // Only the permissions not yet granted are requested, under request code 9901;
            // onRequestPermissionsResult ignores the answer.
            ActivityCompat.requestPermissions(this, (String[]) permissions.toArray(new String[permissions.size()]), 9901);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
        lastDevice = prefs.getString("lastdev", "");
        dbHelper = new DatabaseHelper(getApplicationContext());
        database = dbHelper.getWritableDatabase();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int deviceWidth = size.x;
        int deviceHeight = size.y;
        // Plan mode forces landscape and uses the small layout when the width is 640 px or less.
        // Otherwise portrait is used, with the small layout when the height is 480 px or less.
        if (appState.planEnabled) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (deviceWidth <= 640) {
                setContentView(R.layout.activity_main_small1);
            } else {
                setContentView(R.layout.activity_main1);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (deviceHeight <= 480) {
                setContentView(R.layout.activity_main_small);
            } else {
                setContentView(R.layout.activity_main);
            }
        }
        centerPanel = (LinearLayout) findViewById(R.id.hcenterpan1);
        rootLayout = (RelativeLayout) findViewById(R.id.hcenterpan0);
        rootLayout.setOnLongClickListener(new ActionMenuLongClickListener(this));
        modeButton = (Button) findViewById(R.id.mode_but);
        locButton = (Button) findViewById(R.id.loc_but);
        locButton.setVisibility(View.GONE);
        rcButtonRemote = (Button) findViewById(R.id.rcbut);
        wButton1 = (Button) findViewById(R.id.wbut1);
        wButton2 = (Button) findViewById(R.id.wbut2);
        wButton3 = (Button) findViewById(R.id.wbut3);
        wButton4 = (Button) findViewById(R.id.wbut4);
        wButton5 = (Button) findViewById(R.id.wbut5);
        wButton6 = (Button) findViewById(R.id.wbut6);
        wButton7 = (Button) findViewById(R.id.wbut7);
        wButton8 = (Button) findViewById(R.id.wbut8);
        obmButton = (Button) findViewById(R.id.obmbut);
        obmButton1 = (Button) findViewById(R.id.obmbut1);
        oneButModePanel = (FrameLayout) findViewById(R.id.onebutmodepan);
        rcButton = (Button) findViewById(R.id.rcbut);
        nextButton = (Button) findViewById(R.id.next_but);
        prevButton = (Button) findViewById(R.id.prev_but);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        // Text size for the three labelled buttons falls with screen density: 16 dip at 3.0 and
        // above, 14 from 1.5, and 12 below that.
        if (density >= 4.0f) {
            buttonTextSize = 16;
        } else if (density >= 3.0f) {
            buttonTextSize = 16;
        } else if (density >= 2.0f) {
            buttonTextSize = 14;
        } else if (density >= 1.5f) {
            buttonTextSize = 14;
        } else if (density >= 1.0f) {
            buttonTextSize = 12;
        } else {
            buttonTextSize = 12;
        }
        wButton7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
        wButton5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
        wButton6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
        lockPanel = (FrameLayout) findViewById(R.id.lockpan);
        lockPanel.setOnTouchListener(new LockTouchListener(this, this));
        armLabel = (TextView) findViewById(R.id.armlab);
        wizardPanel = (FrameLayout) findViewById(R.id.wizardpan);
        wizardLabel = (TextView) findViewById(R.id.wizLab);
        String licKey = prefs.getString("gmrckey", "");
        if (getDeviceAddress().length() == 0) {
            showToast("Can't get MAC address! Please enable Wifi!", 4000);
        }
        Log.e("GMRCMAC", "wifi=" + getWifiMacAddress());
        String bluetoothMac = getBluetoothAddress();
        Log.e("GMRCMAC", "bt=" + bluetoothMac);
        // keyMatched is set when the stored "gmrckey" equals the encryption of the Bluetooth MAC.
        // Failing that, the Wi-Fi MAC is tried; an empty address or key never matches.
        if (bluetoothMac.length() > 0 && licKey.length() > 0 && desCipher.encrypt(NativeFunc.invokeNativeFunctionC(), bluetoothMac).equals(licKey)) {
            keyMatched = true;
        }
        if (!keyMatched) {
            String wifiMac = getWifiMacAddress();
            if (wifiMac.length() > 0 && licKey.length() > 0 && desCipher.encrypt(NativeFunc.invokeNativeFunctionC(), wifiMac).equals(licKey)) {
                keyMatched = true;
            }
        }
        longPressRunnable = new ButtonLongPressRunnable(this);
        touchListener = new MainButtonTouchListener(this);
        wButton1.setOnTouchListener(touchListener);
        wButton2.setOnTouchListener(touchListener);
        wButton3.setOnTouchListener(touchListener);
        wButton4.setOnTouchListener(touchListener);
        wButton5.setOnTouchListener(touchListener);
        wButton6.setOnTouchListener(touchListener);
        wButton7.setOnTouchListener(touchListener);
        wButton8.setOnTouchListener(touchListener);
        obmButton.setOnTouchListener(touchListener);
        obmButton1.setOnTouchListener(touchListener);
        imageView = (ImageView) findViewById(R.id.imageView1);
        imageView.setOnLongClickListener(new MainLongClickListener(this));
        imageView.setOnTouchListener(new LogToggleTouchListener(this));
        // Link replies from appState are delivered through bluetoothHandler.
        appState.uiHandler = bluetoothHandler;
        rcButton.setVisibility(View.VISIBLE);
        resetIdleTimer();
        smsSentReceiver = new SmsSentReceiver(this);
        registerReceiver(smsSentReceiver, new IntentFilter(smsSentAction));
        smsDeliveredReceiver = new SmsDeliveredReceiver(this);
        registerReceiver(smsDeliveredReceiver, new IntentFilter(smsDeliveredAction));
        IntentFilter filter = new IntentFilter("android.bluetooth.device.action.FOUND");
        filter.addAction("android.bluetooth.device.action.UUID");
        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        // All receivers registered here are unregistered in onDestroy; the SMS ones listen for the
        // actions used by sendSms.
        registerReceiver(bluetoothDiscoveryReceiver, filter);
        registerReceiver(settingsReceiver, new IntentFilter("com.lansatec.gmrc.broadcastmess.activitystate"));
        registerReceiver(gmsgReceiver, new IntentFilter("com.lansatec.gmrc.broadcastmess.acgetmsg1"));
        Log.e("CRT", "done");
        // GPS is used only when sendGps is set and the device has the feature. Any failure leaves
        // locationManager null, which the rest of the class treats as having no GPS.
        if (appState.sendGps) {
            boolean hasGps = false;
            try {
                hasGps = getPackageManager().hasSystemFeature("android.hardware.location.gps");
            } catch (Exception e) {
            }
            if (hasGps) {
                try {
                    locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                    if (!locationManager.isProviderEnabled("gps")) {
                        promptEnableGps();
                    }
                } catch (Exception e2) {
                    locationManager = null;
                }
            }
        }
        updateButtonViews();
        // With startArmed set, the app arms at launch and runs the arm-command step, connecting
        // first if needed.
        if (appState.startArmed) {
            appState.writeLog("arm start armed");
            armSystem(true, true);
        }
        // Purchases answer through onActivityResult, which hands non-Bluetooth request codes to
        // this helper.
        this.billingHelper = new IabHelper(this, NativeFunc.invokeNativeFunctionK());
        this.billingHelper.enableDebugLogging(true, "IAB");
        this.billingHelper.startSetup(new BillingSetupListener(this));
        startService(new Intent(this, GMRCService.class));
        scheduleWarning();
        pingHandler.postDelayed(pingRunnable, 1000);
    }

    /**
     * Returning false means no system options menu is built; the menu key opens the action menu
     * instead.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        showActionMenu();
        return false;
    }

    /**
     * Mirror of nextbutclick: the selection is saved before the page number goes down, and page 0
     * is the lower limit.
     */
    public void prevbutclick(View v) {
        resetIdleTimer();
        if (currentPage != 0) {
            saveCurrentPageButtons();
            currentPage--;
            updateButtonViews();
            loadButtonCommands();
            restorePageButtonSelection();
        }
    }

    public void optbutclick(View v) {
        showActionMenu();
    }

    /**
     * Undoes everything onCreate set up: billing, timers, discovery, the five receivers, the
     * pending handler posts, the database, shake detection, the ping loop and the poll timer,
     * before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        dismissMessageDialog();
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }
        cancelIdleTimer();
        cancelBtTimer();
        if (appState.bluetoothAdapter != null) {
            appState.bluetoothAdapter.cancelDiscovery();
        }
        unregisterReceiver(settingsReceiver);
        unregisterReceiver(bluetoothDiscoveryReceiver);
        unregisterReceiver(smsSentReceiver);
        unregisterReceiver(smsDeliveredReceiver);
        unregisterReceiver(gmsgReceiver);
        if (menuHandler != null) {
            menuHandler.removeCallbacksAndMessages(null);
        }
        uiHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        idleHandler.removeCallbacksAndMessages(null);
        if (database != null) {
            database.close();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
        appState.clearBindingPrefs();
        appState.cancelReconnectTimer();
        stopShakeDetection();
        pingHandler.removeCallbacks(pingRunnable);
        cancelPollTimer();
        super.onDestroy();
    }

    public void cancelCodeTimer() {
        if (resetStatusTimer != null) {
            resetStatusTimer.cancel();
            resetStatusTimer = null;
        }
    }

    /**
     * Only caches the coordinates; openLocationInMaps reads them when a location request arrives.
     */
    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Every preference change reloads appState and the last device. A "selected_car" change also
     * reloads the button commands, unless appState.carSelectionInternal marks the change as made
     * inside the app; that flag is cleared and the reload is skipped once.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        appState.loadPreferences();
        lastDevice = preferences.getString("lastdev", "");
        updateKeepScreenOn();
        if (key.equals("selected_car")) {
            if (appState.carSelectionInternal) {
                appState.carSelectionInternal = false;
            } else {
                appState.loadPreferences();
                loadButtonCommands();
            }
        }
    }

    public void stopShakeDetection() {
        if (MotionDetector.isActive()) {
            MotionDetector.stop();
        }
    }

    /**
     * Hides the reconnect button. With no stored device it opens the action menu after 200 ms;
     * otherwise it reconnects silently.
     */
    public void rcbutclick(View v) {
        rcButton.setVisibility(View.GONE);
        if (lastDevice.equals("")) {
            new Handler().postDelayed(new ShowActionMenuRunnable(this), 200);
        } else {
            reconnectToLast(true);
        }
    }

    /**
     * Stops GPS updates. The proximity refresh timer keeps running through the pause only when
     * proximityAutoOff is set.
     */
    @Override
    protected void onPause() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        if (!appState.proximityAutoOff) {
            cancelIdleTimer();
        }
        super.onPause();
        instance = null;
        Log.e("GMRC", "pause");
    }

    /**
     * The stored threshold is scaled down by 1000, so 2500 becomes 2.5. Detection only starts when
     * the sensor exists; with shake disabled it is stopped.
     */
    public void updateShakeDetection() {
        if (!appState.shakeEnabled) {
            stopShakeDetection();
        } else if (MotionDetector.isSensorAvailable(this)) {
            MotionDetector.setThreshold(appState.shakeThreshold / 1000.0f);
            MotionDetector.start(this);
        }
    }

    /**
     * Coming back from another activity resets the Bluetooth scan state, so the next sighting is
     * treated as the first again. GPS updates are requested at 400 ms and 1 m, and the last known
     * fix is applied right away. Commands, the idle timer, the layout and the purchase inventory
     * are then refreshed.
     */
    @Override
    protected void onResume() {
        dialogOpen = false;
        instance = this;
        if (inSettings) {
            btNotFoundCount = 0;
            btDeviceSeen = false;
            btActionDone = false;
            btFoundMac = false;
            firstBtScan = true;
        }
        inSettings = false;
        if (locationManager != null) {
            try {
                locationManager.requestLocationUpdates("gps", 400, 1, this);
                Location lastLocation = locationManager.getLastKnownLocation("gps");
                if (lastLocation != null) {
                    onLocationChanged(lastLocation);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e("GMRC", "resume");
        appState.loadPreferences();
        loadButtonCommands();
        startIdleTimer();
        updateButtonViews();
        queryInventory();
        super.onResume();
    }

    /**
     * The wizard closes first. While armed the app cannot be closed. Otherwise a second press
     * within 4 s of the first is needed to finish.
     */
    @Override
    public void onBackPressed() {
        if (wizardPanel.getVisibility() == View.VISIBLE) {
            hideWizard(true);
        }
        if (armed) {
            Toast.makeText(this, "Disarm program first!", Toast.LENGTH_LONG).show();
            return;
        }
        if (lastBackPressTime < System.currentTimeMillis() - 4000) {
            Toast.makeText(this, "Press back again to close app", Toast.LENGTH_LONG).show();
            lastBackPressTime = System.currentTimeMillis();
            return;
        }
        finish();
    }

    public void startDelayTimer() {
        // Countdown of connectDelay seconds with 1 s ticks; earlier retry timers are not cancelled
        // here.
        retryTimer = new RetryTimer(this, appState.connectDelay * 1000, 1000);
        retryTimer.start();
    }

    /**
     * alarmInfoType 2 sends the alarm SMS and 1 places a call; 0 or an empty alarm phone does
     * nothing.
     */
    public void callOwner() {
        if (appState.alarmInfoType >= 1 && appState.alarmPhone.length() != 0) {
            if (appState.alarmInfoType == 2) {
                sendSms(appState.alarmPhone, appState.alarmSmsMessage, false);
                return;
            }
            Intent callIntent = new Intent("android.intent.action.CALL");
            callIntent.setData(Uri.parse("tel:" + appState.alarmPhone));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(callIntent);
        }
    }

    /**
     * Always stops the wizard countdown; the panel is only hidden when animate is true.
     */
    public void hideWizard(boolean animate) {
        if (unlockTimer != null) {
            unlockTimer.cancel();
            unlockTimer = null;
        }
        if (animate) {
            wizardPanel.setVisibility(View.GONE);
        }
    }

    public void postAfterConnect() {
        // Posts AfterConnectRunnable after appState.statDelay milliseconds.
        new Handler().postDelayed(new AfterConnectRunnable(this), this.appState.statDelay);
    }

    /**
     * Needs telephony and a remote phone number. A second tap on the selected button leaves remote
     * mode. Entering it hides the reconnect button and shows the locate button.
     */
    public void rembutclick(View v) {
        if (hasTelephony()) {
            resetIdleTimer();
            Button button = (Button) v;
            if (button.isSelected()) {
                cancelRemoteMode();
            } else if (appState.remotePhone.length() == 0) {
                showToast("Please set remote phone in settings!", 4000);
            } else {
                button.setSelected(true);
                remoteMode = true;
                rcButton.setVisibility(View.GONE);
                locButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps a menu index from showBuyDialog (a one-based button number or 111) to a product id;
     * other values do nothing. Request code 573321 comes back through onActivityResult to
     * billingHelper. If another billing operation is still running, an IllegalStateException shows
     * a retry toast and flagEndAsync clears the busy state.
     */
    public void connectToDeviceType(int componentId) {
        ignoreFlag(true);
        String itemToBuy = "";
        switch (componentId) {
            case 3:
                itemToBuy = "gmb3";
                break;
            case 4:
                itemToBuy = "gmb4";
                break;
            case 6:
                itemToBuy = "gmb6";
                break;
            case 7:
                itemToBuy = "gmb7";
                break;
            case 8:
                itemToBuy = "gmb8";
                break;
            case 111:
                itemToBuy = "cmde";
                break;
        }
        if (itemToBuy.length() > 0 && billingHelper != null) {
            try {
                billingHelper.launchPurchaseFlow(this, itemToBuy, 573321, purchaseListener, "");
            } catch (IllegalStateException e) {
                Toast.makeText(this, "Please retry in a few seconds.", 0).show();
                billingHelper.flagEndAsync();
            }
        }
    }

    public void optimizeStart() {
    }

    /**
     * Restarts the timer that limits discovery to stopDelay seconds, ticking every 100 ms.
     */
    public void startBtTimer() {
        cancelBtTimer();
        cancelDiscoveryTimer = new CancelDiscoveryTimer(this, appState.stopDelay * 1000, 100);
        cancelDiscoveryTimer.start();
    }

    public void cancelBtTimer() {
        if (cancelDiscoveryTimer != null) {
            cancelDiscoveryTimer.cancel();
            cancelDiscoveryTimer = null;
        }
    }

    /**
     * The refresh timer only runs when reconnectTime is positive and proximity is enabled. For
     * example, 30 gives a 30 s countdown with 100 ms ticks.
     */
    public void startIdleTimer() {
        cancelIdleTimer();
        int timeout = appState.reconnectTime;
        if (timeout > 0 && appState.proximityEnabled) {
            refreshTimer = new RefreshTimer(this, timeout * 1000, 100);
            refreshTimer.start();
        }
    }

    /**
     * Pushes idleRunnable 120 s into the future; nearly every user action calls this.
     */
    public void resetIdleTimer() {
        idleHandler.removeCallbacksAndMessages(null);
        idleHandler.postDelayed(idleRunnable, 120000);
    }

    /**
     * The warning is posted 5 s after start unless fpMode is set.
     */
    public void scheduleWarning() {
        if (!appState.fpMode) {
            uiHandler.postDelayed(new WarningRunnable(this), 5000);
        }
    }

    public void cancelDeviceCheckTimer() {
        if (deviceCheckTimer != null) {
            deviceCheckTimer.cancel();
            deviceCheckTimer = null;
        }
    }

    /**
     * Runs a 3 s check unless fpMode is set; checkNativeCode stops it when a matching reply
     * arrives.
     */
    public void startDeviceCheckTimer() {
        cancelDeviceCheckTimer();
        if (!appState.fpMode) {
            deviceCheckTimer = new DeviceCheckTimer(this, 3000L, 3000L);
            deviceCheckTimer.start();
        }
    }

    public void wbutclick(View v) {
    }

    /**
     * The wake lock turns the screen on and releases itself after 10 s.
     */
    public void acquireWakeLock() {
        ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG").acquire(10000);
    }

    /**
     * Numbers 1 to 8 map to the grid buttons and 9 to the one-button-mode button; any other number
     * gives null, which callers check.
     */
    public Button getButtonById(int num) {
        Button button = null;
        switch (num) {
            case 1:
                button = wButton1;
                break;
            case 2:
                button = wButton2;
                break;
            case 3:
                button = wButton3;
                break;
            case 4:
                button = wButton4;
                break;
            case 5:
                button = wButton5;
                break;
            case 6:
                button = wButton6;
                break;
            case 7:
                button = wButton7;
                break;
            case 8:
                button = wButton8;
                break;
            case 9:
                button = obmButton;
                break;
        }
        return button;
    }

    /**
     * Only works while the device check is pending. A reply that contains the expected code
     * (without regard to case), or fpMode, stops the check and resets appState's SMS codes.
     */
    public void checkNativeCode(String respStr) {
        if (deviceCheckTimer != null) {
            String nativeCode = NativeFunc.invokeNativeFunctionAD();
            if (respStr.toLowerCase().contains(nativeCode) || appState.fpMode) {
                cancelDeviceCheckTimer();
                appState.resetSmsCodes();
            }
        }
    }

    public void reconnectAfterArm() {
        reconnectOnArm = false;
        handleCommandText(appState.armCommand);
    }

    /**
     * Clears every button's background and selection, then builds one of three layouts. Locked
     * mode shows a digit keypad whose labels match smsCodeForButton. One-button mode hides the
     * grid. Normal mode shows the page-specific icons for page 0, 1 or 2.
     */
    public void updateButtonViews() {
        resetIdleTimer();
        lockPanel.setVisibility(View.GONE);
        wButton1.setBackgroundResource(R.drawable.cbutton);
        wButton2.setBackgroundResource(R.drawable.cbutton);
        wButton3.setBackgroundResource(R.drawable.cbutton);
        wButton4.setBackgroundResource(R.drawable.cbutton);
        wButton5.setBackgroundResource(R.drawable.cbutton);
        wButton6.setBackgroundResource(R.drawable.cbutton);
        wButton7.setBackgroundResource(R.drawable.cbutton);
        wButton8.setBackgroundResource(R.drawable.cbutton);
        wButton1.setSelected(false);
        wButton2.setSelected(false);
        wButton3.setSelected(false);
        wButton4.setSelected(false);
        wButton5.setSelected(false);
        wButton6.setSelected(false);
        wButton7.setSelected(false);
        wButton8.setSelected(false);
        obmButton.setSelected(false);
        centerPanel.setVisibility(View.VISIBLE);
        if (lockedMode) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            rcButton.setVisibility(View.GONE);
            armLabel.setVisibility(View.VISIBLE);
            lockPanel.setVisibility(View.GONE);
            modeButton.setVisibility(View.GONE);
            oneButModePanel.setVisibility(View.GONE);
            // While locked, the idle timeout is removed so the keypad stays up.
            idleHandler.removeCallbacksAndMessages(null);
            wButton8.setBackgroundResource(R.drawable.cbutton);
            wButton4.setVisibility(View.VISIBLE);
            wButton1.setText("1");
            wButton2.setText("2");
            wButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            wButton3.setText("4");
            wButton3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            wButton4.setText("5");
            wButton4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            wButton5.setText("7");
            wButton5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            wButton6.setText("8");
            wButton6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            wButton7.setText("6");
            wButton7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            wButton8.setText("3");
            wButton8.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        } else if (appState.oneButtonMode) {
            centerPanel.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            Display display = getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            SquareLayout squareLayout = (SquareLayout) findViewById(R.id.sqobm);
            // The square gets a padding of a quarter of the width, or of the height in landscape
            // or plan mode; a 1080x1920 portrait screen gets 270 px on each side.
            int padding = width / 4;
            if (width > height || appState.planEnabled) {
                padding = height / 4;
            }
            squareLayout.setPadding(padding, padding, padding, padding);
            wButton5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
            rcButton.setVisibility(View.GONE);
            oneButModePanel.setVisibility(View.VISIBLE);
            modeButton.setVisibility(View.GONE);
            resetIdleTimer();
        } else {
            // The reconnect button appears only outside remote mode and while the link is not
            // connected.
            if (!remoteMode && appState.state != GMRCShared.STATE_CONNECTED) {
                rcButton.setVisibility(View.VISIBLE);
            }
            armLabel.setVisibility(View.GONE);
            modeButton.setVisibility(View.VISIBLE);
            oneButModePanel.setVisibility(View.GONE);
            // The page arrows are shown only in fpMode, so without it the grid stays on its
            // current page.
            if (!appState.fpMode) {
                nextButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);
            }
            wButton1.setText("");
            wButton2.setText("");
            wButton3.setText("");
            wButton4.setText("");
            wButton5.setText("");
            wButton6.setText("");
            wButton7.setText("");
            wButton8.setText("");
            if (currentPage == 0) {
                wButton1.setBackgroundResource(R.drawable.lockbut);
                wButton2.setBackgroundResource(R.drawable.unlockbut);
                wButton3.setBackgroundResource(R.drawable.hornbut);
                wButton4.setBackgroundResource(R.drawable.trunkbut);
                wButton8.setBackgroundResource(R.drawable.ddoorbut);
                wButton5.setText(getString(R.string.armbuttext));
                wButton5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
                wButton6.setText(getString(R.string.findbuttext));
                wButton6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
                wButton7.setText(getString(R.string.ssbuttext));
                wButton7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
                wButton4.setVisibility(View.VISIBLE);
            } else if (currentPage == 1) {
                wButton1.setVisibility(View.VISIBLE);
                wButton1.setBackgroundResource(R.drawable.down4but);
                wButton2.setVisibility(View.VISIBLE);
                wButton2.setBackgroundResource(R.drawable.up4but);
                wButton3.setVisibility(View.VISIBLE);
                wButton3.setBackgroundResource(R.drawable.downp1but);
                wButton4.setVisibility(View.VISIBLE);
                wButton4.setBackgroundResource(R.drawable.downp2but);
                wButton5.setVisibility(View.VISIBLE);
                wButton5.setBackgroundResource(R.drawable.downz1but);
                wButton6.setVisibility(View.VISIBLE);
                wButton6.setBackgroundResource(R.drawable.downz2but);
                wButton7.setVisibility(View.VISIBLE);
                wButton7.setBackgroundResource(R.drawable.ropenbut);
                wButton8.setVisibility(View.VISIBLE);
                wButton8.setBackgroundResource(R.drawable.rclosebut);
            } else if (currentPage == 2) {
                // Page 2 shows only the eighth button, as the eco mode key.
                wButton1.setVisibility(View.GONE);
                wButton2.setVisibility(View.GONE);
                wButton3.setVisibility(View.GONE);
                wButton4.setVisibility(View.GONE);
                wButton5.setVisibility(View.GONE);
                wButton6.setVisibility(View.GONE);
                wButton7.setVisibility(View.GONE);
                wButton8.setVisibility(View.VISIBLE);
                wButton8.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
                wButton8.setText("ECO\nMODE");
            }
            resetIdleTimer();
        }
    }

}
