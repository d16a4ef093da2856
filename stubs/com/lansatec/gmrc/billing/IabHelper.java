// Stand-in for the Play Store in-app billing helper: no store behind it, so nothing is owned and no purchase completes.
package com.lansatec.gmrc.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper
{
	// Response code of a purchase flow the user left (the helper's "user canceled").
	static final int USER_CANCELED = -1005;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Inventory inventory = new Inventory();
	private boolean debug = false;
	private String debugTag = "IabHelper";

	// No store to reach, so neither the context nor the app's key is needed.
	public IabHelper(Context context, String key)
	{
	}

	public void enableDebugLogging(boolean enable, String tag)
	{
		debug = enable;
		debugTag = tag;
	}

	public void startSetup(final BillingListener listener)
	{
		logDebug("Starting setup.");
		handler.post(new Runnable()
		{
			public void run()
			{
				listener.onSetupFinished(new BillingResult(0, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		logDebug("Querying inventory.");
		handler.post(new Runnable()
		{
			public void run()
			{
				listener.onInventoryQueried(new BillingResult(0, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String payload)
	{
		logDebug("Purchase of " + sku + " requested; no store here, so it does not complete.");
		handler.post(new Runnable()
		{
			public void run()
			{
				listener.onPurchaseFinished(new BillingResult(USER_CANCELED, "Purchase not completed (no store in this stand-in)."), null);
			}
		});
	}

	// No async operation is held open between calls here, so there is nothing to end.
	public void flagEndAsync()
	{
	}

	// This stand-in starts no store activity, so no activity result is its own.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public void dispose()
	{
		logDebug("Disposing.");
		handler.removeCallbacksAndMessages(null);
	}

	// Test hook only (the app never calls it): marks the purchase's item as owned in later inventory queries.
	public void addPurchase(Purchase purchase)
	{
		inventory.purchases.put(purchase.getSku(), purchase);
	}

	private void logDebug(String msg)
	{
		if (debug)
			Log.d(debugTag, msg);
	}
}
