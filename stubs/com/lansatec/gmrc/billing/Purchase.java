// Stand-in for the Play Store in-app billing helper's purchase record.
package com.lansatec.gmrc.billing;

public class Purchase
{
	private final String sku;
	private final String developerPayload;

	public Purchase(String sku, String developerPayload)
	{
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku()
	{
		return sku;
	}

	public String getDeveloperPayload()
	{
		return developerPayload;
	}
}
