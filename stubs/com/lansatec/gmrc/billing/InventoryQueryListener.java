// Stand-in for the Play Store in-app billing helper's inventory listener (other name of QueryInventoryFinishedListener).
package com.lansatec.gmrc.billing;

public interface InventoryQueryListener extends QueryInventoryFinishedListener
{
}
