/*
 * Handles the end of a purchase flow. Failure codes are mapped to recovery steps, and a successful
 * purchase must pass isHandled. Its product id then either enables the command mode or unlocks one
 * device, before the state is saved and the buttons are refreshed.
 */
package com.lansatec.gsmremote;

import android.util.Log;

import com.lansatec.gmrc.billing.BillingResult;
import com.lansatec.gmrc.billing.Purchase;
import com.lansatec.gmrc.billing.PurchaseListener;

class PurchaseFinishedListener implements PurchaseListener
{
	final GMRCMainActivity activity;
	
	PurchaseFinishedListener(GMRCMainActivity act)
	{
		this.activity = act;
	}
	
	@Override
	public void onPurchaseFinished(BillingResult result, Purchase purchase)
	{
		Log.d("GMRC", "Purchase finished: " + result + ", purchase: " + purchase);

		// if we were disposed of in the meantime, quit.
		if (activity.billingHelper == null) return;

		if (result.isFailure())
		{  
			final int code = result.getResponse();
            Log.d("GMRC", "Purchase false response code - " + Integer.toString(code));
			result.toString();
			
			// For -1002 the flag is cleared and no message is shown.
			if(code == -1002)
			{
				activity.ignoreFlag(false);
			}
			else
			//item is already owned: enable the selected one
			if(code == 7)
			{
				activity.ignoreFlag(false);
				
				String number = "";
				try
				{
        			 // For code 7 the item is taken as already owned, so the device at
        			 // selectedMenuIndex is unlocked without saving the state or refreshing the
        			 // buttons.
        			 number = Integer.toString(activity.selectedMenuIndex);
        		}
        		catch(Exception ex)
        		{
        			return;
        		}
				
				activity.removeArbDevice(number);
			}
			else
			//purchase was canceled
            if(code == -1005)
			{
				activity.showToast("Purchase canceled", 5000);
				activity.ignoreFlag(false);
			}
			else
			{
				activity.logError("Error purchasing. Code " + Integer.toString(code));
				activity.ignoreFlag(false);
			}
			return;
		}
	    
		if (!activity.isHandled(purchase)) 
	    {
	       activity.logError("Error purchasing. Authenticity verification failed.");
		   activity.ignoreFlag(false);
		   return;
		}
	    
	    String info = purchase.getSku();
	    
        Log.d("GMRC", "Purchase successful.");
        Log.d("GMRC", "Purchase is - " + info);
        
        // Only four-character ids are applied, and only their last character is used: "cmde" gives
        // "e" and enables the mode, while "gmb3" gives "3" and unlocks device 3; other ids change
        // nothing, but the state is still saved.
        if(info.length() == 4)
        {
        	String mode = info.substring(3, 4);
        	if(mode.equals("e"))
        		activity.modeEnabled = true;
        	else
				activity.removeArbDevice(mode);
        }
        
        activity.saveArbState();

		activity.updateButtonViews();
	    
	    activity.ignoreFlag(false);
	}
}
