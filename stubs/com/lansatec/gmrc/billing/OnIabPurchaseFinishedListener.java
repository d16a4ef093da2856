// Stand-in for the Play Store in-app billing helper's purchase-finished listener.
package com.lansatec.gmrc.billing;

public interface OnIabPurchaseFinishedListener
{
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
