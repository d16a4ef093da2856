// Stand-in for the Play Store in-app billing helper's inventory of owned items.
package com.lansatec.gmrc.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku)
	{
		return purchases.get(sku);
	}
}
