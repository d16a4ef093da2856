/*
 * Assigns a stored command to the selected button slot when the user picks an entry in the command
 * list dialog. The chosen name is looked up in the commands table for the activity's commandCarId.
 * Its ccom value is decrypted through the activity's desCipher, and its cid is saved in the
 * default shared preferences under a page/button key. The matching CommandEntry in buttonCommands
 * then receives the decrypted text and the name. The secondary flag targets the second command
 * slot of a two-state button.
 */
package com.lansatec.gsmremote;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ListAdapter;

class CommandSaveListener implements DialogInterface.OnClickListener {

	private final ListAdapter adapter;
	private final boolean secondary;
	final GMRCMainActivity activity;

	CommandSaveListener(GMRCMainActivity activity, ListAdapter listadapter, boolean secondarycommand) {
		this.activity = activity;
		this.adapter = listadapter;
		this.secondary = secondarycommand;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {

		final String cname = this.adapter.getItem(item).toString();

		Log.e("CCSS", cname);

		// The concatenated SQL reads "where (cname = ?)and(carid=?);" and both values are bound as
		// parameters, so a name containing quotes needs no escaping.
		Cursor cursor = this.activity.database.rawQuery(
				"select * from commands where (cname = ?)" + "and(carid=?);",
				new String[] { cname, Integer.toString(this.activity.commandCarId) });
		// When not found, the dialog stays open and dialogOpen is unchanged.
		if (cursor.getCount() == 0) {
			this.activity.showToast("Command not found!", 4000);
		} else {
			cursor.moveToFirst();

			int ccid = cursor.getColumnIndex("ccom");
			int cid = cursor.getColumnIndex("cid");

			String cmdid;
			String decrypted;

			// If reading a column or decrypting throws, the cursor is closed and the method
			// returns at once. The dialog then stays open and nothing is saved.
			try {
				cmdid = cursor.getString(cid);
				String dcommand = cursor.getString(ccid);

				decrypted = this.activity.desCipher.decrypt(
						NativeFunc.invokeNativeFunction(), dcommand);
			} catch (Exception e) {
				cursor.close();
				return;
			}

			try {

				String slotkey;

				// Key format example: page 2, button 3 gives "p2b3" for the first command and
				// "p2b3S" for the second.
				if (this.secondary) {
					slotkey = "p" + Integer.toString(this.activity.currentPage)
							+ "b" + Integer.toString(this.activity.selectedButton) + "S";
				} else {
					slotkey = "p" + Integer.toString(this.activity.currentPage)
							+ "b" + Integer.toString(this.activity.selectedButton);
				}

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(this.activity);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(slotkey, cmdid);
				editor.commit();

				// selectedButton is 1-based while buttonCommands is 0-based, so button 3 maps to
				// index 2.
				int buttonIndex = this.activity.selectedButton - 1;
				CommandEntry centry = (CommandEntry) this.activity.buttonCommands.get(buttonIndex);

				if (this.secondary) {
					centry.secondaryCommand = decrypted;
					centry.secondaryName = cname;
				} else {
					centry.command = decrypted;
					centry.name = cname;
				}

				this.activity.buttonCommands.set(buttonIndex, centry);

			} catch (Exception err) {
				Log.e("MDERR", err.getMessage());
			}

			dialog.dismiss();
			this.activity.dialogOpen = false;
			this.activity.resetIdleTimer();
			
			// After a two-state button's first command, pick its second.
			if(!this.secondary)
			  if(this.activity.stateMode==1)
			  {
				this.activity.showCommandList(true, this.activity.commandCarId);
			  }
		}
		// Reached on both the not-found path and the found path; the early return above closes the
		// cursor itself.
		cursor.close();
	}
}
