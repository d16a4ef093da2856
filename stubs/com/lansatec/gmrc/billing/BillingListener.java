// Stand-in for the Play Store in-app billing helper's setup-finished listener.
package com.lansatec.gmrc.billing;

public interface BillingListener
{
	void onSetupFinished(BillingResult result);
}
