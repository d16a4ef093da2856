/*
 * Holds the main activity for billing setup callbacks and adds no methods of its own.
 */
package com.lansatec.gsmremote;

import com.lansatec.gmrc.billing.BillingSetupListener;

class BillingSetupListener2 implements BillingSetupListener
{
	final GMRCMainActivity activity;
	
	BillingSetupListener2(GMRCMainActivity act)
	{
		this.activity = act;
	}
	
}
