/*
 * Broadcast receiver that examines incoming SMS parts, drops those whose optional millisecond send
 * time prefix is too old, and checks sender and text against stored control numbers and command
 * codes. An accepted message goes straight to the running main activity through forwardSms;
 * otherwise the receiver launches the app, holds a wake lock and hands the message to
 * SmsRetryRunnable, which polls until the activity exists. The pending fields, retry count,
 * handler and wake lock are the state these two classes share.
 */
package com.lansatec.gsmremote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsReceiver extends BroadcastReceiver {

	final String logTag="GMRC";	
	final SmsManager smsManager = SmsManager.getDefault();
	PowerManager.WakeLock wakeLock;
	String pendingMessage="";
	String pendingSender="";
	int retryCount=0;
	Handler handler = new Handler();
	/**
	 * One runnable per receiver instance, so removeCallbacks in onReceive can cancel a retry cycle
	 * already queued before a new one starts.
	 */
	Runnable retryRunnable = new SmsRetryRunnable(this);
	
	public void launchApp(Context context)
	{
		// Launching from a receiver context needs FLAG_ACTIVITY_NEW_TASK; the other flags favour
		// reusing an instance that is already on top.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.lansatec.gmrc");
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		context.startActivity(launchIntent);
	}
	
	/**
	 * Returns true only for a non-empty sender containing one of the two non-empty control
	 * numbers, with text equal to a preference command code, an smscodes code or code_s, or an
	 * encrypted commands comcode. Example: with control_phone 1234567, sender +491234567 matches,
	 * since contains allows a prefix.
	 */
	public boolean isAuthorizedCommand(Context context, String senderNum, String message)
	{
		boolean result=false;
		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
    	String phone1 = prefs.getString("control_phone","");
    	String phone2 = prefs.getString("control_phone1","");
    	String armCommand = prefs.getString("arm_sms_code", "");
    	String disarmCommand  = prefs.getString("disarm_sms_code", "");
    	String locateCommand = prefs.getString("locate_sms_code", "");	
		// An empty sender or text returns false without opening the database.
		if ((senderNum.length() != 0) && (message.length()!= 0))
		{
			boolean phoneFound=false;
			//check standard control phone (full check)
			if ((phone1.length()>0) && (senderNum.contains(phone1))) phoneFound=true;   
    		//check second control phone (full check)
			if ((phone2.length()>0) && (senderNum.contains(phone2))) phoneFound=true;   			
			//sender must match one of the control phones
			if (phoneFound)
			{
				//simply check internal
	    		if (message.equals(locateCommand)) result=true; else
	    		if (message.equals(armCommand)) result=true; else
	    		if (message.equals(disarmCommand)) result=true; else result=false;
	    		//if internal commands not found, check sms codes and commands in the database
	    		if (!result)
	    		{
	    			// The database is checked only when no preference code matched: first plain
	    			// codes, then encrypted command codes.
	    			DesCipher dc = new DesCipher();
	    		    DatabaseHelper dbhelper = new DatabaseHelper(context);
	    		    SQLiteDatabase db = dbhelper.getWritableDatabase();
	    		    // The message is bound as a parameter, so it is compared as a value, not
	    		    // spliced into the SQL.
	    		    Cursor cursor = db.rawQuery("SELECT id FROM smscodes WHERE (code=?)or(code_s=?)",new String[]{message,message});
	    			if (cursor.getCount() > 0) result=true;
	    			cursor.close();
	    			//values check
	    			if (!result)
	    			{
	    				// The message is encrypted with DesCipher, with the value from
	    				// NativeFunc.invokeNativeFunction() as the first argument, so a match
	    				// needs comcode to hold that same encrypted form.
	    				Cursor c = db.rawQuery("SELECT carid,cname FROM commands WHERE comcode=?",new String[]{dc.encrypt(NativeFunc.invokeNativeFunction(), message)});
	    				if (c.getCount() > 0) result=true;
	    	            c.close();
	    			}
	    			dbhelper.close();
	    		}
			}
			Log.e(logTag,"sms check res="+Boolean.toString(result));
		}
		return result;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
		Log.e(logTag,"sms received");
    	SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
    	// timewin is the maximum accepted message age in seconds, 120 by default.
    	int timewin = prefs.getInt("timewin", 120);
    	Bundle bundle = intent.getExtras();
        try {
            if (bundle != null) {
                // Each PDU is checked as its own message; parts of a split SMS are not joined.
                Object[] pdusObj = (Object[]) bundle.get("pdus");
                for (int i = 0; i < pdusObj.length; i++) 
                {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    String phoneNumber=currentMessage.getDisplayOriginatingAddress();
                    String message = currentMessage.getDisplayMessageBody();
                    Log.i(logTag, "sms from a number");
                    boolean process=true; String info="";
                    //check time prefix
                    if (message.contains("@@@"))
                    {
                    	// Text before the first @@@ is read as send time in epoch milliseconds,
                    	// and the rest becomes the command. Example: a prefix 150000 ms older than
                    	// now gives ageSeconds 150, above the default 120, so the part is skipped.
                    	String timePrefix = message.substring(0,message.indexOf("@@@"));
                    	message=message.substring(message.indexOf("@@@")+3,message.length());
                    	long ageSeconds=0;	long now; long sentTime=0;
                    	info="";
                    	try
                    	{
                    		// A prefix that is not a number leaves sentTime 0, so the age check is
                    		// skipped and the text after @@@ is still processed.
                    		sentTime=Long.parseLong(timePrefix);
                    		info=Long.toString(sentTime);
                    	} catch (Exception ee)
                    	{
                    		
                    	}
                    	if (sentTime>0)
                    	{
                    	    now=System.currentTimeMillis();
                    	    info=info+"x="+now;
                            //divide by 1000 to seconds
                            ageSeconds=(now-sentTime)/1000;
                            info=info+" dd="+ageSeconds;
                            if (ageSeconds>timewin) process=false;                    	    
                    	}
                    }
                    
                    if (process)
                    {
                		if (!isAuthorizedCommand(context, phoneNumber,message))
                		{
                			// break ends the loop, so no later part of this broadcast is examined
                			// after an unauthorized one.
                			break;
                		}
                        // A live main activity handles the message at once; otherwise delivery
                        // waits until the app has launched.
                        if (GMRCMainActivity.instance != null)
                        {
                        	Log.e(logTag,"prog ok - handling");
                        	GMRCMainActivity.instance.forwardSms(phoneNumber,message);
                        } else
                        {
                        	Log.e(logTag,"start GMRC");
                        	//start GMRC and give params
                        	launchApp(context);
                            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                            // A wake lock left from an earlier message is released before a new
                            // full wake lock, which also wakes the screen, is acquired for
                            // SmsRetryRunnable to release.
                            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
                            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");                        	
                            wakeLock.acquire();
                            //retry cycle 
                            pendingMessage=message; pendingSender = phoneNumber;
                            // Resets the count and cancels any queued retry so only one cycle
                            // runs, then makes the first check after 300 ms.
                            retryCount=0;handler.removeCallbacks(retryRunnable);handler.postDelayed(retryRunnable,300);
                        }
                    } else
                    { 
                    	Log.e(logTag,"not process "+info);
                    }
                } 
            }

        } catch (Exception e) {
            // Any failure, such as a missing or malformed pdus extra, is logged and the rest of
            // the broadcast is dropped.
            Log.e("GMRC", "Exception smsReceiver" +e);
            
        }
    }    
	
}
