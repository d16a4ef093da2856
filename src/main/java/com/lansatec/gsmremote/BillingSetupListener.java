/*
 * Handles the end of in-app billing setup for the main activity. On failure it sets
 * inventoryBlocked and logs the result; on success it clears the flag and then starts an inventory
 * query.
 */
package com.lansatec.gsmremote;

import android.util.Log;

class BillingSetupListener implements com.lansatec.gmrc.billing.BillingListener {
	final GMRCMainActivity activity;

	BillingSetupListener(GMRCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSetupFinished(com.lansatec.gmrc.billing.BillingResult result) {
		Log.d("GMRC", "Setup finished.");

		if (!result.isSuccess()) {

			this.activity.inventoryBlocked = true;
			// Oh noes, there was a problem.
			this.activity.logError("Problem setting up in-app billing: "
					+ result);
		} else {

			this.activity.inventoryBlocked = false;
			
			this.activity.queryInventory();
			
		}
	}
}
