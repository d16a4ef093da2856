// Stand-in for the Play Store in-app billing helper's consume listener under its other name (see ConsumeFinishedListener).
package com.lansatec.gmrc.billing;

public interface BillingSetupListener extends ConsumeFinishedListener
{
}
