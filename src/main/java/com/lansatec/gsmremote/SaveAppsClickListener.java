/*
 * Saves the package names of the checked apps and tells listeners that the list changed.
 */
package com.lansatec.gsmremote;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

class SaveAppsClickListener implements DialogInterface.OnClickListener
{
	final SettingsActivity activity;
	
	SaveAppsClickListener(SettingsActivity act)
	{
		this.activity = act;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which)
    {
		Set<String> sapps = new HashSet<String>();
		
		// The loop bound comes from appLabels, so appPackages must have at least as many entries
		// as appLabels; names are lowercased and the set drops duplicates.
		for(int i=0;i<=activity.appLabels.size()-1;i++)
			if(activity.selectedAppIndexes.contains(i))
				sapps.add(((String) activity.appPackages.get(i)).toLowerCase());
		
		SharedPreferences.Editor editor = activity.prefs.edit();
	    editor.putStringSet("msgapps", sapps);
	    // apply writes in the background, and the broadcast below is sent without waiting for it
	    // to finish.
	    editor.apply();
	    
	    Intent intent = new Intent("com.lansatec.gmrc.broadcastmess.appslistchanged");
	    activity.sendBroadcast(intent);
	}

}
