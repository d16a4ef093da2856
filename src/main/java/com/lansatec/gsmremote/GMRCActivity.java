/*
 * A terminal activity for sending stored commands for a selected car and showing replies. It gets
 * the shared `GMRCShared` application object and fills a car spinner and a per-car command spinner
 * from it. It hands `messageHandler` to `shared` so messages can reach this screen. A ping
 * runnable is posted one second after creation and removed on destroy. Button handlers export and
 * import preferences through async tasks, save the received text to a timestamped file, set the
 * command delay and open the edit screen.
 */
package com.lansatec.gsmremote;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Terminal screen. Long clicks on the registered views are always consumed.
 */
public class GMRCActivity extends Activity implements View.OnLongClickListener {
	/**
	 * Set in `onCreate` from `getApplication()`. That cast requires the app's application class to
	 * be `GMRCShared`.
	 */
	protected GMRCShared shared;
	EditText sendText;
	EditText recvText;
	Button actionButton;
	EditText delayText;
	ProgressDialog progressDialog = null;
	Spinner commandSpinner = null;
	Spinner carSpinner = null;
	/**
	 * Evaluated at construction as the external-storage root plus "/elm/"; `savebutclick` writes
	 * its files here.
	 */
	String elmDirectory = Environment.getExternalStorageDirectory().getPath()
			+ "/elm/";
	boolean paused = false;
	boolean commandsOn = false;
	/**
	 * Starts at -1, and `populateCommandSpinner` passes the current value to `loadCommands`.
	 */
	int carId = -1;
	ArrayAdapter adapter = null;
	final Handler handler = new Handler();
	Runnable pingTask = new TerminalPingRunnable(this);

	/**
	 * Nulls the field after dismissing, so repeated calls do nothing.
	 */
	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void showMessage(String mess) {
		// Posting through `runOnUiThread` makes this callable from any thread.
		runOnUiThread(new TerminalToastRunnable(this, mess));
	}

	/**
	 * Installs an empty adapter first. A null or empty car list then clears the spinner instead of
	 * leaving old names.
	 */
	public void populateCarSpinner() {

		ArrayAdapter dataAdapter1 = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item);
		dataAdapter1
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		carSpinner.setAdapter(dataAdapter1);

		List list = shared.getCarNames();

