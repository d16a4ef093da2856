// Stand-in for the Play Store in-app billing helper's inventory-query-finished listener.
package com.lansatec.gmrc.billing;

public interface QueryInventoryFinishedListener
{
	void onInventoryQueried(BillingResult result, Inventory inventory);
}
