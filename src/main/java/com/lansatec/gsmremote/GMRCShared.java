/*
 * Holds the app-wide state for remote control of a device over either Bluetooth or a TCP bridge:
 * loaded preferences, a SQLite database of cars, commands and SMS codes, and the active
 * connection. Stored commands are looked up by car and name, decrypted, split into lines by
 * queueCommands into the parallel lists commandQueue and commandDelays, then sent one at a time by
 * sendNextCommand, which starts a QueueTimer for each line's delay. Bluetooth uses accept, connect
 * and connected threads whose progress is tracked in state; the TCP bridge is commBridge, started
 * through ConnectTask. Results and state changes reach the UI as messages on uiHandler, so
 * setUiHandler must run before any method that posts. onCreate opens the database, restores it
 * from the bundled asset when the cars or pagebuts table is empty, and creates the bridge.
 */
package com.lansatec.gsmremote;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class GMRCShared extends Application
{
	/**
	 * Decrypts the stored ccom text of a command before sending, and encrypts incoming SMS text so
	 * it can be compared with the encrypted comcode column.
	 */
	private DesCipher cipher=new DesCipher();
	
	/**
	 * One of the STATE_* constants. setState writes it under the object lock; startListening
	 * writes it directly. Sending paths read it to decide between queueing only and sending now.
	 */
	public int state;

	static final UUID sppUuid=UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
	
	/**
	 * Target of every MSG_UI_* and MSG_BT_* message. It is null until setUiHandler is called, and
	 * every method that posts dereferences it without a check.
	 */
	public Handler uiHandler;
	
	/**
	 * writeLog returns at once unless this is true.
	 */
	public boolean logToFile=false;
	
	/**
	 * Set by startBluetooth; startListening does nothing while it is false.
	 */
	boolean enableBluetooth=false;
	/**
	 * Set true when copyDatabase starts; onCreate sets it back to false only after the asset copy.
	 */
	public boolean copyingDb=false;
	
	/**
	 * Chooses the transport. True sends through commBridge (TCP) and is set by startSendTask;
	 * false sends through connectedThread (Bluetooth) and is set by connectToBondedDevice.
	 */
	public boolean bridgeActive=false;
	
	/**
	 * Created in onCreate; every bridge-mode path dereferences it.
	 */
	public TcpClient commBridge=null;
	
	private ConnectTask sendTask=null;
	
	/**
	 * Request code passed to startActivityForResult when startBluetooth asks the user to turn
	 * Bluetooth on.
	 */
	public final Integer requestEnableCode=1;
	public final Integer unusedRequestCode=2;
	
	final String logTag="EML";
	
	private final Handler mainHandler=new Handler();
	
    public boolean oneButtonMode=false;

	BluetoothAdapter bluetoothAdapter=null;
	
	
	private AcceptThread listenThread;
	private ConnectedThread connectedThread;
	ConnectThread connectThread;
	
	/**
	 * Rebuilt from scratch by each refreshBondedDevices call.
	 */
	public List bondedDeviceNames=new ArrayList();
	
	
	
	
	/**
	 * The database field is replaced whenever the helper is closed and reopened (onCreate,
	 * copyDatabase restore), so callers must read the field each time instead of keeping their own
	 * reference.
	 */
	DatabaseHelper dbHelper=null;
	SQLiteDatabase database=null;

	/**
	 * Default per-line delay in milliseconds. It applies when a queued line has no "#n" suffix or
	 * the suffix parses to 0. setDelay persists it under "delay".
	 */
	public int commandDelay=100;
	public boolean planEnabled=false;
	/**
	 * Command picked from an incoming SMS while not connected, left here for the UI after
	 * MSG_UI_SMS_ASK_PQ; reset to -1 and "" when the SMS is handled while connected.
	 */
	public int selectedCarId=-1;
	public String selectedCommandName="";
	/**
	 * Binding matched from the smscodes table while not connected. codeSecure is true when the SMS
	 * text matched the code_s column rather than code.
	 */
	public int bindNumber=-1;
	public int pageNumber=-1;
	public boolean codeSecure=false;
	public boolean smsTimeEnabled=false;
	
	public int connectDelay=1000;
	
	public int shakeThreshold=15;
	public boolean shakeEnabled=false;	
	public boolean fpMode=false;
	
	public boolean keepScreenOn=true;
	
	public boolean sendGps=false;
	public boolean startArmed=false;
	
	public boolean bluetoothVisibility=false;
	
	public int stopDelay=15;
	public int proximityDisarmDelay=300;
	public boolean proximityAutoOff=true;
	
	public boolean proximityEnabled=false;
	public int proximityMin=50;
	public int proximityDelay=5; 
	public int proximityMax=80;
	
	public String alarmCommand="";
	public String armCommand="";
	public String disarmCommand="";
	public String proximityMinCommand="";
	public String proximityMaxCommand="";
    public String proximityMac="";
    /**
     * When true, sendNextCommand posts MSG_UI_COMPLETE once the queue drains and then clears it.
     * sendCommandWithFlag sets it; sendCommandByName clears it.
     */
    public boolean pendingStop=false;
    
    public String wifiIp="";
    public int wifiPort=23;
    int statDelay=3000;
    int atspDelay=2000;
    

    /**
     * loadPreferences forces 60 when the stored value is missing, unparsable or not positive.
     */
    public int reconnectTime=60;
    /**
     * Minutes of idle time before the disconnect timer ends. startDisconnectTimer turns 10 into
     * 10*60*1000 = 600000 ms.
     */
    public int disconnectTime=10; //min
    public int selectedCar=1;
    
    public int armDelay=21,alarmDelay=21, rearmDelay=21;
    
    public String disarmCode="1234";
    
    public int  alarmInfoType=0;
    public String alarmPhone="";
    public String alarmSmsMessage="";
    
    public String controlPhone="";
    public String controlPhone2="";
    public String remotePhone="";
    public String armSmsCode="";
    public String disarmSmsCode="";
    public String locateSmsCode="";
    
    private float proximityValue=0;
    public boolean countdownActive=false;
    
    /**
     * While true, sendCommand, sendCommandWithFlag and sendNextCommand return at once, and
     * anything already queued stays in commandQueue.
     */
    public boolean commandsSuspended=false;
    public boolean alarmDisabled=false;
    public boolean carSelectionInternal=false;
    public boolean deviceSupported=false;
    
    private Handler serviceHandler;
       
    /**
     * Each transition cancels any pending disconnect timer, so a new one runs only when a later
     * send starts it. The method is synchronized with the other state-changing methods.
     */
    private synchronized void setState(int newState) 
    {
    	cancelDisconnectTimer();
        Log.d(logTag, "setState() " + state + " -> " + newState);
        state =  newState;

    }
    
    public GMRCShared()
    {

    }
    
	/**
	 * Passed to ConnectTask together with uiHandler in startSendTask.
	 */
	private final Handler bridgeHandler =new ConnectHandler(this);
	
	
	/**
	 * setState(STATE_LISTEN) is overwritten at once by stopAll, which ends in STATE_NONE, so NONE
	 * is the final state. stopAll(true) also empties the queue and posts MSG_UI_STOP; after that
	 * the UI gets MSG_UI_FAILED with an empty bundle.
	 */
	final void connectionFailed() 
	{
		setState(STATE_LISTEN);
        Log.d(logTag, "Connection FAIL");
        stopAll(true);

		Message msg=uiHandler.obtainMessage(MSG_UI_FAILED);
		
        Bundle bundle = new Bundle();
        
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
				
	}
	

	/**
	 * Same teardown as connectionFailed, but the UI gets MSG_UI_STOP followed by
	 * MSG_UI_UNCONNECTED instead of MSG_UI_FAILED.
	 */
	final void connectionLost() 
	{
		setState(STATE_LISTEN);
        Log.d(logTag, "Connection LOST");
        
        stopAll(true);
        notifyConnectionUpdate();
			
	}	
	
	
	
	/**
	 * Bluetooth-action ids and UI ids share one number space because all of them go through
	 * uiHandler; a new id must not reuse any value 4 to 17.
	 */
	protected static final int MSG_BT_ARM=9;
	protected static final int MSG_BT_DISARM=10;
	
	
	protected static final int MSG_UI_CONNECTED=4;
	protected static final int MSG_UI_FAILED=5;
	protected static final int MSG_UI_UNCONNECTED=6;
	protected static final int MSG_UI_LISTENING=7;
	protected static final int MSG_UI_DEVICES=8;	
	protected static final int MSG_UI_SMS_STAT=11;
	protected static final int MSG_UI_SMS_ASK_PQ=12;
	protected static final int MSG_UI_SMS_FORMCON=13;
	protected static final int MSG_UI_COMPLETE=14;
	protected static final int MSG_UI_QUEUE_EMPTY=15;
	protected static final int MSG_UI_STOP=16;	
	protected static final int MSG_UI_LOC=17;


	// Constants that indicate the current connection state
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    
	public float getProximityValue() 
	{
		return proximityValue;
	}
	
	/**
	 * Returns 0 for any input Integer.parseInt rejects, including null, "" and " 12" with a space.
	 * Callers cannot tell a stored "0" from bad input; queueCommands relies on this to fall back
	 * to commandDelay.
	 */
	public int parseIntSafe(String s)
	{
		int ret=0;
		try
		{
			ret=Integer.parseInt(s);
		}
		catch (NumberFormatException e)
		{
		}	
		return ret;
	}
	
	/**
	 * Returns the cname of every command row for carId in query order. A carId of 0 or less
	 * returns an empty list without touching the database.
	 */
	public List loadCommands(int carId)
	{
		Cursor cur;
		
		List result=new ArrayList();
		
		if(carId>0)
		{
			cur=database.query("commands",null,"carid=?",new String[] {Integer.toString(carId)},null,null,null);
		
			if(cur.moveToFirst())
			{
				int nameIndex=cur.getColumnIndex("cname");				
				
				do
				{
					
					result.add(cur.getString(nameIndex));
					
				}
				while(cur.moveToNext());
				
			}
			cur.close();
		}
		
		return result;
	}

	
	
	public void setProximityValue(float proximityValue) 
	{
		this.proximityValue = proximityValue;
	}
	

	/**
	 * Finds the command by name and car and decrypts its ccom text. If decryption throws, it logs
	 * and returns with nothing queued. With state CONNECTED and the current transport up, the text
	 * is queued and the first line sent at once. With state CONNECTED but the bridge down, nothing
	 * happens. In any other state the lines are only queued and MSG_UI_QUEUE_EMPTY is posted.
	 */
	public void sendCommandByName(int carId, String commandName)
	{
		Cursor cur;
		
		if(carId>0)
		{
			cur=database.rawQuery("select * from commands where (cname = ?)and(carid=?) ;",new String[]{commandName,Integer.toString(carId)});
			
			if(cur.getCount()==0)
			{
				Toast.makeText(getBaseContext(), "Command with this name not found!",Toast.LENGTH_LONG).show();
				cur.close();
			}
			else
				{
					cur.moveToFirst();
					

					int cIndex=cur.getColumnIndex("ccom");
			
					String com="";
						
					try 
					{
						com=cipher.decrypt(NativeFunc.invokeNativeFunction(), cur.getString(cIndex));
					}
					catch (Exception ex)
					{
						Log.e("MDERR1", ex.getMessage());
						cur.close();							
						return;
					}
						
					cur.close();
						
					// Cleared so that draining this command's lines does not post MSG_UI_COMPLETE.
					pendingStop=false;
										
					if(state==STATE_CONNECTED)
					{
						boolean connected=false;
						
						if(bridgeActive)
						{
							if(commBridge.isConnected())connected=true;
						}
						else
						{
							if(state==STATE_CONNECTED)
							{
								connected=true;
							}
						}
						
						if(connected)
						{
							queueCommands(com,true);
								
							sendNextCommand();
						}
					}
					else
					{
						queueCommands(com,false);
						sendMessageWithData(MSG_UI_QUEUE_EMPTY, "","");
					}
			
				}
		}
		
	}

	
	
	/**
	 * The bundle gets the single name/data pair only when both strings are non-empty; calls with
	 * "" and "" send an empty bundle, which many ids here use.
	 */
	public void sendMessageWithData(int msgId, String name, String data)
	{
		Message msg=uiHandler.obtainMessage(msgId);
        
        Bundle bundle = new Bundle();                               
        
        msg.setData(bundle);
        
        if(name.length()>0&&data.length()>0)
        {
        	bundle.putString(name, data);
        }
        
        uiHandler.sendMessage(msg);
		
		
	}
	
	
	/**
	 * Works like sendCommandByName, but honours commandsSuspended, logs through writeLog, and
	 * hands the text to sendCommand. stopAfter becomes pendingStop, so MSG_UI_COMPLETE is posted
	 * once every line of this command has been sent.
	 */
	public void sendCommandWithFlag(int carId, String commandName, boolean stopAfter)
	{
		
		if(commandsSuspended)return;
		
		writeLog("send com fdb-"+commandName);
		
		Cursor cur;
		
		if(carId>0)
		{
			cur=database.rawQuery("select * from commands where (cname = ?)and(carid=?) ;",new String[]{commandName,Integer.toString(carId)});
			
			if(cur.getCount()==0)
			{
				Toast.makeText(getBaseContext(), "Command with this name not found!",Toast.LENGTH_LONG).show();
				cur.close();
			}
			else
				{
					cur.moveToFirst();
					

					int cIndex=cur.getColumnIndex("ccom");
			
					String com="";
						
					try 
					{
						com=cipher.decrypt(NativeFunc.invokeNativeFunction(), cur.getString(cIndex));
					}
					catch (Exception ex)
					{
						Log.e("MDERR1", ex.getMessage());
						cur.close();							
						return;
					}
						
					cur.close();
						
					pendingStop=stopAfter;
											
					sendCommand(com);
			
				}
		}
	}
	
	
	
	
	
	
	/**
	 * With no adapter, nothing starts. With Bluetooth off, it only asks the user to enable it and
	 * does not start listening. Only an adapter that is already on leads to startListening here.
	 * enableBluetooth is stored first, so a later startListening call is not blocked.
	 */
	public void startBluetooth(Activity activity,boolean enableBt)
	{
		enableBluetooth=enableBt;
		boolean enabled=false;
		
		bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter==null) 
		{
			// device has no Bluetooth
		} 
		else 
		{
			if (!bluetoothAdapter.isEnabled()&&!bluetoothAdapter.isEnabled()) 
			{
			    activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestEnableCode);
			} 
			else
			{
				enabled=true;
			}
		}
		if(enabled)
		{
			startListening();
		}
	}	
	
    /**
     * Start the ConnectThread to initiate a connection to a remote device.
     * @param device  The BluetoothDevice to connect
     */
    
	
    public synchronized void connectToDevice(BluetoothDevice device) 
    {
        Log.d(logTag, "connect to: " + device);

        
        // Cancel any thread attempting to make a connection
        if (state == STATE_CONNECTING) 
        {
            if (connectThread != null) {connectThread.cancel(); connectThread = null;}
        }

        // Cancel any thread currently running a connection
        if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}

        // Start the thread to connect with the given device
        connectThread = new ConnectThread(this,device);
        connectThread.start();
        
        // State becomes CONNECTING after the thread starts. Both this method and onSocketConnected
        // are synchronized on this object, so onSocketConnected cannot run in the middle of this
        // method.
        setState(STATE_CONNECTING);
    }	


    /**
     * Start the ConnectedThread to begin managing a Bluetooth connection
     * @param socket  The BluetoothSocket on which the connection was made
     * @param device  The BluetoothDevice that has been connected
     */
    public synchronized void onSocketConnected(BluetoothSocket socket, BluetoothDevice device) {
        Log.d(logTag, "connected");

        // Cancel the thread that completed the connection
        if (connectThread != null) {connectThread.cancel(); connectThread = null;}

        // Cancel any thread currently running a connection
        if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}


        // Cancel the accept thread
        if (listenThread != null) {listenThread.cancel(); listenThread = null;}

        
        // Start the thread to manage the connection and perform transmissions
        connectedThread= new ConnectedThread(this,socket);
        connectedThread.start();
        // Send the name of the connected device back to the UI Activity
        
        Message msg=uiHandler.obtainMessage(MSG_UI_CONNECTED);
        
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
        
        
        setState(STATE_CONNECTED);
    }    

    
    
	/**
	 * Also points commBridge at the same handler, so bridge messages reach the current screen.
	 * commBridge is null until onCreate has run.
	 */
	public void setUiHandler(Handler h)
	{
		uiHandler=h;
		
		if(commBridge!=null) commBridge.setHandler(h);
	}
	
    
	
	/**
	 * Stops everything first (the queue is cleared only if stopQueue), starts a 3 s countdown and
	 * switches to Bluetooth. With an adapter present it connects to the first bonded device whose
	 * name equals deviceName, and returns without connecting when none matches. Only when
	 * bluetoothAdapter is still null is the name kept in pendingDeviceName and startBluetooth
	 * called with enabling on.
	 */
	public void connectToBondedDevice(String deviceName,Activity activity,boolean stopQueue)
	{
        stopAll(stopQueue);
        startCountdown(3);
		
		bridgeActive=false;
		
		pendingDeviceName="";
		
		if(bluetoothAdapter!=null)
		{
			Set<BluetoothDevice> pairedDevices=bluetoothAdapter.getBondedDevices();

	        for(BluetoothDevice bondedDevice:pairedDevices) 
	        {	        	
	            if(bondedDevice.getName().equals(deviceName))
	            {
	                connectToDevice(bondedDevice);
	                return;
	            }
	        }
			
			
			return;
		}	
		
		pendingDeviceName=deviceName;
		
		startBluetooth(activity,true);
	}
		

	/**
	 * Filters the sender, then matches the text against the locate, arm and disarm codes, the
	 * smscodes table and the encrypted command codes, in that order; the first match wins. With
	 * checkControlPhone false, any sender is accepted and empty input is not rejected.
	 */
	public void handleIncomingSms(String sender,String text, Boolean checkControlPhone)
	{
		Cursor cur;
		
		// the sender's number and the code are secrets, only log their lengths
		Log.e("GMRC","SMS incoming p0-"+sender.length()+" x "+text.length());
		writeLog("SMS incoming p0-"+sender.length()+" x "+text.length());

		// Starts true when no sender check is asked for; when the check runs, it is reset to false
		// and set only by a control-phone match.
		boolean accepted=!checkControlPhone;
				
		if(checkControlPhone)
		{
			if(sender.length()==0||text.length()==0)
			{
				writeLog("SMS incoming p0 return-"+Integer.toString(sender.length())+" x "+Integer.toString(text.length()));
				
				Log.e("GMRC","sms number or lenght is empty");
				
				return;
			}
			
			
			Log.e("GMRC","SMS incoming p1");
			writeLog("SMS incoming p1");
		}
		
		
		if(checkControlPhone)
		{
			accepted=false;
			Log.e("GMRC","SMS incoming p3");
			Log.e("GMRC","SMS incoming c1-"+controlPhone.length());
			Log.e("GMRC","SMS incoming c2-"+controlPhone2.length());
			
			writeLog("SMS incoming c1-"+controlPhone.length()+" x c2-"+controlPhone2.length());
			
			
			if(controlPhone.length()>0)
			{
				Log.e("GMRC","SMS incoming l>0");
				// Substring match, so a sender "+4412345" is accepted when controlPhone is
				// "12345". Either control phone is enough, and an empty setting is skipped rather
				// than matching everything.
				if(sender.contains(controlPhone))
				{
					Log.e("GMRC","SMS incoming p=true1");
					accepted=true;
					
					writeLog("SMS p1");
					
				}
				 
			}
			
			   	
			if(controlPhone2.length()>0)
			{
				Log.e("GMRC","SMS incoming l1>0");	
				if(sender.contains(controlPhone2))
				{
					Log.e("GMRC","SMS incoming p=true2");
					accepted=true;
					
					writeLog("SMS p2");
				}
			}
		}		
		
		writeLog("SMS pr-"+Boolean.toString(accepted));
		
		if(accepted)
		{
			Log.e("GMRC","SMS incoming p4");
			
		   	writeLog("SMS process");
					   	
		   	// the SMS control codes are secrets, only log whether they are set
		   	Log.e("GMRC","arm code-"+(armSmsCode.length()>0?"***":""));
		   	Log.e("GMRC","disarm code-"+(disarmSmsCode.length()>0?"***":""));
		   	Log.e("GMRC","locate code-"+(locateSmsCode.length()>0?"***":""));
		   	
		   	// Locate is tested before arm and disarm, so if two codes are configured to the same
		   	// text, locate wins.
		   	if(text.equals(locateSmsCode))
		   	{
		   		sendMessageWithData(MSG_UI_LOC, "phone", sender);
		   		
		   		Log.e("GMRC","SMS incoming locate");
		   	}
		   	else
		   		if(text.equals(armSmsCode))
			   	{
			   		sendMessageWithData(MSG_BT_ARM, "", "");
			   		
			   		Log.e("GMRC","SMS incoming arm");
			   	}
		   		else
				   	if(text.equals(disarmSmsCode))
				   	{
				   		sendMessageWithData(MSG_BT_DISARM, "", "");
				   		
				   		Log.e("GMRC","SMS incoming disarm");
				   	}
				   	else
				   	{				
						
						// Each row matches on either its normal code or its secure code_s. With
						// resetSmsCodes defaults, "*015#" and "*015S#" both find page 1, binding
						// 5; only the second gives codeSecure true.
						cur=database.rawQuery("select * from smscodes where (code = ?)or(code_s = ?);",new String[]{text,text});
								
						if(cur.getCount()>0&&cur.moveToFirst())
						{
							String cs=cur.getString(cur.getColumnIndex("code_s"));
							
							if(cs==null) cs="";	
							
							// While not connected, the binding is stored in the fields and the UI
							// is asked through MSG_UI_SMS_ASK_PQ. While connected, those fields
							// are reset and bind, page and bsec go to the UI directly in
							// MSG_UI_SMS_STAT.
							if(state!=STATE_CONNECTED)
							{
								bindNumber=cur.getInt(cur.getColumnIndex("bnum"));
								codeSecure=cs.equals(text);
								pageNumber=cur.getInt(cur.getColumnIndex("page"));
								
								sendMessageWithData(MSG_UI_SMS_ASK_PQ, "", "");
								
								Log.e("GMRC","SMS incoming sms con");
							}
							else
							{
								bindNumber=-1;
								codeSecure=false;
								pageNumber=-1;
								
								
								Message msg=uiHandler.obtainMessage(MSG_UI_SMS_STAT);
						        
						        Bundle bundle = new Bundle();
						        msg.setData(bundle);
						        
						        bundle.putInt("bind", cur.getInt(cur.getColumnIndex("bnum")));
						        bundle.putInt("page", cur.getInt(cur.getColumnIndex("page")));
						        bundle.putBoolean("bsec", cs.equals(text));
						        
						        uiHandler.sendMessage(msg);
						        
								Log.e("GMRC","SMS incoming bind-"+Integer.toString(cur.getInt(cur.getColumnIndex("bnum"))));
							}
							
							cur.close();
						}
						else
						{
							cur.close();
							
							// comcode holds ciphertext, so the SMS text is encrypted with the same
							// cipher and compared. A match requires encrypt to give the same
							// output for the same input.
							cur=database.rawQuery("SELECT carid,cname FROM commands WHERE comcode=?",new String[]{cipher.encrypt(NativeFunc.invokeNativeFunction(),text)});
							
							if(cur.getCount()>0&&cur.moveToFirst())
							{
								if(state!=STATE_CONNECTED)
								{
									selectedCarId=cur.getInt(cur.getColumnIndex("carid"));
									selectedCommandName=cur.getString(cur.getColumnIndex("cname"));
									sendMessageWithData(MSG_UI_SMS_ASK_PQ, "", "");
									Log.e("GMRC","SMS incoming conn 2");
								}
								else
								{
									// While connected, the command is sent at once with stopAfter
									// true, so the UI sees MSG_UI_SMS_FORMCON now and
									// MSG_UI_COMPLETE when the last line has been sent.
									sendMessageWithData(MSG_UI_SMS_FORMCON, "", "");
									
									selectedCarId=-1;
									selectedCommandName="";
									sendCommandWithFlag(cur.getInt(cur.getColumnIndex("carid")), cur.getString(cur.getColumnIndex("cname")), true);
									Log.e("GMRC","SMS incoming scom");
								}
							}
							
							cur.close();
						}
				   	}		   	
		   	
		}
		
		
	}          

	/**
	 * Appends one queue entry per line of com, with its delay in the parallel list.
	 * "ATZ#500\r\nATI" with commandDelay 100 gives queue [ATZ, ATI] and delays [500, 100]. Only
	 * the first '#' splits, so "A#B#5" gives "A" with the default delay because "B#5" parses to 0.
	 * A blank line becomes an empty entry, later sent as just "\r".
	 */
	public void queueCommands(String com, boolean send)
	{
		
        boolean connected=false;
        
        if(bridgeActive)
        {
        	if(commBridge.isConnected())connected=true;
        }
        else
        {
        	if(state==STATE_CONNECTED)
            {
        		connected=true;
            }
        }
        
		// && binds tighter than ||, so this returns when com is empty, or when send is true and
		// the transport is down. With send false, the lines are queued whatever the connection.
		if(send&&connected==false||com.equals("")) return;
		
		// Any running queue timer is stopped before appending; callers that send at once follow
		// with sendNextCommand, which starts a fresh one.
		cancelCommandTimer();
		
		while(com.length()>0)
		{
			String pc;
			
			if(com.contains("\n"))
			{
				pc=com.substring(0, com.indexOf("\n")+1);
				com=com.substring(com.indexOf("\n")+1,com.length());
			}
			else
			{
				pc=com;
				com="";
			}
			
			if(pc.contains("\n")) pc=pc.replace("\n", "");
			
			if(pc.contains("\r")) pc=pc.replace("\r", "");
			
            if(pc.contains("#"))
            {
            
            	String p0=pc.substring(0, pc.indexOf("#"));
            		
            	String p1=pc.substring(pc.indexOf("#")+1,pc.length());
				
				commandQueue.add(p0);
		
				int td=parseIntSafe(p1);
				
				if(td==0)td=commandDelay;
				
				commandDelays.add(td);
					            	
            }
            else
            {
            	commandQueue.add(pc);
            	
            	commandDelays.add(commandDelay);
            	
            }	
            
            
		}			
	}

	
	/**
	 * Tears down any current connection (clearing the queue only if stopQueue), switches to the
	 * TCP bridge and starts ConnectTask with the bridge, address, port, the task itself, context
	 * and both handlers. From API 11 on, plain execute runs AsyncTasks one after another, so the
	 * thread-pool executor keeps this task from waiting behind others.
	 */
	public void startSendTask(boolean stopQueue)
	{
		stopAll(stopQueue);
		
		bridgeActive=true;
		
		sendTask=new ConnectTask();
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,commBridge,wifiIp,wifiPort,sendTask,getBaseContext(),uiHandler,bridgeHandler);
			else 	sendTask.execute(commBridge,wifiIp,wifiPort,sendTask,getBaseContext(),uiHandler,bridgeHandler);
	}

	/**
	 * Reads state and connectedThread together under the lock, but writes outside it, so a slow
	 * write does not block other synchronized methods. It returns silently when not connected.
	 */
	public void writeBytes(byte[] buffer) 
	{
        // Create temporary object
        ConnectedThread r;
        // Synchronize a copy of the ConnectedThread
        synchronized (this) {
            if (state != STATE_CONNECTED) return;
            r = connectedThread;
        }
        // Perform the write unsynchronized
        r.write(buffer);
    } 
	
	/**
	 * Returns -1 when no car has that name; with duplicate names, the first row returned wins.
	 */
	public int getCarId(String carName)
	{
		Cursor cur = database.query("cars",null,"carname=?",new String[] {carName},null,null,null);
		
		int carId=-1;
		
		if(cur.moveToFirst())
		{
			carId=cur.getInt(cur.getColumnIndex("carid"));
		}
		
		cur.close();
		
		return carId;
	}
	
	
	/**
	 * Gives "carname-cname" for every command. Because of the LEFT JOIN, a command whose car row
	 * is missing gets a null car name, which string concatenation turns into "null-cname".
	 */
	public List getCommandCarNames()
	{
		List result=new ArrayList();
		
		String qr="SELECT a.cname,b.carname FROM commands as a LEFT JOIN cars as b ON a.carid = b.carid;";
		
		Cursor cur;
		cur=database.rawQuery(qr,null);
		
		if(cur.getCount()>0&&cur.moveToFirst())
		{
			do
			{
				result.add(cur.getString(cur.getColumnIndex("carname"))+"-"+
						   cur.getString(cur.getColumnIndex("cname")));
			}
			while(cur.moveToNext());
		}
		
		cur.close();
		
		return result;
	}
	
	
	
	
	
	/**
	 * commit writes synchronously, so the value is on disk when this returns.
	 */
	public void setDelay(int delay)
	{
		commandDelay=delay;
		
		SharedPreferences.Editor pe=PreferenceManager.getDefaultSharedPreferences(this).edit();			
		
		pe.putInt("delay", commandDelay);
		
		pe.commit();		
	}
	
    /**
     * Always cancels the queue timer, disconnects the bridge when it is active, cancels all three
     * Bluetooth threads, sets STATE_NONE and posts MSG_UI_STOP. With stopQueue false, pending
     * lines survive so they can be sent after reconnecting.
     */
    public synchronized void stopAll(boolean stopQueue) 
    {
		
    	if(stopQueue)
    	{
            commandQueue.clear();
            commandDelays.clear();    		
    	}
        
        cancelCommandTimer();
    	
        Log.d(logTag, "stop");

        
        
        if(bridgeActive)
        {
        	commBridge.disconnect();
        	
        }
        
        // Cancel any thread attempting to make a connection
        if (connectThread != null) {connectThread.cancel(); connectThread = null;}

        // Cancel any thread currently running a connection
        if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}

        // Cancel the accept thread
        if (listenThread != null) {listenThread.cancel(); listenThread = null;}

        
        setState(STATE_NONE);

		
		Message msg=uiHandler.obtainMessage(MSG_UI_STOP);
        
        Bundle bundle = new Bundle();
        
        msg.setData(bundle);
        uiHandler.sendMessage(msg);        
    }           
	
    
	/**
	 * Returns every carname in query order, or an empty list when the table is empty.
	 */
	public List getCarNames()
	{
		List result=new ArrayList();
		
		Cursor cur;
		cur=database.query("cars",null,null,null,null,null,null);
		
		if(cur.moveToFirst())
		{
			int nameIndex=cur.getColumnIndex("carname");
			
			do
			{
				
				result.add(cur.getString(nameIndex));
				
			}
			while(cur.moveToNext());
			
		}
		
		cur.close();
		
		return result;
	}
	
	
	
	/**
	 * Replaces any running countdown. The duration is in seconds, with a 100 ms tick: 3 becomes a
	 * 3000 ms FlagResetTimer.
	 */
	public void startCountdown(int duration)
	{
		cancelReconnectTimer();
		
		countdownActive=true;
		
		reconnectTimer=new FlagResetTimer(this,duration*1000, 100);
	
		reconnectTimer.start();
	}	
	
	
	/**
	 * Ignored while suspended. If state is not CONNECTED, the lines are only queued and
	 * MSG_UI_QUEUE_EMPTY is posted. Otherwise they are queued and sent at once when the current
	 * transport is up; in bridge mode that is commBridge.isConnected().
	 */
	public void sendCommand(String command)
	{
		if(commandsSuspended)return;
		
		boolean connected=false;

		if(state!=STATE_CONNECTED)
		{
			queueCommands(command,false);
			
			sendMessageWithData(MSG_UI_QUEUE_EMPTY, "","");		
			
			return;	
		}	
		else
		{
			if(bridgeActive)
			{
				if(commBridge.isConnected())connected=true;
			}
			else
			{
				if(state==STATE_CONNECTED)
				{
					connected=true;
				}
			}
			
			if(connected)
			{
					queueCommands(command,true);
					
					sendNextCommand();
			}
		}		
		
		
	}

	
	
	/**
	 * With fromAssets, copies the bundled elmcom.db into the app's database path in 1 KB chunks.
	 * Otherwise it restores the backup from /gmrcbkp/elmcom on external storage over the live
	 * file, which requires mounted media. Any exception is shown as a Toast, not thrown.
	 */
	public void copyDatabase(boolean fromAssets)
    {    
		copyingDb=true;
    	 try 
    	 {
    	        File sd = Environment.getExternalStorageDirectory();
    	        File data = Environment.getDataDirectory();

    	        if (fromAssets || android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) 
    	        {
    	            if(fromAssets)
    	            {
      	              InputStream myInput = getBaseContext().getAssets().open("elmcom.db");
      	 
      	              File f1=new File("//data//com.lansatec.gmrc//databases//elmcom");
      	              
      	              if(!f1.exists()) f1.mkdir();
      	              
      	              // Both streams are closed when the block ends, even if read or write throws.
      	              try (myInput; OutputStream myOutput = new FileOutputStream(String.format("//data//data//%s//databases//","com.lansatec.gmrc")+"elmcom"))
      	              {
      		          byte[] buffer = new byte[1024];
      		          int length;
      		          while ((length = myInput.read(buffer)) > 0)
      		          {
      		                  myOutput.write(buffer, 0, length);
      		          }
      		          myOutput.flush();
      	              }
    	            }
    	            else
    	            {
        	            String backupDBPath ="/gmrcbkp/elmcom";
        	            
        	            File backupDB = new File(sd, backupDBPath);
        	            
        	            String currentDBPath = "//data//com.lansatec.gmrc//databases//elmcom";
        	            
        	            File currentDB = new File(data, currentDBPath);
        	            
        	            
        	            // The backup is opened before the helper is closed, so a missing backup
        	            // file throws FileNotFoundException while the live connection is still
        	            // open.
        	            try (FileChannel src = new FileInputStream(backupDB).getChannel())
        	            {
        	            	// the app's connection is closed while its file is replaced, then opened on the restored file
        	            	dbHelper.close();
        	            	try (FileChannel dst = new FileOutputStream(currentDB).getChannel())
        	            	{
        	            		dst.transferFrom(src, 0, src.size());
        	            	}
        	            	finally
        	            	{
        	            		// Reopened in finally, so database points to an open connection
        	            		// even when the transfer fails.
        	            		database=dbHelper.getWritableDatabase();
        	            	}
        	            }
        	            
        	            Toast.makeText(getBaseContext(), currentDB.toString(),Toast.LENGTH_LONG).show();
    	            	
    	            }

    	        }
    	    } catch (Exception e) 
    	    
    	    {

    	        Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();

    	    }

    }	
	
	
	/**
	 * Most numeric settings are stored as strings and go through parseIntSafe, so bad text becomes
	 * 0; only reconnectTime and disconnectTime are then corrected. An exception, such as a
	 * ClassCastException for a key stored with another type, stops loading at that key and leaves
	 * later fields at their old values.
	 */
	public void loadPreferences()
	{
		try
		{
			SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(this);
			
			commandDelay=pref.getInt("delay",100);
			
			wifiIp=pref.getString("wifi_ip",getBaseContext().getString(R.string.pref_wip_def));
			wifiPort=parseIntSafe(pref.getString("wifi_port",getBaseContext().getString(R.string.pref_wport_def)));

			atspDelay=parseIntSafe(pref.getString("atsp_delay",getBaseContext().getString(R.string.pref_atspdelay_def)));			
										
			statDelay=parseIntSafe(pref.getString("stat_delay",getBaseContext().getString(R.string.pref_sdelay_def)));
			
			shakeThreshold=parseIntSafe(pref.getString("shake_th",getBaseContext().getString(R.string.pref_shaketh_def)));
			
			shakeEnabled=pref.getBoolean("shake_on", false);
			
			alarmCommand=pref.getString("alarm_com","");
			armCommand=pref.getString("arm_com","");
			disarmCommand=pref.getString("disarm_com","");
			
			keepScreenOn=pref.getBoolean("keep_screen",false);
			
			bluetoothVisibility=pref.getBoolean("bt_visibility",false);
			
			planEnabled=pref.getBoolean("pland",false);
			
			proximityEnabled=pref.getBoolean("proximity_on",false);
			proximityMac=pref.getString("proximity_mac", "");
			proximityMinCommand=pref.getString("proximity_min_com","");
			proximityMaxCommand=pref.getString("proximity_max_com","");
			
			proximityMin=parseIntSafe(pref.getString("proximity_min","50"));
			proximityMax=parseIntSafe(pref.getString("proximity_max","80"));
			
			proximityDelay=parseIntSafe(pref.getString("proximity_delay", "5"));
			
			armDelay=parseIntSafe(pref.getString("arm_delay",getBaseContext().getString(R.string.pref_arm_def)));
			alarmDelay=parseIntSafe(pref.getString("alarm_delay",getBaseContext().getString(R.string.pref_alarm_def)));
			
			disarmCode=pref.getString("disarm_code",getBaseContext().getString(R.string.pref_disarm_def));
			
			rearmDelay=parseIntSafe(pref.getString("rearm_delay",getBaseContext().getString(R.string.pref_rearm_def)));
			
			alarmInfoType=parseIntSafe(pref.getString("alarm_info_type","0"));
			alarmPhone=pref.getString("alarm_phone","");			
			alarmSmsMessage=pref.getString("alarm_sms_mess",getBaseContext().getString(R.string.pref_sum_asmsmess_def));
			
			controlPhone=pref.getString("control_phone","");
			controlPhone2=pref.getString("control_phone1","");
			armSmsCode=pref.getString("arm_sms_code","");
			disarmSmsCode=pref.getString("disarm_sms_code","");
			locateSmsCode=pref.getString("locate_sms_code","");
			
			remotePhone=pref.getString("remote_phone", "");
			
			selectedCar=parseIntSafe(pref.getString("selected_car", "1"));

			smsTimeEnabled=pref.getBoolean("sms_time", false);
			
			
			reconnectTime=parseIntSafe(pref.getString("reconnect_time", "60"));
			disconnectTime=parseIntSafe(pref.getString("disconnect_time", "10"));
			
			if(reconnectTime<=0) reconnectTime=60;
			
			if(disconnectTime<=0) disconnectTime=10;
			
			
			proximityDisarmDelay=parseIntSafe(pref.getString("proximity_arm_delay", "300"));
						
			proximityAutoOff=pref.getBoolean("proximity_soff", true);
			
			sendGps=pref.getBoolean("send_gps", false);
			
			startArmed=pref.getBoolean("start_armed", false);
			
			oneButtonMode=pref.getBoolean("one_but_mode", false);
			
			// When the key is missing, this becomes 1, not the field's initial 1000.
			connectDelay=parseIntSafe(pref.getString("con_delay", "1"));
			
			stopDelay=parseIntSafe(pref.getString("sstop_time", "15"));
			
	        fpMode=pref.getBoolean("fpmode", false);
	        	
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}	
			
	}	
	
    /**
     * Appends one line "yyyyMMdd_HHmmss:message" to gmrclog.txt at the external storage root. The
     * file is created if needed and is opened and closed on each call; failures are only printed.
     */
    public void writeLog(String message)
    {
    	if(!logToFile)return;
    	
    	String rootPath=Environment.getExternalStorageDirectory().getPath()+"/";
    	
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        
        try
        {
             File out = new File(rootPath+"gmrclog.txt");
             
            if (!out.exists()) 
            {
                out.createNewFile();
            }

            BufferedWriter bufferWriter = new BufferedWriter(new FileWriter(out, true));

            bufferWriter.append(timeStamp+":"+message);
            bufferWriter.newLine();
            bufferWriter.flush();
            bufferWriter.close();        
        }
       
       catch(Exception ex)
       {
    	   ex.printStackTrace();
       }
    }
    
    
    /**
     * Requires bluetoothAdapter, which only startBluetooth sets. The name list is rebuilt,
     * MSG_UI_DEVICES is posted, and the return value is true when at least one device is bonded.
     */
    public boolean refreshBondedDevices()
    {
    	Set<BluetoothDevice> bondedDevices=bluetoothAdapter.getBondedDevices();
        
        bondedDeviceNames.clear();
        
        for (BluetoothDevice d: bondedDevices)
        {
        	bondedDeviceNames.add(d.getName());        	
        }
        
        Message msg=uiHandler.obtainMessage(MSG_UI_DEVICES);
        
        Bundle bundle = new Bundle();
       
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
        
        return bondedDeviceNames.size()>0;
    }
    
    
    public void notifyConnectionUpdate()
    {
    	Message msg=uiHandler.obtainMessage(MSG_UI_UNCONNECTED);
        
        Bundle bundle = new Bundle();
       
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
    }    
    
    /**
     * Sets state directly instead of through setState, so the disconnect timer is not cancelled
     * here. Then it refreshes the bonded list, starts an AcceptThread and posts MSG_UI_LISTENING.
     */
    public void startListening()
    {
    	if(!enableBluetooth)return;		

    	state = STATE_NONE;
        
    	refreshBondedDevices();
		
    	listenThread=new AcceptThread(this);
    	listenThread.start();
        
        Message msg=uiHandler.obtainMessage(MSG_UI_LISTENING);
        
        Bundle bundle = new Bundle();
       
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
    }
    
    
	DisconnectTimer disconnectTimer=null;
	
	public void cancelDisconnectTimer()
	{
		if(disconnectTimer!=null)
		{
			disconnectTimer.cancel();
			disconnectTimer=null;
		}
	}
	
	/**
	 * Restarted on each sent line, so it measures idle time since the last send. disconnectTime is
	 * in minutes with a 1 s tick; setState cancels it on any state change.
	 */
	public void startDisconnectTimer()
	{
		cancelDisconnectTimer();
		
				disconnectTimer=new DisconnectTimer(this,disconnectTime*60*1000, 1000);
				disconnectTimer.start();
				
				Log.e("DSC","start discon timer "+Integer.toString(disconnectTime));
	}
	
	QueueTimer commandTimer=null;
	FlagResetTimer reconnectTimer=null;
	
	/**
	 * Parallel lists: entry i of commandDelays is the delay after sending entry i of commandQueue.
	 * Every add, remove and clear here touches both, and that must stay so.
	 */
	public List commandQueue=new ArrayList();
	List commandDelays=new ArrayList();
	
	public String pendingDeviceName="";
	
	public void clearSavedDevice()
	{
		pendingDeviceName="";
	}
	
	
	/**
	 * Sends the head of the queue and schedules the next step. An empty queue only posts
	 * MSG_UI_COMPLETE if pendingStop. Otherwise it restarts the 3 s countdown, removes the head
	 * and its delay, sends it with "\r" appended, then starts a QueueTimer with that delay.
	 */
	public void sendNextCommand()
	{
		if(commandsSuspended)return;
		
		if(commandQueue.size()==0)
		{
			if(pendingStop)
			{
				sendMessageWithData(MSG_UI_COMPLETE, "", "");
			}
			
			pendingStop=false;
		}
		else
		{	
			startCountdown(3);
		
			int delay=(Integer) commandDelays.get(0);
				
			boolean atf=false;
			
			String com=(String) commandQueue.get(0)+"\r";
			
			// Case-sensitive. Such a line does not start a QueueTimer unless fpMode is on, so the
			// chain pauses after it.
			if(com.startsWith("at@1")) 
			{
				atf=true;
			}		
			
			commandQueue.remove(0);
			commandDelays.remove(0);
							
			if(bridgeActive)
			{
				
				if(commBridge.isConnected())
				{
				      try 
				      {						                    	
				    	  commBridge.send(com);
				    	  
				    	  // No disconnect timer for lines starting with "AT" or exactly three
				    	  // characters with the "\r": "ATZ\r" and "12\r" skip it, "0100\r" starts
				    	  // it.
				    	  if(com.startsWith("AT")||com.length()==3);
				    	  else
				    	  {
				    		startDisconnectTimer();
				    	  }
				      }
				      catch (IOException e) 
				      {     
				    	  e.printStackTrace();
				    	  notifyConnectionUpdate();
				    	  stopAll(true);
				      }
					
				}
				
				// Checked again after the send, so a bridge that dropped during the send also
				// tears down and clears the queue.
				if(commBridge.isConnected()==false)
				{
					notifyConnectionUpdate();
					stopAll(true);
				}
				
			
			}
			else
			{									        
				if(state==STATE_CONNECTED)
			            {
							Log.e("TTT","send="+com);
				            writeBytes(com.getBytes());
				            
				            startDisconnectTimer();
				    }
			}
			
			cancelCommandTimer();
			
			if(atf==false||fpMode) 
			{
				commandTimer=new QueueTimer(this,delay,delay);
				commandTimer.start();					
			}
		}			
	}
	
	/**
	 * Creates /gmrcbkp on external storage if needed and copies the live database file there as
	 * elmcom, only when media is mounted. The result path or any exception is shown as a Toast.
	 */
	public void backupDatabase()
    {
		
    	
    	 try 
    	 {
    	        File backupDir=new File(Environment.getExternalStorageDirectory()+"/gmrcbkp");
    	        
    	        if(!backupDir.exists())backupDir.mkdir();
    	        
    	        File sd = Environment.getExternalStorageDirectory();
    	        File data = Environment.getDataDirectory();

    	        String currentDBPath = "//data//com.lansatec.gmrc//databases//elmcom";
    	        
    	        File currentDB = new File(data, currentDBPath);
    	        
    	        String backupDBPath ="/gmrcbkp/elmcom";
    	        
    	        File backupDB = new File(sd, backupDBPath);

    	        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) 
    	        {
    	            try (FileChannel src = new FileInputStream(currentDB).getChannel();
    	            	FileChannel dst = new FileOutputStream(backupDB).getChannel())
    	            {
    	            	dst.transferFrom(src, 0, src.size());
    	            }
    	            
    	            Toast.makeText(getBaseContext(), backupDB.toString(), Toast.LENGTH_LONG).show();

    	        }
    	    } catch (Exception e) 
    	    
    	    {
    
    	       Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();

    	    }
    	
    	
    }
	
	public void cancelCommandTimer()
	{
		if(commandTimer!=null)
		{
			commandTimer.cancel();
			commandTimer=null;
		}
	}
	
	public void cancelReconnectTimer()
	{
		if(reconnectTimer!=null)
		{
			reconnectTimer.cancel();
			reconnectTimer=null;
		}
	}
	
	/**
	 * Deletes every row, then inserts 27 defaults: pages 0 to 2, binds 1 to 9. Page 1, bind 5 gets
	 * code "*015#" and code_s "*015S#".
	 */
	public void resetSmsCodes()
	{
		database.execSQL("delete from smscodes;");
		
		ContentValues cv=new ContentValues();
		
		for(int page=0;page<=2;page++)
		{
			for(int i=1;i<10;i++)
			{
				// The same ContentValues is reused, so it is cleared to keep fields from the
				// previous row out of this insert.
				cv.clear();
				cv.put("page",Integer.toString(page));		
				cv.put("bnum",Integer.toString(i));
				cv.put("code","*0"+Integer.toString(page)+Integer.toString(i)+"#");
				cv.put("code_s","*0"+Integer.toString(page)+Integer.toString(i)+"S#");
				
				database.insert("smscodes", null, cv);
			}
		}
		
		
	}
	
	/**
	 * Blanks 54 keys, "p0b1" to "p2b9" and each one with "S" appended, and commits them together.
	 */
	public void clearBindingPrefs()
	{
		SharedPreferences.Editor pe=PreferenceManager.getDefaultSharedPreferences(this).edit();
		
		
		
		for(int page=0;page<=2;page++)
		{
			for(int i=1;i<10;i++)
			{
				pe.putString("p"+Integer.toString(page)+"b"+Integer.toString(i),"");
				pe.putString("p"+Integer.toString(page)+"b"+Integer.toString(i)+"S","");
			}
		}
		
		
		pe.commit();
		
	}	
	
	
	
	
	
	/**
	 * The database counts as filled only when both cars and pagebuts have rows. A failed cars
	 * query leaves dbFilled false, and any pagebuts failure forces it false. Only the delay
	 * preference is read here; the other settings wait for loadPreferences.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		dbHelper=new DatabaseHelper(getApplicationContext());
		database=dbHelper.getWritableDatabase();	
		
		boolean dbFilled=false;
		
		try
		{
			Cursor cur = database.query("cars",null,null, null, null, null, null);
			if(cur.getCount()==0)
			{
				cur.close();
				dbFilled=false;
			}
			else
			{
				cur.close();
				dbFilled=true;
			}
		}
		catch(Exception ex)
		{
			
		}

		
		try
		{
			Cursor cur = database.query("pagebuts",null,null, null, null, null, null);
			if(cur.getCount()==0)
			{
				cur.close();
				dbFilled=false;
			}
			else
			{
				cur.close();
			}
		}
		catch(Exception ex)
		{
			dbFilled=false;
		}			
		
		
		if(dbFilled==false)
		{
			// the bundled database is copied over the file while no connection holds it
			dbHelper.close();
			copyDatabase(true);
			database=dbHelper.getWritableDatabase();
		
			copyingDb=false;
			
			// The freshly copied database then gets the default SMS codes.
			resetSmsCodes();	
			
		}
		
		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(this);
		commandDelay=pref.getInt("delay",100);
		
		// The read handler must exist before the TcpClient that is given it.
		serviceHandler=new ReadHandler(this);
		
		commBridge=new TcpClient(serviceHandler);
        
    	Log.e("elmShared","on create");	
	}
	
	 
	/**
	 * Android calls onTerminate only in emulated processes, so on devices this teardown of
	 * connections and the database does not run. stopAll also posts to uiHandler.
	 */
	@Override
	public void onTerminate()
	{
		super.onTerminate();		
		
		stopAll(true);
		
		if(database!=null) database.close();
		if(dbHelper!=null) dbHelper.close();
		
    	Log.e("elmShared","on terminate");	
    	
    	
	}	
	
}
