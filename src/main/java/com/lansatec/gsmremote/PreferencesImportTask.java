/*
 * Background task that reads a preferences file, written as a serialized map, from external
 * storage and replaces the default shared preferences with its entries. doInBackground runs the
 * import with the file name from its first argument; onPostExecute passes the Boolean result to
 * onImportDone, which closes the given activity whatever the result. Deserialization resolves only
 * the listed map, set, boxed number and string classes.
 */
package com.lansatec.gsmremote;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PreferencesImportTask extends AsyncTask{
	 
    private Context context;
    GMRCActivity activity;

    /**
     * Class names the stream may resolve; any other class in the file makes resolveClass throw
     * InvalidClassException, which is an IOException, so the import returns false.
     */
    private static final List<String> PREFERENCE_CLASSES = Arrays.asList(
            "java.util.HashMap", "java.util.HashSet",
            "java.lang.Boolean", "java.lang.Float", "java.lang.Integer",
            "java.lang.Long", "java.lang.Number", "java.lang.String");
    
    public PreferencesImportTask(Context context, GMRCActivity activity) {
        this.context = context;
        this.activity = activity;
    }
 
    protected Boolean importPreferences(String ... params) {
 
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // SD Card not mounted
            return false;
        }
 
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
 
        File sdCard = Environment.getExternalStorageDirectory();
        File preffile = new File(sdCard, params[0]);
 
        // A missing file returns false before the current preferences are touched.
        if (!preffile.exists()) {
            return false;
        }
 
        ObjectInputStream input = null;
        try {
            input = new ObjectInputStream(new FileInputStream(preffile)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    if (!PREFERENCE_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in preferences file");
                    }
                    return super.resolveClass(desc);
                }
            };
            SharedPreferences.Editor prefEdit = sharedPref.edit();
            // Clearing happens only on the editor; nothing is stored until commit, so a read that
            // throws leaves the old preferences in place.
            prefEdit.clear();
            @SuppressWarnings("unchecked")
            Map<String, ?> entries = (Map<String, ?>) input.readObject();
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                Object v = entry.getValue();
                String key = entry.getKey();
 
                // Only Boolean, Float, Integer, Long and String values are copied, and any other
                // value type is dropped. Example: an entry holding Long 5 is written with putLong.
                if(v instanceof Boolean)
                    prefEdit.putBoolean(key, ((Boolean) v).booleanValue());
                else if(v instanceof Float)
                    prefEdit.putFloat(key, ((Float) v).floatValue());
                else if(v instanceof Integer)
                    prefEdit.putInt(key, ((Integer) v).intValue());
                else if(v instanceof Long)
                    prefEdit.putLong(key, ((Long) v).longValue());
                else if(v instanceof String)
                    prefEdit.putString(key, ((String) v));
            }
            // commit writes the whole replacement synchronously on this background thread.
            prefEdit.commit();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
 
        // Reached only when opening, reading and committing threw nothing.
        return true;
    }
    
    /**
     * Closes the activity for either result, then calls the base onPostExecute.
     */
    protected void onImportDone(Boolean result) {

    	this.activity.closeActivity();
    	super.onPostExecute(result);
    }
    
    protected Object doInBackground(Object... arg0) {
        return importPreferences((String) arg0[0]);
    }
    
    /**
     * The raw AsyncTask type makes the result an Object, so it is cast back to the Boolean that
     * importPreferences returned.
     */
    @Override
    protected void onPostExecute(Object obj) {
    	this.onImportDone((Boolean)obj);
    }    
    
}
