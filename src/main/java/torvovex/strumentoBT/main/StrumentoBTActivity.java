/*
 * Main screen for a Bluetooth measuring instrument: it scans for a device whose name contains
 * BT_MODULE_NAME, hands it to BTComunication, and shows, stores and uploads the readings the
 * device sends. mReceiver drives discovery, bonding and connection state. mHandler receives state
 * changes and raw reads, feeds the bytes to organizeBuffer, which frames them from '$' to '!', and
 * then to decodeMessage, which updates DataView, the static InstrumentSettings fields and the
 * default SharedPreferences. Preference changes come back through SharedPreferenceChanged and
 * become commands queued on mBTCom. Readings are saved as records in the cages of a CageList
 * persisted through DbPersistence, and WebComunication can post them as a web form.
 */
package torvovex.strumentoBT.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class StrumentoBTActivity extends Activity
{
	
	/**
	 * Item ids added in onCreateOptionsMenu and matched again in onOptionsItemSelected.
	 */
	public static final int MENU_SETTING		= 0;
	public static final int MENU_CALIBRATION	= 1;
	/**
	 * Values of Message.what handled by mHandler. This class itself posts only CALIBRATION_RESULT
	 * (from the doCalibrate timeout) and AUTOSAMPLING (from StartAutoSampling); nothing here posts
	 * the others.
	 */
	public static final int MESSAGE_STATE_CHANGE		= 1;
	public static final int MESSAGE_READ				= 2;
	public static final int MESSAGE_WRITE				= 3;
	public static final int MESSAGE_CALIBRATION_RESULT	= 4;
	public static final int MESSAGE_AUTOSAMPLING	= 5;
	public static final int MESSAGE_FORCE_RECCONECT	= 6;
	/**
	 * Request code for the system enable-Bluetooth prompt. onActivityResult ignores the result;
	 * the ACTION_STATE_CHANGED broadcast handles the adapter turning on.
	 */
	private static final int REQUEST_ENABLE_BT		= 3;
	private SharedPreferences.OnSharedPreferenceChangeListener listener;
	private BluetoothAdapter	mBluetoothAdapter	= null;
	/**
	 * Stays false until a DTST status frame is decoded; until then SharedPreferenceChanged ignores
	 * the autosampling keys.
	 */
	private boolean				validStart			=false;
	private BTComunication 		mBTCom				= null;
	/**
	 * Cleared by doDiscovery and set again on ACTION_DISCOVERY_FINISHED; the sync button starts a
	 * search only while it is true, so clicks cannot overlap scans.
	 */
	private boolean				canInitNewDiscovery	= true;
	/**
	 * Set once a device with the right name is found, after which a finished discovery no longer
	 * restarts scanning; nothing in this class sets it back to false.
	 */
	private boolean				findValidDevice		= false;
	/**
	 * Set when the settings screen is opened and cleared in onResume; nothing else reads it.
	 */
	private boolean				callPreference		= false;
	/**
	 * timerAutoSampling repeats automatic recording; timer is the 60-second calibration timeout
	 * that an RCAL reply cancels early.
	 */
	private Timer				timerAutoSampling,timer;
	ProgressDialog progressDlg;
	/**
	 * Cages loaded from dbs in onCreate; selectCage is a 0-based position into this list, with -1
	 * meaning no cage is selected.
	 */
	private CageList 			gabbie;
	private int					selectCage;
	private DbPersistence		dbs;
	/**
	 * Holds one frame from '$' to '!' across several reads; bufDatiLenght counts its bytes and
	 * never passes bufDati.length-1, so the 0 terminator always fits.
	 */
	byte[] 						bufDati=new byte[1024];
	short						bufDatiLenght=0;
	/**
	 * Air saturation value sent in the last $CALI command, kept so a successful result can be
	 * copied into InstrumentSettings.SatInAria.
	 */
	private int 				Saturazione	=0;
	TextView 					lAlarm		=null;
	/**
	 * Set just before ShowDataActivity is started, so onResume knows to reload the selected cage
	 * from the database.
	 */
	private boolean				cageShowDataActivity=false;
	private boolean				showMv				=false;
	/**
	 * Set first thing in onDestroy; mHandler then drops every message.
	 */
	private boolean				OnDestroing			= false;
	private boolean				firstBTconnectionRequest=true;
	/**
	 * Guards the registration of the discovery actions, which doDiscovery would otherwise repeat
	 * on each call.
	 */
	private boolean				ricercaRegistrata	= false;
	/**
	 * Matched as a substring of the names reported by discovery, not as the full name.
	 */
	private static final String	BT_MODULE_NAME		= "TORVOVEX";

	/* INIZIO Funzioni e Variabili */

	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		// Handles adapter on/off, bonding results, discovery results and connection changes.
		// ACTION_STATE_CHANGED is registered in onCreate; the other four actions arrive only after
		// the first doDiscovery call.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ((BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())))
			{
				Log.d("BROADCAST_RECEIVER","ACTION_STATE_CHANGED");
				try
				{
					int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
					int oldState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);

					// Only the full TURNING_ON to ON step starts discovery and enables sync and
					// rec, and only ON to TURNING_OFF disables them; every other transition is
					// just logged.
					if ((newState == BluetoothAdapter.STATE_ON) && (oldState == BluetoothAdapter.STATE_TURNING_ON))
					{
						Log.d("BROADCAST_RECEIVER","BT STATE ON");
						doDiscovery();
						((Button) findViewById(R.id.sync)).setEnabled(true);
						((Button) findViewById(R.id.rec)).setEnabled(true);
					}
					else
					{
						if ((newState == BluetoothAdapter.STATE_TURNING_OFF) && (oldState == BluetoothAdapter.STATE_ON))
						{
							Log.d("BROADCAST_RECEIVER","BT TURNING OFF");
							((Button) findViewById(R.id.sync)).setEnabled(false);
							((Button) findViewById(R.id.rec)).setEnabled(false);
						}
						else
						{
							if ((newState == BluetoothAdapter.STATE_TURNING_ON) && (oldState == BluetoothAdapter.STATE_OFF))
							{
								Log.d("BROADCAST_RECEIVER","BT TURNING ON");
							}
							else
							{
								if ((newState == BluetoothAdapter.STATE_OFF) && (oldState == BluetoothAdapter.STATE_TURNING_OFF))
								{
									Log.d("BROADCAST_RECEIVER","BT STATE OFF");
								}
							}
						}
					}

				}
				catch (Exception e)
				{
					Log.e("BROADCAST_RECEIVER EXCEPTION",e.getMessage());
				}
			}
			else

			if ((BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())))
			{
				Log.d("BROADCAST_RECEIVER","ACTION_BOND_STATE_CHANGED");
				BluetoothDevice device;

				int prevBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,-1);
				int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,-1);

				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.d("BT-BONDCHANGE",String.valueOf(device.getName()));

				// Bond events matter only while BTComunication waits for pairing. A step out of
				// BONDING reports BONDED as success and NONE as failure through bondResult and
				// BondExecute. Any step out of BONDING ends the wait, even one to a third state.
				if (mBTCom.waitingForBonding)
				{
					// log dello stato di bond attuale
					switch (bondState)
					{
					case BluetoothDevice.BOND_BONDED:
						Log.d("BT-BONDCHANGE-Actual","Bond bonded");
						break;
					case BluetoothDevice.BOND_BONDING:
						Log.d("BT-BONDCHANGE-Actual","On bonding");
						break;
					case BluetoothDevice.BOND_NONE:
						Log.d("BT-BONDCHANGE-Actual","Bonded None");
						break;
					default:
						Log.d("BT-BONDCHANGE-Actual",String.format("%d",bondState));
						break;
					}

					// log dello stato di bond precedente
					switch (prevBondState)
					{
					case BluetoothDevice.BOND_BONDED:
						Log.d("-BT-BONDCHANGE-Prev","Bond bonded");
						break;
					case BluetoothDevice.BOND_BONDING:
						Log.d("BT-BONDCHANGE-Prev","On bonding");
						break;
					case BluetoothDevice.BOND_NONE:
						Log.d("-BT-BONDCHANGE-Prev","Bonded None");
						break;
					default:
						Log.d("BT-BONDCHANGE-Prev",String.format("%d",prevBondState));
						break;
					}

					if (prevBondState == BluetoothDevice.BOND_BONDING)
					{
						Log.d("BT-BONDCHANGE","Bonding Finished");
						if (bondState == BluetoothDevice.BOND_BONDED)
						{
							Log.d("BT","CORRECTLY BONDED");
							mBTCom.bondResult = true;
							mBTCom.BondExecute();
						}
						else
						{
							if (bondState == BluetoothDevice.BOND_NONE)
							{
								Log.d("BT","FAIL BONDED");
								mBTCom.bondResult = false;
								mBTCom.BondExecute();
							}
						}
						mBTCom.waitingForBonding = false;
					}
				}

				Log.d("BROADCAST_RECEIVER","END ACTION_BOND_STATE_CHANGED");
			}
			else
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action))
			{
				// Get the bluetooth device object from the Intent
				Log.d("BROADCAST_RECEIVER","ACTION_FOUND");
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device == null)
				{
					Log.d("BROADCAST_RECEIVER","ACTION_FOUND - NULL DEVICE");
				}
				else
				{
					Log.d("BROADCAST_RECEIVER","ACTION_FOUND DEVICE: "+device.toString());
					// The name can still be null on the first ACTION_FOUND. The receiver sleeps
					// one second on its thread, which is the main thread for a receiver registered
					// without a handler, then reads the name again; if it is still null, the
					// device is skipped.
					if (device.getName()==null)
					{
						Log.d("BROADCAST_RECEIVER","ACTION_FOUND - 1 NULL NAME DEVICE STRING");
						try {
							Thread.sleep(1000);
							if (device.getName()==null)
							{
								Log.d("BROADCAST_RECEIVER","ACTION_FOUND -2 NULL NAME DEVICE STRING");
								return;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
								return;
						}
					}
					// Discovery is cancelled before connecting, and findValidDevice is set so that
					// the ACTION_DISCOVERY_FINISHED that follows does not start a new scan.
					if (device.getName().contains(BT_MODULE_NAME))
					{
						if (mBluetoothAdapter != null)
						{
							mBluetoothAdapter.cancelDiscovery();
						}
						findValidDevice = true;
						Log.d("BT","FIND DEVICE");
						mBTCom.connect(device);
						Log.d("BROADCAST_RECEIVER","END ACTION_FOUND");
					}
				}
			}
			else
			// When discovery is finished
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
			{
				Log.d("BROADCAST_RECEIVER","ACTION_DISCOVERY_FINISHED");
				// While no matching device has been found, each finished scan starts another one,
				// so searching repeats until the instrument appears.
				canInitNewDiscovery = true;
				Log.d("BT","DISCOVERY FINISHED");
				if (findValidDevice == false)
				{
					doDiscovery();
				}
				Log.d("BROADCAST_RECEIVER","END ACTION_DISCOVERY_FINISHED");

			}
			else
			{
				if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action))
				{
					Log.d("BROADCAST_RECEIVER","ACTION_CONNECTION_STATE_CHANGED");
					int connState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
					// Maps the adapter connection state onto BTComunication's numeric states:
					// disconnected and disconnecting become 0, connecting and connected become 3.
					// These are the same codes the MESSAGE_STATE_CHANGE case in mHandler tells
					// apart.
					if (connState == BluetoothAdapter.STATE_DISCONNECTED)
					{
						Log.d("BROADCAST_RECEIVER", "DISCONNECT");
						mBTCom.setState(0);
					}
					else
					{
						if (connState == BluetoothAdapter.STATE_CONNECTED)
						{
							Log.d("BROADCAST_RECEIVER", "CONNECT");
							mBTCom.setState(3);
						}
						else
						{
							if (connState == BluetoothAdapter.STATE_CONNECTING)
							{
								Log.d("BROADCAST_RECEIVER", "CONNECTING");
								mBTCom.setState(3);
							}
							else
							{
								if (connState == BluetoothAdapter.STATE_DISCONNECTING)
								{
									Log.d("BROADCAST_RECEIVER", "DISCONNECTING");
									mBTCom.setState(0);
								}
							}
						}
					}
					Log.d("BROADCAST_RECEIVER","END ACTION_CONNECTION_STATE_CHANGED");
				}
				else
				{
					Log.d("BROADCAST_RECEIVER","NON USED EVENT");
				}
			}
		}// on Receive
	};// Broadcast Receiver

	private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Once OnDestroing is set, late reads, state changes and timer ticks are all ignored,
			// so none of them touch views that are being torn down.
			if (OnDestroing)
			{
			//Non farà più nulla se inizia la distruzione
			}
			else
			{
				switch (msg.what)
				{
				case MESSAGE_FORCE_RECCONECT:
					Log.d("MESSAGE_RECEIVER","FORCE_RECCONECT");
					doDiscovery();
					break;
					
				case MESSAGE_STATE_CHANGE:
					Log.d("MESSAGE_RECEIVER","MESSAGE_STATE_CHANGE");
					Button mSyncButton = (Button) findViewById(R.id.sync);

					// arg1 is the connection state: 3 shows the connected icon, 1 the waiting icon
					// (doDiscovery sets 1), and 0 the red icon. State 0 also zeroes every reading
					// and stops autosampling, so no zeroed values are recorded while disconnected.
					switch (msg.arg1)
					{
					case 3:
							Log.d("MESSAGE_RECEIVER","MESSAGE_STATE_CONNECTED");
						mSyncButton.setBackgroundResource(R.drawable.btc);
						break;
					case 1:
						Log.d("MESSAGE_RECEIVER","MESSAGE_STATE_LISTEN");
						mSyncButton.setBackgroundResource(R.drawable.btw);
						break;
					case 0:
						Log.d("MESSAGE_RECEIVER","MESSAGE_STATE_NONE");
							mSyncButton.setBackgroundResource(R.drawable.btr);

						DataView mDataView = (DataView) findViewById(R.id.dataView1);
						mDataView.setPPM(0);
						mDataView.setSAT(0.0);
						mDataView.setTEMPERATURE(0.0);
						mDataView.setPH(0.0);
						StopAutoSampling();
						break;
					}
					break;
				case MESSAGE_READ:
					Log.d("MESSAGE_RECEIVER","MESSAGE_READ");
					// arg1 is the number of valid bytes in obj. organizeBuffer copies them into
					// bufDati, so a frame split across several reads is decoded once its '!'
					// arrives.
					byte[] readBuf = (byte[]) msg.obj;
					organizeBuffer(readBuf,msg.arg1);
					break;
				case MESSAGE_WRITE:
					Log.d("MESSAGE_RECEIVER","MESSAGE_WRITE");
					break;
				case MESSAGE_CALIBRATION_RESULT:
					Log.d("MESSAGE_RECEIVER","MESSAGE_CALIBRATION_RESULT");
					// arg1 of 1 means success; the doCalibrate timeout always posts 0.
					showCalibrationResult((msg.arg1==1)?(true):(false));
					break;
				case MESSAGE_AUTOSAMPLING:
					Log.d("MESSAGE_RECEIVER","MESSAGE_AUTOSAMPLING");
					// Records into the cage selected now; doRecordData shows a toast instead when
					// selectCage is -1.
					doRecordData(selectCage);
					break;
				}
			}
		}
	};

	/* FINE Funzioni e Variabili */

	/* INIZIO Override principali */
	public void onCreate(Bundle savedInstanceState) 
	{
        Log.w("TORVOVEX SPLASH","onCreate Activity");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //lock schermo non abilitato
		setContentView(R.layout.main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// The listener is kept in a field because SharedPreferences holds registered listeners
		// only weakly; a listener held only by a local would be collected and stop firing.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		listener= new SharedPreferences.OnSharedPreferenceChangeListener() 
		{
			@Override
			public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1) 
			{
				SharedPreferenceChanged(arg0, arg1);
			}
		};
		prefs.registerOnSharedPreferenceChangeListener(listener);
		mBluetoothAdapter	= BluetoothAdapter.getDefaultAdapter();
		mBTCom= new BTComunication(this,mHandler);
		dbs= new DbPersistence(this);
		gabbie=new CageList();
		gabbie.unserialize(dbs);
		// -1 means no cage selected, the same convention changeCage produces when called with 0.
		selectCage=-1;
		
		showMv=PreferenceManager.getDefaultSharedPreferences(this).getBoolean("bShowmV", false);
		// iZeroCalibr, sUUID and iType are reset on every start. Records therefore cannot be
		// saved, and the type label stays empty, until the instrument sends fresh DTID and DTST
		// frames. These writes also pass through SharedPreferenceChanged, where iZeroCalibr=0
		// triggers nothing.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();		
		//Pulisco tutti i campi necessari
		editor.putInt("iZeroCalibr",0);
		editor.putString("sUUID", "");
		editor.remove("iType");
		editor.putString("iType", "");
		editor.commit();   		
		
		// The alarm label starts hidden; RCAL and DTST frames make it blink when the calibration
		// is reported invalid.
		lAlarm=(TextView)findViewById(R.id.AlarmText);
		if (lAlarm!=null)
		{
			lAlarm.setVisibility(View.INVISIBLE);
			lAlarm.setTextColor(Color.RED);
			lAlarm.setText(getString(R.string.probe_nocalibration));
		}		

		DataView mDataView = (DataView) findViewById(R.id.dataView1);
		GraphView gview=(GraphView)findViewById(R.id.graphView1);		
		mDataView.setGraphView(gview);
		
		Button button = (Button) findViewById(R.id.sync);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Avvia una nuova ricerca solo se non connesso
				if ((canInitNewDiscovery == true)&&(mBTCom.getState()==0))
				{
					doDiscovery();
				}
			}
		});
		Button button1 = (Button) findViewById(R.id.rec);
		button1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BtnRecordData();
			}
		});
		BatteryView batV= (BatteryView)findViewById(R.id.batteryView);
		if (batV!=null)
		{
			batV.setVisibility(View.INVISIBLE);
		}
		Button button2 = (Button) findViewById(R.id.vasche);
		button2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openCageChooser();
			}
		});
		
		try
		{
			// Device does not support Bluetooth
			if (mBluetoothAdapter == null)
			{
				// On this path the method returns before any receiver is registered; the
				// unregisterReceiver call in onDestroy is wrapped in a try for this case.
				Toast.makeText(this,getString(R.string.err_bt_noavaiability),Toast.LENGTH_LONG).show();
				return;
			}
		}
		catch (Exception e2)
		{
			Toast.makeText(this,"Terminate program, can't analyze BT Adapter",Toast.LENGTH_LONG).show();
			finish();
			return;
		}	
		
		//////2.Register the Receiver///////
		IntentFilter filterIntent= new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Only adapter on/off is registered here; the discovery, bond and connection actions are
		// added by doDiscovery.
		registerReceiver(mReceiver, filterIntent);

		//////3.Enable BT///////
		((Button) findViewById(R.id.sync)).setEnabled(false);
		((Button) findViewById(R.id.rec)).setEnabled(false);
		// With Bluetooth off, sync and rec stay disabled and the system prompt is shown. If the
		// user enables the adapter, the STATE_ON broadcast enables the buttons and starts
		// discovery.
		if (!mBluetoothAdapter.isEnabled()) 
		{
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}
		else 
		{
			((Button) findViewById(R.id.sync)).setEnabled(true);
			((Button) findViewById(R.id.rec)).setEnabled(true);
			doDiscovery();
		}//se bt è acceso per contro faccio la procedura
	}//onCreate
	
	@Override
	public void onStart() 
	{
		super.onStart();
		Log.w("TORVOVEX SPLASH","onStart Activity");
	}	
	
	
	@Override
	public synchronized void onResume() 
	{
		super.onResume();
        Log.w("TORVOVEX SPLASH","onResume Activity");
        // When returning from ShowDataActivity, the selected cage is reloaded from a new
        // DbPersistence. changeCage is then called again with the same 1-based index,
        // selectCage+1, so the side panel and the graph pick up the reloaded cage.
        if (cageShowDataActivity==true)
        {
           	cageShowDataActivity=false;
           	//ricarico la vasca che ho selezionato perchè potrebbe essere cambiata col persistence
        	gabbie.getCageAtPosition(selectCage).unserialize(new DbPersistence(this));
        	//Devo aggiornare la label di spalla centrale (graphView)
            changeCage(selectCage+1);        	
        }
		if (callPreference)
		{
			callPreference=false;
			
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	}
 
	@Override
	protected void onDestroy() 
	{
		// Set before anything else so that messages produced during shutdown are dropped by
		// mHandler.
		OnDestroing=true;
		StopAutoSampling();
		// bOff defaults to true. The off command is queued four times, then the main thread is
		// blocked for two seconds so the queue can drain before mBTCom.stop() below.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("bOff", true)==true)
		{
			String cmdOff = "$OFFF!";
			mBTCom.AddMessageToQueeue(cmdOff);
			mBTCom.AddMessageToQueeue(cmdOff);
			mBTCom.AddMessageToQueeue(cmdOff);
			mBTCom.AddMessageToQueeue(cmdOff);
			//Lascia 2 secondi per l'invio del comando di off
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
		}		
		super.onDestroy();
		//Una volta disconnessa l'interfaccia grafica posso de-registrare
		try
		{
			// The try also covers the case where onCreate returned without registering the
			// receiver.
			if (mReceiver!=null)
			{
				unregisterReceiver(mReceiver); 
			}
		}catch(Exception e)
		{
			Log.d("EX","Impossibile deregistrare mReceiver");
		}
	    if (mBluetoothAdapter != null)
	    {
	    	mBluetoothAdapter.cancelDiscovery();
	    }	    
		if (mBTCom!=null)
		{
			mBTCom.stop();
		}
		mBTCom=null;
		finish();
	}

	@Override
	public void onStop() 
	{
		super.onStop();
	}	
	/* FINE Override principali */

	/* INIZIO Funzioni AUSILIARIE (menu,procedure Btn,preferenze....) */
	public void doRecordData(int selectCage)
	{
		// This parameter hides the selectCage field, so BtnRecordData can record into any cage; a
		// negative value only shows a toast.
		if (selectCage>=0)
		{
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		String sUUID = prefs.getString("sUUID", "");			
			//Se non riesco a leggere il numero seriale non posso salvare!!!
			if (sUUID.length()>0)
			{
				DataView mDataView = (DataView) findViewById(R.id.dataView1);
				// The saved toast appears before the record is added. A TipoMisura outside 0..3
				// adds no record, but the cage is still reselected and the web sync still runs.
				Toast.makeText(this,getString(R.string.saveCorrectly),Toast.LENGTH_LONG).show();	
				
				// TipoMisura: 0 pH, 1 ossigeno, 2 misto, 3 temperatura
				if (InstrumentSettings.TipoMisura==0)
				{
					gabbie.getCageAtPosition(selectCage).addRecord(new RecordItem(0,mDataView.getPH(),Calendar.getInstance().getTime(),-1,sUUID),dbs);
				}else if (InstrumentSettings.TipoMisura==1)
				{
					gabbie.getCageAtPosition(selectCage).addRecord(new RecordItem(mDataView.getTEMPERATURE(),mDataView.getPPM(), mDataView.getSAT(),Calendar.getInstance().getTime(),-1,sUUID),dbs);
				}else if (InstrumentSettings.TipoMisura==2)
				{
					gabbie.getCageAtPosition(selectCage).addRecord(new RecordItem(mDataView.getTEMPERATURE(),mDataView.getPPM(), mDataView.getSAT(),mDataView.getPH(),Calendar.getInstance().getTime(),-1,sUUID),dbs);
				}else if (InstrumentSettings.TipoMisura==3)
				{
					gabbie.getCageAtPosition(selectCage).addRecord(new RecordItem(mDataView.getTEMPERATURE(),Calendar.getInstance().getTime(),-1,sUUID),dbs);
				}
				// Converts back to the 1-based index that changeCage expects. Recording into cage
				// i from BtnRecordData therefore also makes i the selected cage, and
				// WebComunication.onPostExecute later reads that field.
				changeCage(selectCage+1);
				//Esegue la sincronizzazione remota se deve farlo
				if (prefs.getBoolean("bWebSync", false)==true)
				{
					WebComunication webC= new WebComunication();
					String	content= CalcWebSyncContent(prefs.getString("sUUID", ""),gabbie.getCageAtPosition(selectCage).getName(),InstrumentSettings.TipoMisura,mDataView.getPPM(),mDataView.getSAT(),mDataView.getTEMPERATURE(),mDataView.getPH());
					// Empty content means the serial is not exactly six characters long (see
					// CalcWebSyncContent).
					if (content.length()>0) //If empty non parte
					{
						webC.execute(content);
					}else
					{
						Toast.makeText(getBaseContext(),getString(R.string.notReadUUID), 1000).show();
					}
				}				
			}
			else
			{
				Toast.makeText(this,getString(R.string.notReadUUID),Toast.LENGTH_LONG).show();		
			}
		}else
		{
			Toast.makeText(this,getString(R.string.needSelectCage),Toast.LENGTH_LONG).show();			
		}
	}
	
	/**
	 * Posts one form body in the background. The cage chooser button is disabled from onPreExecute
	 * until onPostExecute, which reads selectCage when the reply arrives.
	 */
	private class WebComunication extends AsyncTask <String, Void, Integer> 
	{
		protected void onPreExecute (){
			((Button) findViewById(R.id.vasche)).setEnabled(false);
		}
		@Override
		protected Integer doInBackground(String... strDati)
		{

			// Stays 500 when opening, writing or reading the response throws, so any failure ends
			// in the generic error toast.
			int rxCode=500;
			try
			{
				 URL url = new URL("http://www.instrument-sync.example/wmc/InserimentoSO.asp");      
				 HttpURLConnection urlConnection= (HttpURLConnection) url.openConnection();
		         urlConnection.setDoOutput(true);
		         urlConnection.setRequestMethod("POST");
		         OutputStream os = urlConnection.getOutputStream();
		         BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
		       
		          // The form body is written before connect(); when no argument is passed, an
		          // empty body is sent.
		          if (strDati.length>0)
		          {
		        	   writer.write(strDati[0]);
		          }
		          writer.close();        
		          os.close(); 
		          urlConnection.connect(); 
		          try
		          {
		        	  rxCode= urlConnection.getResponseCode();
			      }		      
		          catch (Exception e)
		          {
			       e.printStackTrace();
		          }	
		          finally
		          {
		          urlConnection.disconnect();
		          }
			}
			catch (IOException e1) 
			{
				e1.printStackTrace();
			} 
			//esecuzione in background
			return rxCode;
		}
		protected void onProgressUpdate(Void... progress) 
		{
		}
		protected void onPostExecute(Integer result) 
		{
			// 200 marks the last record of the currently selected cage as synchronized; 202 shows
			// the serial-number error; any other code, including the default 500, shows the
			// communication error.
			if (result==200)
			{
				//e finita la comunicazione aggiorno inviato
				gabbie.getCageAtPosition(selectCage).SetLastRecordSynchronized(dbs);
			}
			else if (result==202)
			{
				Toast.makeText(getBaseContext(),getString(R.string.web_errnouuid), 1000).show();
			}
			else
			{
				Toast.makeText(getBaseContext(),getString(R.string.web_errcom), 1000).show();
			}
			((Button) findViewById(R.id.vasche)).setEnabled(true);
		}		
	}
	
	/**
	 * Builds an application/x-www-form-urlencoded body, or returns "" unless UUID is exactly six
	 * characters. The cage name is URL-encoded so that '&' or '=' cannot break fields; if encoding
	 * throws, the raw name is used.
	 */
	public static String	CalcWebSyncContent(String UUID,String cageName,int tipo,double ppm,double sat,double temp,double ph)
	{
		String	content="";
		if (UUID.length()==6)
		{
				Calendar now = Calendar.getInstance();
				// Il nome vasca va codificato per non alterare i campi del form
				String encodedCageName=cageName;
				try
				{
					encodedCageName=URLEncoder.encode(cageName, "UTF-8");
				}catch (Exception e)
				{
				}
				content+= "sUUID="+UUID;	
				content+= "&sNomeVasca="+encodedCageName;
				// Six repeated sData fields in the order second, minute, hour, day, month
				// (Calendar months start at 0, hence +1) and year minus 2000; at 14:05:30 the
				// first three are sData=30&sData=5&sData=14.
				content+= "&sData="+now.get(Calendar.SECOND);	
				content+= "&sData="+now.get(Calendar.MINUTE);	
				content+= "&sData="+now.get(Calendar.HOUR_OF_DAY);	
				content+= "&sData="+now.get(Calendar.DAY_OF_MONTH);	
				content+= "&sData="+(now.get(Calendar.MONTH)+1);	
				content+= "&sData="+(now.get(Calendar.YEAR)-2000);	
				// Each probe adds three sSonde values: the reading times ten cast to int
				// (truncated toward zero), a probe code (ppm 0, saturation 1, temperature 2, pH
				// 3), then 0. For example, ph 7.23 gives &sNumSonde=1&sSonde=72&sSonde=3&sSonde=0.
				// An unknown tipo leaves only the UUID, name and time.
				if (tipo==0)
				{
					content+= "&sNumSonde=1";
					content+= "&sSonde="+(int)(10.0*ph);	
					content+= "&sSonde=3";
					content+= "&sSonde=0";
				}				
				else if (tipo==1)
				{
					content+= "&sNumSonde=3";
					content+= "&sSonde="+(int)(10.0*ppm);	
					content+= "&sSonde=0";
					content+= "&sSonde=0";
					content+= "&sSonde="+(int)(10.0*sat);	
					content+= "&sSonde=1";
					content+= "&sSonde=0";
					content+= "&sSonde="+(int)(10.0*temp);	
					content+= "&sSonde=2";
					content+= "&sSonde=0";
				}
				else if (tipo==2)
				{
					content+= "&sNumSonde=4";
					content+= "&sSonde="+(int)(10.0*ppm);	
					content+= "&sSonde=0";
					content+= "&sSonde=0";
					content+= "&sSonde="+(int)(10.0*sat);	
					content+= "&sSonde=1";
					content+= "&sSonde=0";
					content+= "&sSonde="+(int)(10.0*temp);	
					content+= "&sSonde=2";
					content+= "&sSonde=0";
					content+= "&sSonde="+(int)(10.0*ph);	
					content+= "&sSonde=3";
					content+= "&sSonde=0";
				}
				else if (tipo==3)
				{
					content+= "&sNumSonde=1";
					content+= "&sSonde="+(int)(10.0*temp);	
					content+= "&sSonde=2";
					content+= "&sSonde=0";
				}
		}
		return content;
	}
	
	public void BtnRecordData()
	{
		if (gabbie.countCage()>=1)
		{
			// Only the first countCage names are copied, so dialog row i is cage position i.
			CharSequence [] seq=new CharSequence[gabbie.countCage()];
			CharSequence [] temp=gabbie.getCageArray();
			
			for(int i=0;i<gabbie.countCage();i++)
			{
				seq[i]=temp[i];
			}
			new AlertDialog.Builder(this)
		    .setTitle(getString(R.string.cage_choose))
		    .setItems(seq, new DialogInterface.OnClickListener() 
		    {
		        public void onClick(DialogInterface dialoginterface, int i)
		        {
		        	if (i>=0)
		        	{
		        		// Unlike openCageChooser, the row index is passed unshifted as the 0-based
		        		// cage position.
		        		doRecordData(i);
		        	}
		        }
		     })
		     .show();			
		}else
		{
			Toast.makeText(this,getString(R.string.needCreateVasche),1000).show();
		}
	}
		
	public void openCageChooser()
	{
		// Rows 0 to 2 are add, remove and none; cages start at row 3.
		CharSequence [] seq=new CharSequence[gabbie.countCage()+3];
		seq[0]=getString(R.string.cage_add);
		seq[1]=getString(R.string.cage_remove);
		seq[2]=getString(R.string.none);
		
		CharSequence [] temp=gabbie.getCageArray();
		
		for(int i=0;i<gabbie.countCage();i++)
		{
			seq[i+3]=temp[i];
		}
		new AlertDialog.Builder(this)
	    .setTitle(getString(R.string.cage_choose))
	    .setItems(seq, new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialoginterface, int i)
	        {
	        	if (i==0)
	        	{
	        		addNewCage();
	        	}
	        	else if (i==1)
	        	{
	        		removeCage();
	        	}
	        	else
	        	{
	        		// Row i becomes the 1-based index i-2: row 2 gives 0 (no cage) and row 3 gives
	        		// 1 (position 0).
	        		changeCage(i-2);
	        	}
	        }
	     })
	     .show();
		
	}
	public void removeCage()
	{
		// Row 0 only closes the dialog. Row i removes cage i-1, and selection is then cleared with
		// changeCage(0), even if a different cage was selected.
		CharSequence [] seq=new CharSequence[gabbie.countCage()+1];
		seq[0]=getString(R.string.done);
		
		CharSequence [] temp=gabbie.getCageArray();
		
		for(int i=0;i<gabbie.countCage();i++)
		{
			seq[i+1]=temp[i];
		}
		new AlertDialog.Builder(this)
	    .setTitle(getString(R.string.cage_selRemove))
	    .setItems(seq, new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialoginterface, int i)
	        {
	        	if (i>0)
	        	{
		            	gabbie.removeCage(i-1,dbs);
		            	changeCage(0);   	
	        	}
	         }
	     })
	     .show();
	}

	public void addNewCage()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.cage_add));
		alert.setMessage(getString(R.string.newName));
		// Set an EditText view to get user input 
		final EditText input = new EditText(this); 
		alert.setView(input);
		// A placeholder listener makes the builder create the positive button; the real handler is
		// set in onShow because a button listener set here would always close the dialog, even for
		// a duplicate name.
		alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				//Non fa niente perchè l'override si fa successivamente
			}
		}); 
		alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int which) 
			{ 
				//Non fa niente in questo caso
			} 
		});
		
		final AlertDialog dlg= alert.create();
		
		dlg.setOnShowListener(new DialogInterface.OnShowListener()
		{  
		    @Override  
		    public void onShow(DialogInterface dialog) 
		    {  
		       Button b =dlg .getButton(AlertDialog.BUTTON_POSITIVE);  
		       b.setOnClickListener(new View.OnClickListener()
		       {  
		           @Override  
		           public void onClick(View view) 
		           {  
		        	    String value= input.getText().toString();
			    		Cage item= new Cage();
			    		item.setName(value);
			    		// addCage returns false for a name already in use, and the dialog then
			    		// stays open. On success, changeCage(countCage()) selects the last
			    		// position in the list.
			    		if (gabbie.addCage(item,dbs)==true)
			    		{
			    			changeCage(gabbie.countCage());
			    			dlg.dismiss();
			    		}
			    		else
			    		{
			    			Toast.makeText(getBaseContext(),getString(R.string.cage_nameexist),1000).show();
			    			//Non eseguo dismiss e quindi non posso tornare in altro menu
			    		}
		           }  
		        });  
		   }
		});
		dlg.show();
	}

	public void changeCage(int i)
	{
		   // i is 1-based: 0 clears the selection, and n selects position n-1, updating both the
		   // side panel name and the graph's cage.
		   selectCage=i-1;
		   spalla_sinistra mSpalla = (spalla_sinistra) findViewById(R.id.spallasinistra1);
		   GraphView grafico=(GraphView)findViewById(R.id.graphView1);
		   if (selectCage>=0)
		   {
			   mSpalla.setCageName(gabbie.getCageAtPosition(selectCage).getName());
			   grafico.setCage(gabbie.getCageAtPosition(selectCage));
		   }else
		   {
			   mSpalla.setCageName("");
			   grafico.setCage(null);
		   }
		   mSpalla.invalidate();
	}
	public void   OnShowData(View v)
	{
		// Needs a selected cage. The chosen measure is passed as a RECORD_TYPE ordinal, and
		// cageShowDataActivity makes onResume reload the cage afterwards.
		if (selectCage>=0) 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle(this.getString(R.string.selectMeasure));
		    final CharSequence[] items ={ this.getString(R.string.oxygen), this.getString(R.string.ph),this.getString(R.string.mix),this.getString(R.string.tempType)};
		        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener()
		    {
		        public void onClick(DialogInterface dialog, int item)
		            {
		            }
		    });
		    builder.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener()
		    {
		        @Override
		        public void onClick(DialogInterface dialog, int which)
		        {
		        	// Row 0 is checked by default; any unexpected position keeps T_OXY.
		        	int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
		        	RecordItem.RECORD_TYPE recType=RecordItem.RECORD_TYPE.T_OXY;
		        	if (selectedPosition==0)
		        	{
		        	    recType=RecordItem.RECORD_TYPE.T_OXY;
		        	}else if (selectedPosition==1)
		        	{
		        	    recType=RecordItem.RECORD_TYPE.T_PH;
		        	}else if (selectedPosition==2)
		        	{
		        	    recType=RecordItem.RECORD_TYPE.T_MIX;
		        	}else if (selectedPosition==3)
		        	{
		        	    recType=RecordItem.RECORD_TYPE.T_TEMP;
		        	}		        	
		        	Intent showDataActivity = new Intent(getBaseContext(),ShowDataActivity.class);
				    showDataActivity.putExtra("CageID", gabbie.getCageAtPosition(selectCage).getID());
				    // Passed as an ordinal, so reordering RECORD_TYPE changes what Choose means to
				    // the receiving activity.
				    showDataActivity.putExtra("Choose",recType.ordinal());
				    showDataActivity.putExtra("CageName",gabbie.getCageAtPosition(selectCage).getName());
				    cageShowDataActivity=true;
				    startActivity(showDataActivity);		        	
		        }
		    });
		    
		    AlertDialog dialog = builder.create();
		    dialog.show();
		}else
		{
			Toast.makeText(getBaseContext(),getString(R.string.needSelectCage),1000).show();
		}
	}
	
	//Getsione menu
	@Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	menu.add(0,MENU_SETTING,0,getString(R.string.menu_setting));
    	menu.add(0,MENU_CALIBRATION,0,getString(R.string.menu_calibrate));
        return true;
 
    }

	@Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) 
        {
		        case MENU_SETTING:
		            Intent settingsActivity = new Intent(this, Preferences.class);
		            callPreference=true;
		            startActivity(settingsActivity);
		        break;
		        case MENU_CALIBRATION:
	        		// Calibration is refused for types 0 and 3; the others first ask for the probe
	        		// to be put in air, and doCalibrate runs only after OK.
	        		if ((InstrumentSettings.TipoMisura==0)||(InstrumentSettings.TipoMisura==3))
	        		{
	        			Toast.makeText(this,getString(R.string.probe_phnocalibrate),Toast.LENGTH_LONG).show();
	        		}else
	        		{
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
						 alertDialog.setTitle(getString(R.string.attention));
						 alertDialog.setMessage(getString(R.string.probe_putinair));
						 alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int which) {
							    	dialog.dismiss();
							    	doCalibrate();
							    }
							});
						AlertDialog alert = alertDialog.create();
						alert.show();
	        		}

		        break;
			default:
 
            return false;
        }
 
        return true;
    }
	
		public void doCalibrate()
		{
			// The spinner stays up until an RCAL frame arrives or the 60-second timer fires.
			progressDlg=ProgressDialog.show(this, getString(R.string.wait), getString(R.string.probe_calibrateinpgr), true); //Will just have an infinite spinner
			// The lookup uses the temperature truncated to int and the salinity divided by five
			// and rounded: iSalinita 12 gives 2.4, rounded to 2. With Saturazione 905 and salinity
			// 12, the command is "$CALI,0905,12*!". Unset salinity defaults to 0 for the lookup
			// and to 12 for the command.
			Saturazione=InstrumentSettings.GetSaturazioneInAria((int)(((DataView) findViewById(R.id.dataView1)).getTEMPERATURE()),(int)Math.round(PreferenceManager.getDefaultSharedPreferences(this).getInt("iSalinita", 0)/5.0));
			String comando =String.format("$CALI,%04d,%02d*!",Saturazione,PreferenceManager.getDefaultSharedPreferences(this).getInt("iSalinita", 12));
			mBTCom.AddMessageToQueeue(comando);
			//Deve attendere 1 minuto per poi notificare all'utenza
			//ma per non bloccare l'intera applicazione deve andare in timer 
			timer = new Timer();
			// Timeout path: if no RCAL reply cancels the timer within 60000 ms, the task dismisses
			// the spinner from the timer thread and posts a failure result (arg1 0) to mHandler.
			timer.schedule(new TimerTask()
			{
				  @Override
				  public void run() 
				  {
					  progressDlg.dismiss();		
					  timer.cancel();
					  mHandler.obtainMessage(MESSAGE_CALIBRATION_RESULT, 0, 0,null).sendToTarget();
				  }
			}, 60000);			
		}	
		protected void showCalibrationResult(boolean result) 
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(getString(R.string.probe_rescalibrate));
			if (result==true)
			{
				// On success, Saturazione is stored in hundredths: 905 becomes SatInAria 9.05,
				// which later divides raw DTOX readings.
				alertDialog.setMessage(getString(R.string.probe_calibrdone));
				//Imposto la nuova concentrazione ricavata
				InstrumentSettings.SatInAria=Saturazione/100.0;
			}
			else
			{
				alertDialog.setMessage(getString(R.string.probe_calibrerr));
			}
			alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			});
			AlertDialog alert = alertDialog.create();
			alert.show();	
		}
		
		public void StartAutoSampling()
		{
			//parte automaticamente un autosampling
			timerAutoSampling = new Timer();
			// The period is iTimerPeriodo minutes times 60000 ms, and the first tick comes after
			// one full period: 5 gives 300000 ms. The timer thread only posts
			// MESSAGE_AUTOSAMPLING, so recording runs on the UI thread. Each call replaces the
			// field, which is why a period change stops the old timer first.
			timerAutoSampling.schedule(new TimerTask()
			{
				  @Override
				  public void run() 
				  {
						mHandler.obtainMessage(MESSAGE_AUTOSAMPLING, 0, 0,null).sendToTarget();
				  }
			}, PreferenceManager.getDefaultSharedPreferences(this).getInt("iTimerPeriodo", 1)*60000,PreferenceManager.getDefaultSharedPreferences(this).getInt("iTimerPeriodo", 1)*60000);			
		}
		//Stoppa l'autosampling
		public void StopAutoSampling()
		{
			// A cancelled Timer stays in the field; StartAutoSampling replaces it with a new one.
			if (timerAutoSampling!=null)
			{
				timerAutoSampling.cancel();
			}
		}
		
		public void doDiscovery()
		{
			// Cleared so the sync button ignores clicks until ACTION_DISCOVERY_FINISHED sets it
			// again.
			canInitNewDiscovery = false;
			//3.Register the receiver for different Actions
			IntentFilter filterIntent2= new IntentFilter(BluetoothDevice.ACTION_FOUND);
			filterIntent2.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			filterIntent2.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
			//Devo iscrivere il bond
			filterIntent2.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			//Una volta sola, altrimenti ogni evento arriverebbe piu' volte
			if (!ricercaRegistrata)
			{
				registerReceiver(mReceiver, filterIntent2);
				ricercaRegistrata = true;
			}
			// Marks mBTCom as searching; the sync button starts a new discovery only while the
			// state is 0.
			mBTCom.setState(1);
			// Discovering Bluetooth Devices
			try
			{
				Log.d("DO DISCOVER","START DISCOVER");
				mBluetoothAdapter.startDiscovery();
			}
			catch (Exception e1)
			{}			
		}
			
	//Elaborazione messaggi
	
	public void organizeBuffer(byte[] buffer,int number)
	{
		// Splits incoming bytes into frames: '$' restarts the buffer, '!' ends a frame and
		// triggers decodeMessage, and any other byte is appended. The state lives in fields, so
		// "$DTT" in one read and "E235*!" in the next are decoded as one frame once the second
		// read arrives.
		int i=0;
		
		for(i=0;i<number;i++)
		{
			//Pulizia campionamento precedente
			  if (buffer[i]==0x0024)//$
			   {
				  bufDatiLenght=1;
				  bufDati[0]=0x0024;				  
			   }
			   else if (buffer[i]==0x0021)//!
			   {
				 // A '!' is stored only if there is room, and decoding happens only when the
				 // buffer begins with '$'; a '!' with no '$' before it is just appended.
				 if (bufDatiLenght<(bufDati.length-1))
				 {
					 bufDati[bufDatiLenght]=buffer[i] ;
					 bufDatiLenght++;
					 if (bufDati[0]==0x0024)
					 {
						 if (bufDatiLenght>1) //Se il pacchetto è maggiore di 1(delimitatore per iniziare)
						 {
							 bufDati[bufDatiLenght]=0x0000;  
							 //Decodifica di tutti i messaggi possibili e quindi gestione degli intent
							 decodeMessage();
						 }
					 }
				 }
			   } 	
			   else if (bufDatiLenght<(bufDati.length-1))
			   {				  
				 bufDati[bufDatiLenght]=buffer[i] ;
				 bufDatiLenght++;
			   }
			}
		// bufDatiLenght is at most bufDati.length-1 here, so this index is always in range.
		bufDati[bufDatiLenght]=0x0000; //Ugualmente la stringa viene terminata
	}	
	
	// Decodifica il pacchetto ricevuto in bufDati ($....!)
	public void decodeMessage()
    {
		String rxDati;
		DataView mDataView = (DataView) findViewById(R.id.dataView1);
		BatteryView battView=(BatteryView)findViewById(R.id.batteryView);
		
		try
		{
			// rxDati runs from the start of the buffer through the first '!'. new String(bufDati)
			// spans the whole array, including old bytes past the terminator, so every lookup
			// relies on the first occurrence lying inside the current frame.
			rxDati=new String(bufDati,0,new String(bufDati).indexOf('!')+1);
			// A frame whose '*' sits at index 5, a four-letter code followed directly by '*', is
			// not decoded at all. Any parse exception below is swallowed by the outer catch,
			// leaving the fields updated before it in place.
			if (new String(bufDati).indexOf('*')!=5)
			{
				if (	(bufDati[1]==0x0044)&&//D
						(bufDati[2]==0x0054)&&//T
						(bufDati[3]==0x004F)&&//O
						(bufDati[4]==0x0058))//X
				{
					//MEASURE Concetto di misura O2
				try
				{
					// DTOXX variant: ppm is read from index 6 up to the first comma and divided by
					// 100, and saturation is read as sent between ',' and '*'. If parsing throws,
					// control falls through to the plain DTOX parser below.
					if (bufDati[5]==0x0058)//X 
					{
						double TempMv=Double.parseDouble(new String(bufDati).substring(6, new String(bufDati).indexOf(',')));//le virgole vengono saltate
						mDataView.setPPM(TempMv/100.0);						
						double percSaturazione=Double.parseDouble(rxDati.substring((rxDati.indexOf(',')+1),rxDati.indexOf('*')));	
						mDataView.setSAT(percSaturazione);
						mDataView.refreshData();		
						return;	
			        } 
				}catch (Exception e)
				{
					
				}
				//interpreto il valore
				double TempMv=Double.parseDouble(new String(bufDati).substring(5, new String(bufDati).indexOf(',')));//le virgole vengono saltate
				// Plain DTOX: "$DTOX0850,0412*!" gives ppm 850/100 = 8.5 and saturation 850 /
				// SatInAria; with SatInAria 9.05 that is about 93.9.
				mDataView.setPPM(TempMv/100.0);
				double percSaturazione=TempMv/InstrumentSettings.SatInAria;	
				mDataView.setSAT(percSaturazione);
				mDataView.refreshData();		
				if ((showMv==true)&&(InstrumentSettings.TipoMisura!=0)&&(InstrumentSettings.TipoMisura!=3))
				{
					TextView tv=(TextView) findViewById(R.id.TShowmV);
					double amp=1.25;
					// Only for the oxygen types, the value after the comma times 1.25 is
					// truncated: 412 shows "515 mV".
					String val = String.format("%d mV",(int)((Double.parseDouble(rxDati.substring((rxDati.indexOf(',')+1),rxDati.indexOf('*'))))*amp));
					tv.setText(val);
				}
			}
		if (	(bufDati[1]==0x0044)&&//D
				(bufDati[2]==0x0054)&&//T
				(bufDati[3]==0x0054)&&//T
				(bufDati[4]==0x0045))//E
		{
			//MEASURE CONCETTO di TEMPERATURA
			double myTemp=Double.parseDouble(new String(bufDati).substring(5, new String(bufDati).indexOf('*')));	
			// Temperature arrives in tenths: "$DTTE235*!" gives 23.5.
			mDataView.setTEMPERATURE(myTemp/10.0);
			mDataView.refreshData();
		}		
		if (	(bufDati[1]==0x0044)&&//D
				(bufDati[2]==0x0054)&&//T
				(bufDati[3]==0x0050)&&//P
				(bufDati[4]==0x0048))//H
		{
			//MEASURE Concetto di misura PH
			double	sph=Double.parseDouble(new String(bufDati).substring(5, new String(bufDati).indexOf(',')));
			// pH arrives in hundredths: "$DTPH0723,0041*!" gives 7.23, and with pH type and
			// bShowmV on the label shows 10*41 = "410 mV".
			mDataView.setPH(sph/100.0);
			mDataView.refreshData();
			if ((showMv==true)&&(InstrumentSettings.TipoMisura==0))
			{
				TextView tv=(TextView) findViewById(R.id.TShowmV);
				String val = String.format("%d mV",10*(Integer.parseInt(rxDati.substring((rxDati.indexOf(',')+1),rxDati.indexOf('*')))));
				tv.setText(val);
			}
		}
		if (	(bufDati[1]==0x0044)&&//D
				(bufDati[2]==0x0054)&&//T
				(bufDati[3]==0x0042)&&//B
				(bufDati[4]==0x0041))//A
		{
			//Sincronizzo batteria
			BatteryView batV= (BatteryView)findViewById(R.id.batteryView);
			if (batV!=null)
			{
				batV.setVisibility(View.VISIBLE);
			}
			try
			{				
				// The voltage arrives in hundredths and becomes a percentage of the range above
				// 1.95 V. "$DTBA225*!" gives 2.25 V, so (0.30/0.6)*100 = 50, or 66 with type 2's
				// 0.45. The result is not clamped: 2.70 V gives 125.
				double dbVoltage=(Double.parseDouble(new String(bufDati).substring(5, new String(bufDati).indexOf('*'))))/100.0;
				//1.95V scarica, 1.95V+deltaV carica
				double deltaV=0.6;
				if (InstrumentSettings.TipoMisura==2)
				{
					deltaV=0.45;
				}
				dbVoltage=((dbVoltage-1.95)/deltaV)*100;
				battView.setBatteryValue((int)dbVoltage);
			}
			catch (Exception e)
			{
				Log.e("BATTERY_LEVEL", e.getMessage());
			}
			

		}		
		if (	(bufDati[1]==0x0052)&&//R
				(bufDati[2]==0x0043)&&//C
				(bufDati[3]==0x0041)&&//A
				(bufDati[4]==0x004C))//L
		{
			// A calibration reply first cancels the 60-second timeout and the spinner, so a late
			// timer cannot post a second result.
			if (timer!=null)
			{
				timer.cancel();
			}			
			if (progressDlg!=null)
			{
				progressDlg.dismiss();
			}
			String[] data=rxDati.split(",");
			// With a wrong field count, the spinner is already gone and no result dialog is shown.
			if (data.length!=3)
			{
				return;
			}
			showCalibrationResult( (data[1].equals("1")) ? (true) : (false));
			// Success hides the alarm. Failure marks the calibration invalid and makes the label
			// blink, fading between alpha 0 and 1 over 500 ms, reversing forever.
			if (data[1].equals("1"))
			{
				//calibr OK
				lAlarm.clearAnimation();
				lAlarm.setVisibility(View.INVISIBLE);
				
			}
			else
			{
				//Devo fare partire l'animazione
				InstrumentSettings.validCalibration=false;	
				Animation anim = new AlphaAnimation(0.0f, 1.0f);
				    anim.setDuration(500); 			    
				    anim.setStartOffset(20); 			    
				    anim.setRepeatMode(Animation.REVERSE); 			    
				    anim.setRepeatCount(Animation.INFINITE);
				lAlarm.startAnimation(anim);			
			}
		}		
		else
		if (	(bufDati[1]==0x0044)&&//D
				(bufDati[2]==0x0054)&&//T
				(bufDati[3]==0x0049)&&//I
				(bufDati[4]==0x0044))//D
		{
			// Needs exactly two comma fields; the serial is the text before '*'. A missing '*'
			// makes substring throw and the serial becomes empty. The stored sUUID unlocks
			// doRecordData, and CalcWebSyncContent also requires it to be six characters long.
			String[] data=rxDati.split(",");
			if (data.length!=2)
			{
				return;
			}
			try
			{
				InstrumentSettings.UUID=data[1].substring(0,(data[1].indexOf('*')));
			}catch(Exception e)
			{
				InstrumentSettings.UUID="";
			}			
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.remove("sUUID");
			editor.putString("sUUID", InstrumentSettings.UUID);
			editor.commit();   
		}
		else
		if (	(bufDati[1]==0x0044)&&//D
				(bufDati[2]==0x0054)&&//T
				(bufDati[3]==0x004F)&&//O
				(bufDati[4]==0x0054))//T
		{
			String[] data=rxDati.split(",");
			if (data.length!=2)
			{
				return;
			}
			try
			{
				// Defaults to 0 when unparsable. Committing iTempOffs also reaches
				// SharedPreferenceChanged through the listener, which queues $OFTE with the stored
				// value.
				InstrumentSettings.offsetTE=Integer.parseInt(data[1].substring(0,(data[1].indexOf('*'))));
			}catch(Exception e)
			{
				InstrumentSettings.offsetTE=0;
			}
    		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
    		editor.remove("iTempOffs");
    		editor.putInt("iTempOffs", InstrumentSettings.offsetTE);
    		editor.commit();   

		}
		else
			if (	(bufDati[1]==0x0044)&&//D
					(bufDati[2]==0x0054)&&//T
					(bufDati[3]==0x004D)&&//M
					(bufDati[4]==0x0049))//I
			{
				String[] data=rxDati.split(",");
				if (data.length!=2)
				{
					return;
				}
				try
				{
					// Defaults to 1 when unparsable; committing iMinOff reaches
					// SharedPreferenceChanged, which queues $SMIN.
					InstrumentSettings.minutiSpegnimento=Integer.parseInt(data[1].substring(0,(data[1].indexOf('*'))));
				}catch(Exception e)
				{
					InstrumentSettings.minutiSpegnimento=1;
				}
	    		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
	    		editor.remove("iMinOff");
	    		editor.putInt("iMinOff", InstrumentSettings.minutiSpegnimento);
	    		editor.commit();   

			}		
		else
			if (	(bufDati[1]==0x0044)&&//D
					(bufDati[2]==0x0054)&&//T
					(bufDati[3]==0x004F)&&//O
					(bufDati[4]==0x0050))//P
			{
				// Needs three fields: gain in the second, offset before '*' in the third.
				// Unparsable values fall back to 200 and 1725, and the finally blocks store
				// whichever value results. The commit then reaches SharedPreferenceChanged for
				// iPhGain and iPhOffs.
				String[] data=rxDati.split(",");
				if (data.length!=3)
				{
					return;
				}
	    		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
	    		try
	    		{
					InstrumentSettings.phGain=Integer.parseInt(data[1]);
	    		}catch(Exception e)
	    		{
	    			InstrumentSettings.phGain=200;
	    		}finally
	    		{
		    		editor.putInt("iPhGain", InstrumentSettings.phGain);	    			
	    		}

	    		try
	    		{
					InstrumentSettings.PhOffset=Integer.parseInt(data[2].substring(0,(data[2].indexOf('*'))));
	    		}catch(Exception e)
	    		{
	    			InstrumentSettings.PhOffset=1725;
	    		}finally
	    		{
		    		editor.putInt("iPhOffs", (int)InstrumentSettings.PhOffset);	    			
	    		}

	    		editor.commit();  
			}
		else
		if (	(bufDati[1]==0x0044)&&//D
				(bufDati[2]==0x0054)&&//T
				(bufDati[3]==0x0053)&&//S
				(bufDati[4]==0x0054))//T
		{
			// Status frame with five fields: measure type, air saturation in hundredths, salinity,
			// and calibration flag before '*'. For example, "$DTST,1,905,12,1*!" gives type 1,
			// SatInAria 9.05, salinity 12 and a valid calibration. A salinity outside 0..45
			// becomes 0.
			String[] data=rxDati.split(",");
			if (data.length==5)
			{
				try
				{
					InstrumentSettings.TipoMisura=Integer.parseInt(data[1]);
				}catch(Exception e)
				{
					InstrumentSettings.TipoMisura=0;
				}
				try
				{
					InstrumentSettings.SatInAria=Integer.parseInt(data[2])/100.0;
				}catch(Exception e)
				{
					InstrumentSettings.SatInAria=1;
				}	
				try
				{
					InstrumentSettings.Salinita=Integer.parseInt(data[3]);
					if ((InstrumentSettings.Salinita>45)||(InstrumentSettings.Salinita<0))
					{
						InstrumentSettings.Salinita=0;
					}
				}catch(Exception e)
				{
					InstrumentSettings.Salinita=0;
				}
				try
				{
					InstrumentSettings.validCalibration=Integer.parseInt(data[4].substring(0,(data[4].indexOf('*'))))==1;
					// The alarm blinks only for types other than 0 and 3; for pH and temperature,
					// or a valid flag, it is hidden.
					if ((InstrumentSettings.validCalibration==false)&&
							(InstrumentSettings.TipoMisura!=0)&&
							(InstrumentSettings.TipoMisura!=3))
					{
						InstrumentSettings.validCalibration=false;	
						Animation anim = new AlphaAnimation(0.0f, 1.0f); 
						    anim.setDuration(500); 			    
						    anim.setStartOffset(20); 			    
						    anim.setRepeatMode(Animation.REVERSE); 			    
						    anim.setRepeatCount(Animation.INFINITE);
						lAlarm.startAnimation(anim);
					}else
					{
						lAlarm.clearAnimation();
						lAlarm.setVisibility(View.INVISIBLE);
					}
				}catch(Exception e)
				{
					InstrumentSettings.validCalibration=false;	
					Animation anim = new AlphaAnimation(0.0f, 1.0f); 
					    anim.setDuration(500); 			    
					    anim.setStartOffset(20); 			    
					    anim.setRepeatMode(Animation.REVERSE); 			    
					    anim.setRepeatCount(Animation.INFINITE);
					lAlarm.startAnimation(anim);
				}
				
				
	    		// The iSalinita commit also reaches SharedPreferenceChanged, which queues $SALI.
	    		// iType holds the localized type label, and DataView switches to the matching
	    		// RECORD_TYPE.
	    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    		SharedPreferences.Editor editor = prefs.edit();
	    		editor.remove("iSalinita");
	    		editor.putInt("iSalinita", InstrumentSettings.Salinita);
	    		if (InstrumentSettings.TipoMisura==0)
	    		{
		    		editor.putString("iType", (this.getString(R.string.ph)));	    			
		    		mDataView.setType(RecordItem.RECORD_TYPE.T_PH);	    			
	    		}
	    		else
	    		if (InstrumentSettings.TipoMisura==1)
	    		{
		    		editor.putString("iType", (this.getString(R.string.oxygen)));	    			    			 
		    		mDataView.setType(RecordItem.RECORD_TYPE.T_OXY);	    			
	    		}
	    		else
	    		if (InstrumentSettings.TipoMisura==2)
	    		{
		    		editor.putString("iType", (this.getString(R.string.mix)));	 
		    		mDataView.setType(RecordItem.RECORD_TYPE.T_MIX);	    			
	    		}
	    		else
	    		if (InstrumentSettings.TipoMisura==3)
	    		{
	    			editor.putString("iType", (this.getString(R.string.tempType)));
	    			mDataView.setType(RecordItem.RECORD_TYPE.T_TEMP);
	    		}
	    		editor.commit();  	    		
	    		// From here on, SharedPreferenceChanged reacts to the autosampling keys; if
	    		// autosampling is already enabled, it starts now.
	    		validStart=true;
	    		mDataView.refreshData();
	    		if (prefs.getBoolean("bAutoSampling", false)==true)
	    		{
	    			StartAutoSampling();
	    		}
	    		try
	    		{
	    			if (InstrumentSettings.TipoMisura==2)
	    			{
	    				if (mBTCom!=null)
	    				{
	    					mBTCom.AddMessageToQueeue("$RQOP!");
	    				}
	    			}
	    		}catch (Exception e)
	    		{}
			}
			else
			{
				// Codes not recognized in this chain end decoding here.
				return;
			}			
		}			 
	}
	}
		catch (Exception e)
		{
		}
	}	
	
	/* FINE Funzioni AUSILIARIE (menu,procedure Btn,preferenze....) */
	// OVERIDDE SharedPreferences  
	public void SharedPreferenceChanged(SharedPreferences sharedPreferences,String key) 
	{
		// Translates changed setting keys into instrument commands queued on mBTCom. It also runs
		// for the values written by onCreate and decodeMessage, not only for user edits.
		if (key.equals("bShowmV"))
		{
			// Turning the option off also clears the label, so no stale millivolt value stays on
			// screen.
			if (sharedPreferences.getBoolean(key, false)==false)
			{
				showMv=false;
				((TextView)findViewById(R.id.TShowmV)).setText("");
			}else
			{
				showMv=true;
			}
		}
		
		// Values at or above the magnitude limit send nothing. The formats give: salinity 12 as
		// "$SALI12*!", iMinOff 5 as "$SMIN,005*!", iTempOffs -3 as "$OFTE,-003*!", iPhOffs 1725 as
		// "$OFPH,001725*!" and iPhGain 200 as "$ZROX,0200*!".
		if ((key.equals("iSalinita"))&&(Math.abs(sharedPreferences.getInt(key, 0))<1000))
		{
			String comando =String.format("$SALI%02d*!",sharedPreferences.getInt(key, 0));
			mBTCom.AddMessageToQueeue(comando);
			//Non devo inventare le virgole perche questo comando non le ha!
		}
		if ((key.equals("iMinOff"))&&(Math.abs(sharedPreferences.getInt(key, 0))<1000))
		{
			String comando =String.format("$SMIN,%03d*!",sharedPreferences.getInt(key, 0));
			mBTCom.AddMessageToQueeue(comando);
		}			
		if ((key.equals("iTempOffs"))&&(Math.abs(sharedPreferences.getInt(key, 0))<1000))
		{				
			String comando =String.format("$OFTE,%04d*!",sharedPreferences.getInt(key, 0));
			mBTCom.AddMessageToQueeue(comando);
		}			
		if ((key.equals("iPhOffs"))&&(Math.abs(sharedPreferences.getInt(key, 0))<35000))
		{				
			String comando =String.format("$OFPH,%06d*!",sharedPreferences.getInt(key, 0));
			mBTCom.AddMessageToQueeue(comando);
		}								
		if ((key.equals("iPhGain"))&&(Math.abs(sharedPreferences.getInt(key, 0))<1000))
		{					
			String comando =String.format("$ZROX,%04d*!",sharedPreferences.getInt(key, 0));
			mBTCom.AddMessageToQueeue(comando);
		}									
		// A value of 1 works as a one-shot trigger: $ZROX! is queued and the key is reset to 0 so
		// the next 1 fires again. The reset re-enters this method with 0, which does nothing.
		if ((key.equals("iZeroCalibr"))&&(sharedPreferences.getInt(key, 0)==1))
		{
			Toast.makeText(this,"Zero calibrated started",1000).show();
			mBTCom.AddMessageToQueeue("$ZROX!");
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.putInt("iZeroCalibr",0);
			editor.commit();   
		}
		
		// The single & evaluates both sides but gives the same result on booleans. Before the
		// first DTST frame these toggles are ignored; that frame starts autosampling itself.
		if ((key.equals("bAutoSampling"))&validStart)
		{
			if (sharedPreferences.getBoolean(key, false)==true)
			{
				StartAutoSampling();
			}else
			{
				StopAutoSampling();
			}
		}
		if ((key.equals("iTimerPeriodo"))&validStart)
		{
			// The period change applies only while autosampling is on. The old timer is stopped
			// before a new one is started with the new period, so a single schedule remains.
			if (sharedPreferences.getBoolean("bAutoSampling", false)&validStart)
			{
				StopAutoSampling();
				StartAutoSampling();
			}

		}
	}
}
