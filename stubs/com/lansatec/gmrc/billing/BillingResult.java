// Stand-in for the Play Store in-app billing helper's result (response code and message).
package com.lansatec.gmrc.billing;

public class BillingResult
{
	private final int response;
	private final String message;

	public BillingResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	public int getResponse()
	{
		return response;
	}

	public boolean isSuccess()
	{
		return response == 0;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "BillingResult: " + message + " (response: " + response + ")";
	}
}
