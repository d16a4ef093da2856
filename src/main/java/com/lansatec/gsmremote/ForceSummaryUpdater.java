/*
 * Writes the current proximity value into the shake threshold preference's summary, then reposts
 * the activity's forceSummaryRunnable on forceSummaryHandler after 700 ms.
 */
package com.lansatec.gsmremote;

class ForceSummaryUpdater implements Runnable {
	
	final UiUpdateRunnable parent;
	
	ForceSummaryUpdater(UiUpdateRunnable parent)
	{
		this.parent=parent;
	}

	public void run() {
		// The preference is a static field; when it is null the summary is skipped, but the repost
		// below still happens.
		if (SettingsActivity.shakeThresholdPref != null)
    		SettingsActivity.shakeThresholdPref.setSummary("Current force value:"+Float.toString(parent.parent.shared.getProximityValue()));
		parent.parent.forceSummaryHandler.postDelayed(parent.parent.forceSummaryRunnable, 700);		
	}
}
