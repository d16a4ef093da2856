/*
 * Runnable that hands a ForceSummaryUpdater to the settings activity's UI thread, because
 * preference views must be changed on that thread.
 */
package com.lansatec.gsmremote;

class UiUpdateRunnable implements Runnable {
	
	final SettingsActivity parent;
	
	UiUpdateRunnable(SettingsActivity parent)
	{
		this.parent= parent;		
	}
	
	public void run() {
		parent.runOnUiThread(new ForceSummaryUpdater(this));

	}

}