		if (list != null && list.size() > 0) {
			ArrayAdapter dataAdapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item, list);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			carSpinner.setAdapter(dataAdapter);
		}
	}

	public void populateCommandSpinner() {

		// Same clearing pattern as the car spinner, filled from the commands for carId.
		ArrayAdapter dataAdapter1 = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item);
		dataAdapter1
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		commandSpinner.setAdapter(dataAdapter1);

		List commands = shared.loadCommands(carId);

		if (commands != null && commands.size() > 0) {
			ArrayAdapter dataAdapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item, commands);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			commandSpinner.setAdapter(dataAdapter);
		}
	}

	public void closeActivity() {
		this.finish();
	}

	public void expbutclick(View view) {
		// First: it makes the gmrcbkp folder the export task writes into.
		shared.backupDatabase();
		PreferencesExportTask exportTask = new PreferencesExportTask(this);
		// From Honeycomb on, plain `execute` runs tasks serially, so the thread pool is chosen
		// explicitly there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			exportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"gmrcbkp/gmrcprefs.dat");
		} else {
			exportTask.execute("gmrcbkp/gmrcprefs.dat");
		}

	}

	public void impbutclick(View view) {
		PreferencesImportTask importTask = new PreferencesImportTask(this, this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			importTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"gmrcbkp/gmrcprefs.dat");
		} else {
			importTask.execute("gmrcbkp/gmrcprefs.dat");
		}
		// The import task runs in the background, so this call on the UI thread is not ordered
		// after the import finishes.
		shared.copyDatabase(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Declining Bluetooth shows a toast and closes the activity; accepting starts listening.
		if (requestCode == shared.requestEnableCode) {
			if (resultCode == Activity.RESULT_OK) {
				shared.startListening();
			} else {
				Toast.makeText(this, "Can't enable  bluetooth!", 4000).show();
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Disk and network use on the main thread is only logged, never blocked.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		setContentView(R.layout.activity_elm);
		shared = (GMRCShared) this.getApplication();
		commandSpinner = (Spinner) findViewById(R.id.spinner2);
		commandSpinner
				.setOnItemSelectedListener(new NullItemSelectedListener(this));

		carSpinner = (Spinner) findViewById(R.id.cnamecombo);
		carSpinner
				.setOnItemSelectedListener(new TerminalCarSelectListener(this));

		delayText = (EditText) findViewById(R.id.delayText);

		sendText = (EditText) findViewById(R.id.sendText);
		sendText.setOnLongClickListener(new CommandToggleListener(this));

		recvText = (EditText) findViewById(R.id.recvText);

		actionButton = (Button) findViewById(R.id.but1);
		actionButton.setOnLongClickListener(this);

		delayText = (EditText) findViewById(R.id.delayText);
		delayText.setText(Integer.toString(shared.commandDelay));

		// Assigned directly here and again in `onResume` through `setUiHandler`.
		shared.uiHandler = messageHandler;
		populateCarSpinner();
		// Runs `pingTask` once after 1000 ms; `onDestroy` removes it if it is still pending.
		handler.postDelayed(pingTask, 1000);

	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(pingTask);
		super.onDestroy();
	}

	@Override
	public boolean onLongClick(View v) {
		if (v.getId() == R.id.but1) {
			return true;
		}
		return true;
	}

	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		paused = false;
		// Reloads the command list each time the activity returns to the foreground, for example
		// after the screen opened by `wbutclick` closes.
		populateCommandSpinner();
		shared.setUiHandler(messageHandler);
		super.onResume();
	}

	public void savebutclick(View view) {

		try {
			String data = recvText.getText().toString();

			// Whitespace-only text is not saved.
			if (!data.trim().equals("")) {

				File file = new File(elmDirectory);
				if (!file.exists()) {
					// `mkdir` creates only the last folder and its result is ignored. If that
					// fails, opening the stream throws an `IOException` caught below.
					file.mkdir();
				}
				// Names are timed to the second. Because the stream opens in append mode, two
				// saves within the same second write into one file.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

				String fileName = elmDirectory + dateFormat.format(new Date()) + ".txt";
				Log.e("FW", fileName);

				File obdFile = new File(fileName);

				if (!obdFile.exists())
					obdFile.createNewFile();

				FileOutputStream fOut = new FileOutputStream(
						obdFile.getAbsoluteFile(), true);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
				try {
					myOutWriter.write(data);
					myOutWriter.flush();
				} finally {
					// Closing the writer also closes the underlying `FileOutputStream`.
					myOutWriter.close();
				}

				Toast.makeText(this, "Saved to " + fileName, 4000).show();
				Log.e("FW", data);
			}
		} catch (IOException e2) {
			// Only the stack trace is printed; the user sees no toast on failure.
			e2.printStackTrace();
		}

	}

	public void sendbutclick(View view) {
		// No command to send while the chosen car has none.
		if (commandSpinner.getSelectedItem() == null)
			return;
		String fullCommand = commandSpinner.getSelectedItem().toString();
		shared.sendCommandWithFlag(carId, fullCommand, false);
	}

	public void setbutclick(View view) {
		// Only a parsed value above zero is applied and reported; anything else leaves the delay
		// unchanged silently.
		if (shared.parseIntSafe(delayText.getText().toString()) > 0) {
			showMessage("delay set");
			shared.setDelay(shared.parseIntSafe(delayText.getText()
					.toString()));
		}
	}

	public void wbutclick(View view) {
		Intent intent = new Intent(this, GMRCeditActivity.class);
		startActivity(intent);
	}

	/**
	 * Instance initializers run at construction, before `onCreate`, so this is already set when
	 * `onCreate` assigns it to `shared.uiHandler`.
	 */
	private final Handler messageHandler = new GMRCActivityHandler(this);
}
