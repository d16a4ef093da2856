// Stand-in for the Play Store in-app billing helper's purchase listener (other name of OnIabPurchaseFinishedListener).
package com.lansatec.gmrc.billing;

public interface PurchaseListener extends OnIabPurchaseFinishedListener
{
}
