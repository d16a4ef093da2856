/*
 * Edits the cars and commands stored in SQLite. Two spinners are filled from the cars and commands
 * tables through fillSpinner, and EditorCommandSelectListener decrypts the picked command's text
 * and code into the edits. showNameDialog hands a name and an isCar flag to
 * NameInputClickListener; addCar and addCommand write rows, encrypting the edits with the key from
 * NativeFunc. startCodeTimer starts a short DelayedActionTimer, and TitleTapListener toggles
 * weCheckBox after ten taps on the title.
 */
package com.lansatec.gsmremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Command editor. Adds cars and commands; the command text and its SMS code are stored encrypted.
 */
public class GMRCeditActivity extends Activity {
	/**
	 * Backing list of carSpinner's adapter, in cursor order; fillSpinner refills it in place.
	 */
	List<String> carNames = new ArrayList<String>();
	/**
	 * Backing list of commandSpinner; EditorCommandSelectListener and selectedCommandId index it
	 * by spinner position.
	 */
	List<String> commandNames = new ArrayList<String>();
	/**
	 * Writable handle opened in onCreate and closed in onDestroy; every query here goes through
	 * it.
	 */
	SQLiteDatabase database = null;
	/**
	 * carid of the selected car, set by CarSelectListener.
	 */
	int selectedCarId = -1;
	Spinner carSpinner;
	Spinner commandSpinner;
	EditText commandEdit;
	EditText codeEdit;
	CheckBox weCheckBox;
	/**
	 * Encrypts in addCommand and generateNextCode and decrypts in EditorCommandSelectListener,
	 * always with the key from NativeFunc.invokeNativeFunction.
	 */
	DesCipher encoder = new DesCipher();
	/**
	 * In this code, handler carries only the tap-count reset posted by TitleTapListener, which
	 * clears it on each press; uiHandler carries pingTask.
	 */
	final Handler handler = new Handler();
	final Handler uiHandler = new Handler();
	Runnable tapResetTask = new ResetCounterTask(this);
	Runnable pingTask = new ActivityPingTask(this);
	int tapCount = 0;
	/**
	 * The one pending timer; startCodeTimer cancels it before creating the next.
	 */
	private DelayedActionTimer codeTimer = null;

	void reloadCars() {
		fillSpinner(carSpinner, carNames, database.rawQuery("select carname from cars;", null));
	}

	public void reloadCommands() {
		// Lists only commands of selectedCarId, so it has to be called again whenever that id
		// changes.
		fillSpinner(commandSpinner, commandNames, database.rawQuery("select cname from commands where carid = ?;",
				new String[] { Integer.toString(selectedCarId) }));
	}

	private void fillSpinner(Spinner spinner, List<String> names, Cursor cur) {
		// Clearing first keeps the list from growing on every reload. Column 0 is the only column
		// selected by both callers.
		names.clear();
		// moveToFirst is false on an empty result, which leaves the list and the adapter empty.
		if (cur.moveToFirst()) {
			do {
				names.add(cur.getString(0));
			} while (cur.moveToNext());
		}
		// The cursor is closed here, so each caller passes a fresh query and must not use it
		// afterwards.
		cur.close();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, names);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

	/**
	 * cid of the selected command of the selected car, or -1.
	 */
	public int selectedCommandId() {
		int cid = -1;
		// The position is -1 when nothing is selected. The range check also covers a position past
		// the end of commandNames.
		int pos = commandSpinner.getSelectedItemPosition();
		if (pos >= 0 && pos < commandNames.size()) {
			Cursor cur = database.rawQuery("select cid from commands where (cname = ?)and(carid = ?);",
					new String[] { commandNames.get(pos), Integer.toString(selectedCarId) });
			// No row for that name and car leaves cid at -1.
			if (cur.moveToFirst()) {
				cid = cur.getInt(0);
			}
			cur.close();
		}
		return cid;
	}

	public void toggleExtraFields() {
		// Flips weCheckBox between VISIBLE and GONE. EditorCommandSelectListener checks this
		// visibility to decide whether the command text and checkbox are shown.
		if (weCheckBox.getVisibility() == View.VISIBLE) {
			weCheckBox.setVisibility(View.GONE);
		} else {
			weCheckBox.setVisibility(View.VISIBLE);
		}
	}

	public void addCar(String name) {
		ContentValues cv = new ContentValues();
		cv.put("carname", name);
		database.insert("cars", null, cv);
		// The list is rebuilt so that the new name can be selected by its index.
		reloadCars();
		// Selecting the new car runs CarSelectListener, which clears the edits; the timer then
		// puts a fresh code in.
		carSpinner.setSelection(carNames.size() - 1);
		startCodeTimer();
	}

