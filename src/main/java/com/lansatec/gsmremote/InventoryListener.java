/*
 * Applies the result of a billing inventory query to the main activity. On failure it falls back
 * to the saved state. On success it checks the gmb3, gmb4, gmb6, gmb7, gmb8 and cmde items,
 * unlocks what is owned, saves the state and refreshes the buttons. Every path past the disposal
 * check ends with ignoreFlag(false).
 */
package com.lansatec.gsmremote;

import android.util.Log;

import com.lansatec.gmrc.billing.BillingResult;
import com.lansatec.gmrc.billing.Inventory;
import com.lansatec.gmrc.billing.InventoryQueryListener;
import com.lansatec.gmrc.billing.Purchase;

class InventoryListener implements InventoryQueryListener
{
	final GMRCMainActivity activity;
	
	InventoryListener(GMRCMainActivity act)
	{
		this.activity = act;
	}
	
	 @Override
	        public void onInventoryQueried(BillingResult result, Inventory inventory)
	        {
			 
			 	// These flags live only for this callback; the lasting state is written by
			 	// saveArbState below.
			 	boolean gmb3ON = false;
			 	boolean gmb4ON = false;
			 	boolean gmb6ON = false;
			 	boolean gmb7ON = false;
			 	boolean gmb8ON = false;
			 
	            Log.d("GMRC", "Query inventory finished.");

	            // Have we been disposed of in the meantime? If so, quit.
	            if (activity.billingHelper == null) return;

	            // Is it a failure?
	            if (result.isFailure())
	            {
	                Log.e("GMRC", "Failed to query inventory: " + result);
	                // With no inventory data, the last saved state is loaded so that items
	                // unlocked before stay unlocked.
	                activity.loadArbState();
					activity.updateButtonViews();
	                activity.ignoreFlag(false);
	                return;
	            }

	            Log.d("GMRC", "Query inventory was successful.");
	        
	            /*
	             * Check for items we own; each purchase only counts after
	             * isHandled() accepts it.
	             */
	            
	            /*
	             * Do we own gmb3?
	             */
	            
            	Purchase gmb3Purchase = inventory.getPurchase("gmb3");
				// A purchase counts only when it exists and isHandled accepts it; owning gmb3
				// calls removeArbDevice with "3", and the same pattern repeats for each item
				// below.
				gmb3ON = (gmb3Purchase != null && activity.isHandled(gmb3Purchase));
            	
            	if(gmb3ON)
            		activity.removeArbDevice("3");
            	
                Log.e("GMRC", "User is " + (gmb3ON ? "GMB3 ON" : "GMB3 OFF"));
	            
	            /*
	             * Do we own gmb4?
	             */
                
                Purchase gmb4Purchase = inventory.getPurchase("gmb4");
				gmb4ON = (gmb4Purchase != null && activity.isHandled(gmb4Purchase));
            	
            	if(gmb4ON)
            		activity.removeArbDevice("4");
            	
                Log.e("GMRC", "User is " + (gmb4ON ? "GMB4 ON" : "GMB4 OFF"));
                
                /*
	             * Do we own gmb6?
	             */
                
                Purchase gmb6Purchase = inventory.getPurchase("gmb6");
				gmb6ON = (gmb6Purchase != null && activity.isHandled(gmb6Purchase));
            	
            	if(gmb6ON)
            		activity.removeArbDevice("6");
            	
                Log.e("GMRC", "User is " + (gmb6ON ? "GMB6 ON" : "GMB6 OFF"));
                
                /*
	             * Do we own gmb7?
	             */
                
                Purchase gmb7Purchase = inventory.getPurchase("gmb7");
				gmb7ON = (gmb7Purchase != null && activity.isHandled(gmb7Purchase));
            	
            	if(gmb7ON)
            		activity.removeArbDevice("7");
            	
                Log.d("GMRC", "User is " + (gmb7ON ? "GMB7 ON" : "GMB7 OFF"));
                
                /*
	             * Do we own gmb8?
	             */
                
                Purchase gmb8Purchase = inventory.getPurchase("gmb8");
				gmb8ON = (gmb8Purchase != null && activity.isHandled(gmb8Purchase));
            	
            	if(gmb8ON)
            		activity.removeArbDevice("8");
            	
                Log.e("GMRC", "User is " + (gmb8ON ? "GMB8 ON" : "GMB8 OFF"));
                
                /*
	             * Do we own cmde?
	             */
                
                Purchase cmdPurchase = inventory.getPurchase("cmde");
				// The gmb items are never locked again in this method, but modeEnabled is set both
				// ways, so a missing or rejected cmde purchase turns the mode off.
				activity.modeEnabled = (cmdPurchase != null && activity.isHandled(cmdPurchase));
            	
                Log.e("GMRC", "User is " + (activity.modeEnabled ? "CMDE ON" : "CMDE OFF"));
                
                /*
	             * Save results
	             */
                
                activity.saveArbState();

				// This runs after every item is checked, so the views show all unlocks from this
				// query at once.
				activity.updateButtonViews();
                
                activity.ignoreFlag(false);
	        }

}
