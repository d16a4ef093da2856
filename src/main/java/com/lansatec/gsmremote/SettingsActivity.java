/*
 * Runs the preferences screen. It loads the settings layout, fills five command lists with names
 * from shared.getCommandCarNames() plus a leading "None", and checks numeric values as they are
 * edited, writing back a default or minimum when one is out of range. It also runs Bluetooth
 * discovery for picking a proximity device, a multi-choice dialog whose picks are stored as a
 * package-name set under "msgapps", and a test Unlock command. The current instance and the shake
 * threshold preference are published in static fields from onCreate until onDestroy. Two handlers
 * post delayed runnables that onDestroy removes.
 */
package com.lansatec.gsmremote;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingsActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Set to this activity in onCreate and cleared in onDestroy only if it still points here, so
	 * an older instance's teardown cannot wipe a newer one.
	 */
	public static SettingsActivity instance = null;
	/**
	 * The shake_th preference of the current instance; it is published and cleared together with
	 * instance.
	 */
	public static Preference shakeThresholdPref = null;
	
	SharedPreferences prefs;	

	protected GMRCShared shared;
	
	BluetoothAdapter bluetoothAdapter;

	AlertDialog dialog = null;

	/**
	 * Indexes into appLabels/appPackages of the checked apps. It is cleared and reseeded from the
	 * saved packages each time the messenger-app dialog opens.
	 */
	ArrayList selectedAppIndexes = new ArrayList();
	/**
	 * appLabels and appPackages are parallel lists: entry i of each holds the label and the
	 * package of the same installed app, in sorted order.
	 */
	List appLabels = new ArrayList();
	List appPackages = new ArrayList();
	/**
	 * Devices listed by showDeviceDialog; cleared each time a scan is started.
	 */
	List devices = new ArrayList();

	/**
	 * Car names read in onCreate; being static, the list outlives this instance.
	 */
	static List cachedItems = null;
	ProgressDialog progressDialog = null;
	
	/**
	 * enableRequested is set once and never cleared here, so the Bluetooth enable prompt appears
	 * at most once per instance. discovering marks that a scan was asked for.
	 */
	boolean enableRequested = false;
	boolean discovering = false;
	
	final Handler pingHandler = new Handler();

	Handler forceSummaryHandler = new Handler();	

	Runnable forceSummaryRunnable = new UiUpdateRunnable(this);

	/**
	 * Greys out the two messenger-app preferences unless use_msg_apps is on. It is called at
	 * startup and whenever that key changes.
	 */
	public void updateMsgAppPrefs() {

		boolean enabled = prefs.getBoolean("use_msg_apps", false);

		getPreferenceScreen().findPreference("set_msg_apps")
				.setEnabled(enabled);
		getPreferenceScreen().findPreference("from_msg_apps")
				.setEnabled(enabled);
	}		
	
	/**
	 * Starts a Bluetooth scan if the adapter is on. Otherwise it asks the user once to enable
	 * Bluetooth with request code 1, and onActivityResult calls back here. If the user declines,
	 * the second call finds the adapter off and enableRequested set, and does nothing. With no
	 * adapter it only sets discovering.
	 */
	public void startDiscovery()
	{
		discovering=true;
		
		if(bluetoothAdapter!=null)
		{
		  if(bluetoothAdapter.isEnabled())
		  {			
			  showSearchingDialog();
		      devices.clear();
			  bluetoothAdapter.startDiscovery();
		  }
		  else
		  {
			if(!enableRequested)
			{  
		     enableRequested=true;
		     Intent requestBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			 startActivityForResult(requestBluetooth, 1);
			}  
		  }
		}	
	}	
	
	/**
	 * setCancelable(false) blocks dismissal by back or outside taps, which leaves the Cancel
	 * button, handled by CancelDiscoveryClickListener.
	 */
	public void showSearchingDialog()
	{
		 progressDialog = new ProgressDialog(this);
         progressDialog.setMessage("Searching...");            
         progressDialog.setCancelable(false);
         
         progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new CancelDiscoveryClickListener(this));
         
         progressDialog.show();       
	}
	
	Runnable pingRunnable =new SettingsPingRunnable(this);
	
	/**
	 * Lists the collected devices; the same adapter is handed to ProximityDeviceSelectListener
	 * along with the pick.
	 */
	public void showDeviceDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Select device");		                    	    
        DeviceListAdapter listadapter=new DeviceListAdapter(this,this.getApplicationContext(),R.layout.list_row,devices);
        builder.setAdapter(listadapter,new ProximityDeviceSelectListener(this,listadapter));
        builder.show();		
	}	

	/**
	 * Registered in onCreate for device-found, UUID, and discovery started/finished broadcasts,
	 * and unregistered in onDestroy.
	 */
	private final BroadcastReceiver bluetoothReceiver = new SettingsDiscoveryReceiver(this);
	
	/**
	 * Sends the command named "Unlock" for the car id stored in selected_car, or "1" when unset.
	 * It then toasts that the command was sent without waiting for any result.
	 */
	public void sendUnlockTest()
	{
		int cid = shared.parseIntSafe(prefs.getString("selected_car", "1"));

		Log.e("SET", Integer.toString(cid));

		String name="Unlock";
		
		shared.sendCommandByName(cid, name);
		
		Toast.makeText(this, "Command "+name+" sent!",
		        4000).show();
	}
	
	/**
	 * Builds the messenger-app picker from every installed application. Each app is first joined
	 * as "label#package", so one sort orders the labels while keeping each package paired with its
	 * label. Saved packages found among the installed ones are pre-checked and their indexes added
	 * to selectedAppIndexes; saved packages no longer installed are ignored. Example: saved
	 * {"a.b"} and sorted packages [x.y, a.b] give checkedFlags [false, true] and
	 * selectedAppIndexes [1].
	 */
	public void showMessengerAppsDialog() {

		List checkedpkgs;

		// A missing set, or a read that throws (for instance, msgapps stored as another type),
		// yields an empty selection.
		try {
			Set<String> savedPkgs = prefs.getStringSet("msgapps",
					null);
			if (savedPkgs == null) {
				savedPkgs = new HashSet<String>();
			}
			checkedpkgs = new ArrayList(savedPkgs);
		} catch (Exception err) {
			checkedpkgs = new ArrayList();
		}

		List<ApplicationInfo> packs = getPackageManager()
				.getInstalledApplications(PackageManager.GET_META_DATA);

		appLabels.clear();
		appPackages.clear();
		selectedAppIndexes.clear();

		for (ApplicationInfo app : packs) {
			String appname = app.loadLabel(getPackageManager()).toString();
			String pkgname = app.packageName;

			// Package names are lower-cased here, so saved entries only match in the lookup below
			// if they are lower-case too.
			appLabels.add(appname + "#" + pkgname.toLowerCase());
		}
		
		// Sorting the joined strings orders by label first, with the package breaking ties, using
		// case-sensitive String order.
		Collections.sort(appLabels);
		
		// Splits each joined entry back at the last "#" (a label may hold one, a package name
		// never does): the label goes to appLabels[i] and the package to appPackages[i].
		for (int i = 0; i <= appLabels.size() - 1; i++) {
			String pkgname = (String) appLabels.get(i);
			pkgname = pkgname.substring(pkgname.lastIndexOf("#") + 1,
					pkgname.length());
			String appname = (String) appLabels.get(i);
			appname = appname.substring(0, appname.lastIndexOf("#"));
			appLabels.set(i, appname);
			
			appPackages.add(pkgname);
		}

		boolean[] checkedFlags = new boolean[appLabels.size()];

		for (int i = 0; i <= appLabels.size() - 1; i++) {
			checkedFlags[i] = false;
		}

		// Each saved package is looked up among the installed ones; a miss returns -1 and is
		// skipped.
		for (int i = 0; i <= checkedpkgs.size() - 1; i++) {
			int fnd = appPackages.indexOf(checkedpkgs.get(i));

			if (fnd >= 0) {

				selectedAppIndexes.add(fnd);

				checkedFlags[fnd] = true;
			}
		}

		CharSequence[] appLabelsArray = (CharSequence[]) appLabels
				.toArray(new CharSequence[appLabels.size()]);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Check messenger apps")
				.setMultiChoiceItems(appLabelsArray, checkedFlags,
						new AppSelectionListener(this))
				.setPositiveButton("OK", new SaveAppsClickListener(this))
				.setNegativeButton("Cancel", new CancelAppsClickListener(this))
				.create().show();	
		
	}	

	/**
	 * Keeps at most one explanatory alert at a time. If the dialog is still showing, this returns;
	 * if it has closed, it is dropped and rebuilt. OK goes to AccessibilitySettingsClickListener
	 * and Cancel goes to DismissClickListener.
	 */
	public void showMessengerAppsInfo() {

		if (dialog != null) {
			if (dialog.isShowing()) {
				return;
			} else {
				dialog = null;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.alert);

		builder.setPositiveButton("OK", new AccessibilitySettingsClickListener(this));
		builder.setNegativeButton("Cancel", new DismissClickListener(this));

		dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setTitle(R.string.msgapp_title);
		dialog.setMessage(getString(R.string.msgapp_msg));

		dialog.show();

	}
	
	/**
	 * Request code 1 is the Bluetooth enable prompt from startDiscovery; the scan is retried
	 * whatever resultCode the user produced.
	 */
	@Override
	protected void onActivityResult(int requestCode,
	    int resultCode, Intent data) 
	{
	  super.onActivityResult(requestCode, resultCode, data);

	  if(requestCode==1)
	  {
	      startDiscovery();
	  }
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to every view created
		// afterwards.
		super.setTheme(R.style.PrefTheme);
		super.onCreate(savedInstanceState);
		
		// Register for Bluetooth discovery broadcasts
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_UUID);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(bluetoothReceiver, filter);

		// shared is the Application object cast to GMRCShared; every step below that reads car
		// names or parses values depends on it.
		this.shared = (GMRCShared) getApplication();
		cachedItems = this.shared.getCarNames();

		SettingsActivity.instance = this;
		this.addPreferencesFromResource(R.layout.settings);
		this.prefs = super.getPreferenceScreen().getSharedPreferences();		
		this.prefs.registerOnSharedPreferenceChangeListener(this);
		
		SettingsActivity.shakeThresholdPref=super.findPreference("shake_th");	
		
		// eversion shows the installed versionName; if the package lookup fails, the summary says
		// so instead.
		Preference pref = super.findPreference("eversion");
		if (pref != null) {
			try {				
				pref.setSummary(this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				pref.setSummary("Can't read version");
			}
		}
		
		// "None" is prepended, so names [A, B] offer None, A, B in each list, with the same text
		// used as both entry and stored value.
		List carnames = this.shared.getCommandCarNames();
		carnames.add(0, "None");
		
		CharSequence[] carnamesArray = (CharSequence[]) 
				carnames.toArray(new CharSequence[carnames.size()]);		

		ListPreference pref2 = (ListPreference) super.findPreference("alarm_com");
		pref2.setEntries(carnamesArray);
		pref2.setEntryValues(carnamesArray);

		pref2 = (ListPreference) super.findPreference("disarm_com");
		pref2.setEntries(carnamesArray);
		pref2.setEntryValues(carnamesArray);

		pref2 = (ListPreference) super.findPreference("arm_com");
		pref2.setEntries(carnamesArray);
		pref2.setEntryValues(carnamesArray);
		
		pref2 = (ListPreference) super.findPreference("proximity_min_com");
		pref2.setEntries(carnamesArray);
		pref2.setEntryValues(carnamesArray);

		pref2 = (ListPreference) super.findPreference("proximity_max_com");
		pref2.setEntries(carnamesArray);
		pref2.setEntryValues(carnamesArray);

		// refresh the shake force summary every 700 ms
		forceSummaryHandler.postDelayed(forceSummaryRunnable, 700);						

		// getDefaultAdapter returns null on devices without Bluetooth, which startDiscovery and
		// onDestroy check for.
		this.bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
				
		// The ping runnable first runs one second after creation.
		pingHandler.postDelayed(pingRunnable, 1000);
		
		this.updateMsgAppPrefs();
	}	
	
	/**
	 * Stops the scan and removes pending handler work, so neither runnable runs on a destroyed
	 * activity. It then unregisters the receiver and the preference listener, and closes a
	 * searching dialog left open.
	 */
	@Override
	protected void onDestroy() {	    
		
		if(this.bluetoothAdapter!=null)
		{
           this.bluetoothAdapter.cancelDiscovery();
		}
		
        pingHandler.removeCallbacks(pingRunnable);
		
		forceSummaryHandler.removeCallbacksAndMessages(null);
        
        // Unregister broadcast listeners
        unregisterReceiver(bluetoothReceiver);            	
	    
	    this.prefs.unregisterOnSharedPreferenceChangeListener(this);
	    if (progressDialog != null) {
	    	progressDialog.dismiss();
	    }
	    if (SettingsActivity.instance == this) {
	    	SettingsActivity.instance = null;
	    	SettingsActivity.shakeThresholdPref = null;
	    }
	    super.onDestroy();
	}	

	/**
	 * Announces the activity state by broadcast: astate "1" when pausing and "0" on resume.
	 */
	@Override
	protected void onPause() {

		Intent nIntent = new Intent(
				"com.lansatec.gmrc.broadcastmess.activitystate");
		nIntent.putExtra("astate", "1");
		this.sendBroadcast(nIntent);
		super.onPause();
	}

	@Override
	protected void onResume() {
		Intent nIntent = new Intent(
				"com.lansatec.gmrc.broadcastmess.activitystate");
		nIntent.putExtra("astate", "0");
		this.sendBroadcast(nIntent);

		super.onResume();
	}
	
	/**
	 * Validates edits as they land. An out-of-range value is replaced in storage with apply, a
	 * toast names the limit, and the EditTextPreference text is reset so the screen shows the
	 * corrected value. The rewrite fires this listener again with an accepted value, so it does
	 * not loop. Keys are matched with contains, so any key containing, for example, "rearm_delay"
	 * is checked too.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

		if (key.startsWith("use_msg_apps")) {
			if(prefs.getBoolean("use_msg_apps", false))
			    this.showMessengerAppsInfo();
			this.updateMsgAppPrefs();
		}
		else if(key.contains("sstop_time"))
		{
			// sstop_time must lie in 5..60: 3 or 70 becomes 15, while 5 and 60 are kept.
			int stop_time=shared.parseIntSafe(prefs.getString("sstop_time", "15"));
			if (stop_time<5||stop_time>60)
			{
				SharedPreferences.Editor editor = prefs.edit();				
  				editor.putString("sstop_time", "15");
  				editor.apply();
  				
  				Context context = this;
    			CharSequence text = "BT search max time must be from 5 to 60 sec!";
    			int duration = 5000;
    			Toast toast = Toast.makeText(context, text, duration);
    			toast.show();
    			
    			((EditTextPreference)super.findPreference("sstop_time")).setText("15");
				
			}			  
		}
		
		if(key.contains("proximity_arm_delay"))
		{
			// Only a lower bound applies here: 0 becomes 1.
			int p_arm=shared.parseIntSafe(prefs.getString("proximity_arm_delay", "300"));
			
			if (p_arm<1)
			{

			  SharedPreferences.Editor editor = prefs.edit();					
		      editor.putString("proximity_arm_delay", "1");
		      editor.apply();
		      
		      Context context = this;
     			CharSequence text = "Proximity arm delay must be at least 1 sec!";
     			int duration = 5000;
     			Toast toast = Toast.makeText(context, text, duration);
     			toast.show();
     			
     			((EditTextPreference)super.findPreference("proximity_arm_delay")).setText("1");
			}	
		}

		if(key.contains("rearm_delay"))
		{
			// When unset, the default comes from pref_rearm_def; values below 5 become 5.
			int ra_arm=shared.parseIntSafe(prefs.getString("rearm_delay", this.getBaseContext().getString(R.string.pref_rearm_def)));
			
			if (ra_arm<5)
			{

			  SharedPreferences.Editor editor = prefs.edit();					
		      editor.putString("rearm_delay", "5");
		      editor.apply();
		      
		      Context context = this;
     			CharSequence text = "Rearm delay must be at least 5 sec!";
     			int duration = 5000;
     			Toast toast = Toast.makeText(context, text, duration);
     			toast.show();
     			
     			((EditTextPreference)super.findPreference("rearm_delay")).setText("5");
			}	
		}	
		
		if(key.contains("reconnect_time"))
		{
			// Zero or negative is replaced by 60, the same value used when the key is unset.
			int reconnectTime=shared.parseIntSafe(prefs.getString("reconnect_time", "60"));
			
			if (reconnectTime<=0)
			{

			  SharedPreferences.Editor editor = prefs.edit();					
		      editor.putString("reconnect_time", "60");
		      editor.apply();
		      
		      Context context = this;
     			CharSequence text = "Reconnect time must be at least 1 sec!";
     			int duration = 5000;
     			Toast toast = Toast.makeText(context, text, duration);
     			toast.show();
     			
     			((EditTextPreference)super.findPreference("reconnect_time")).setText("60");
			}	
		}
		
		if(key.contains("disconnect_time"))
		{
			// Zero or negative becomes 10, the unset default.
			int disconnectTime=shared.parseIntSafe(prefs.getString("disconnect_time", "10"));
			
			if (disconnectTime<=0)
			{

			  SharedPreferences.Editor editor = prefs.edit();					
		      editor.putString("disconnect_time", "10");
		      editor.apply();
		      
		      Context context = this;
     			CharSequence text = "Disconnect time must be at least 1 min!";
     			int duration = 5000;
     			Toast toast = Toast.makeText(context, text, duration);
     			toast.show();
     			
     			((EditTextPreference)super.findPreference("disconnect_time")).setText("10");
			}	
		}		

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