	public void addCommand(String name) {
		// A negative id means no car is chosen, so there is no carid to store; a toast asks for a
		// car instead.
		if (selectedCarId < 0) {
			Toast.makeText(this, "Add car first!", Toast.LENGTH_SHORT).show();
			return;
		}
		// One key is fetched for both fields, the same one that EditorCommandSelectListener later
		// decrypts them with.
		String key = NativeFunc.invokeNativeFunction();
		ContentValues cv = new ContentValues();
		cv.put("cname", name);
		cv.put("ccom", encoder.encrypt(key, commandEdit.getText().toString()));
		cv.put("comcode", encoder.encrypt(key, codeEdit.getText().toString()));
		cv.put("carid", Integer.valueOf(selectedCarId));
		// cwe stores the checkbox as 1 or 0; EditorCommandSelectListener reads 1 as checked.
		cv.put("cwe", Integer.valueOf(weCheckBox.isChecked() ? 1 : 0));
		database.insert("commands", null, cv);
		reloadCommands();
		// The new name is expected to be last in the reloaded list; selecting it lets
		// EditorCommandSelectListener load it into the edits.
		commandSpinner.setSelection(commandNames.size() - 1);
	}

	/**
	 * Puts into codeEdit the first code "*NNN#" that no smscodes row and no command uses. With
	 * replace false, a code already in codeEdit is kept.
	 */
	public void generateNextCode(boolean replace) {
		// Example: with replace false and codeEdit holding "*101#", the method returns at once and
		// keeps that code.
		if (!replace && codeEdit.getText().length() > 0) {
			return;
		}
		String key = NativeFunc.invokeNativeFunction();
		// Candidates run from *001# to *999#. If all 999 are taken, the loop ends and codeEdit
		// stays as it was.
		for (int i = 1; i <= 999; i++) {
			// %03d pads to three digits, so 7 becomes "*007#"; Locale.US keeps the digits ASCII.
			String code = String.format(Locale.US, "*%03d#", i);
			// A code counts as taken when it matches either column of any smscodes row.
			Cursor cur = database.rawQuery("select * from smscodes where (code = ?)or(code_s = ?);",
					new String[] { code, code });
			boolean used = cur.getCount() > 0;
			cur.close();
			if (!used) {
				// comcode is stored encrypted, so the candidate is encrypted with the same key and
				// compared as ciphertext. This relies on encrypt giving the same output for the
				// same input and key.
				cur = database.rawQuery("select cid from commands where comcode = ?;",
						new String[] { encoder.encrypt(key, code) });
				used = cur.getCount() > 0;
				cur.close();
			}
			if (!used) {
				codeEdit.setText(code);
				return;
			}
		}
	}

	void startCodeTimer() {
		// Cancelling first means repeated calls leave only one countdown running.
		if (codeTimer != null) {
			codeTimer.cancel();
		}
		codeTimer = new DelayedActionTimer(this, 1000, 1000);
		codeTimer.start();
	}

	void showNameDialog(boolean isCar) {
		// Inflated without a parent; the dialog built below hosts it.
		View layView = LayoutInflater.from(this).inflate(R.layout.namedialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layView);
		TextView label = (TextView) layView.findViewById(R.id.nameLab);
		EditText editText = (EditText) layView.findViewById(R.id.nameEdit);
		if (isCar) {
			label.setText("Enter car name");
		} else {
			label.setText("Enter command name");
		}
		// isCar travels to NameInputClickListener, so one layout and one dialog serve both the car
		// add and the command add.
		builder.setPositiveButton("OK", new NameInputClickListener(this, editText, isCar))
				.setNegativeButton("Cancel", new NameDialogCancelListener(this));
		builder.create().show();
	}

	/**
	 * Takes a View, the signature a layout onClick attribute needs; no listener for it is set in
	 * this class.
	 */
	public void addcarbutclick(View view) {
		showNameDialog(true);
	}

	public void addcombutclick(View view) {
		showNameDialog(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gmrcedit);
		// Opened before any spinner is filled, because reloadCars and the selection listeners
		// query it.
		database = new DatabaseHelper(getApplicationContext()).getWritableDatabase();

		carSpinner = (Spinner) findViewById(R.id.carSpinner);
		// Listeners are attached before reloadCars, so filling the spinners can already run the
		// selection chain.
		carSpinner.setOnItemSelectedListener(new CarSelectListener(this));
		commandSpinner = (Spinner) findViewById(R.id.commandSpinner);
		commandSpinner.setOnItemSelectedListener(new EditorCommandSelectListener(this));
		commandEdit = (EditText) findViewById(R.id.commandEdit);
		codeEdit = (EditText) findViewById(R.id.codeEdit);
		weCheckBox = (CheckBox) findViewById(R.id.weCheckBox);
		findViewById(R.id.editTitle).setOnTouchListener(new TitleTapListener(this));

		reloadCars();
		// The selection listeners run first and clear codeEdit; the timer fills it afterwards.
		startCodeTimer();
		// The first ping runs 1 s after creation; onDestroy removes it.
		uiHandler.postDelayed(pingTask, 1000);
	}

	@Override
	protected void onDestroy() {
		// Pending tasks and the code timer are stopped before the database closes, so no late tick
		// runs a query on a closed handle.
		uiHandler.removeCallbacks(pingTask);
		handler.removeCallbacksAndMessages(null);
		if (codeTimer != null) {
			codeTimer.cancel();
		}
		database.close();
		super.onDestroy();
	}
}
