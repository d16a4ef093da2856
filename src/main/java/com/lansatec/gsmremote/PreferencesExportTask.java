/*
 * Background task that writes every entry of the default shared preferences, as one serialized
 * map, to a file on external storage named by the first argument. doInBackground passes that name
 * on and returns a Boolean: true after a completed write, false when storage is not mounted or
 * writing throws.
 */
package com.lansatec.gsmremote;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class PreferencesExportTask extends AsyncTask {

	private Context context;

	public PreferencesExportTask(Context context) {
		this.context = context;
	}

	protected Boolean exportPreferences(String... params) {

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// SD Card is not mounted
			return false;
		}

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);

		File sdCard = Environment.getExternalStorageDirectory();
		// params[0] is a path relative to the external storage root; the stream opens without
		// append, so an existing file is overwritten.
		File preffile = new File(sdCard, params[0]);

		ObjectOutputStream output = null;
		try {
			output = new ObjectOutputStream(new FileOutputStream(preffile,
					false));

			output.writeObject(sharedPref.getAll());

			// The finally block still flushes and closes the stream before this value reaches the
			// caller.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (output != null) {
					output.flush();
					output.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	protected Object doInBackground(Object... arg0) {
		return exportPreferences((String) arg0[0]);
	}
}
