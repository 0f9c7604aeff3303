/*
 * Lists the stored readings of one cage for the record type chosen by the caller, with the last
 * stored record at the top, and lets the user delete them or upload them to a web service.
 * onCreate fills two parallel lists: fillMaps holds the display strings and syncMaps holds each
 * record's upload flag, so a row index is an index into both. The record position in the cage is
 * sizeRecord - 1 - row. The context menu passes the row as its group id. Its dialogs change the
 * cage through DbPersistence or start WebComunDataView tasks, and a task marks the record as
 * uploaded when the server answers 200.
 */
package torvovex.strumentoBT.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import torvovex.strumentoBT.main.RecordItem.RECORD_TYPE;

public class ShowDataActivity extends Activity  {
	/**
	 * Stays null when the intent carries CageID -1; onCreate then builds no rows and no adapter.
	 */
	Cage mCage = null;
	RecordItem.RECORD_TYPE   recType;
	ListView       mLst = null;
	CustomAdpater  adapter = null;
	List<HashMap<String, String> > fillMaps;
	List<Boolean> syncMaps;
	ProgressDialog progressDlg = null;
	/**
	 * Number of records read in onCreate. Each single delete decrements it, so the row-to-position
	 * conversions stay in step.
	 */
	int sizeRecord = 0; 
	
	
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.showdata);
        mLst = (ListView)findViewById(R.id.DataView);
        
        // Placeholder binding that each known record type replaces below; it is used only if the
        // adapter gets built.
        String[] from = new String[] { "" };
		int[] to = new int[] { -1 };
		fillMaps = new ArrayList<HashMap<String, String>>();
		syncMaps = new ArrayList<Boolean>();
		
		final Bundle extras = getIntent().getExtras();
		long cID   = extras.getLong("CageID");
		// Choose is an ordinal into RECORD_TYPE; a value out of range throws here.
		recType = (RECORD_TYPE.values()[extras.getInt("Choose")]);
		if (cID != -1)
		{
			mCage = new Cage();
			mCage.setID(cID);
			mCage.unserialize( new DbPersistence(this));
		}
		
		if(mCage != null)
		{
			// The title uses the name from the extras, set after the cage has been loaded.
			mCage.setName( extras.getString("CageName"));
			setTitle(getString(R.string.cage_name) + " " + mCage.getName());
			
			// Each type binds six keys to the same six cells. Keys named NONE always hold an empty
			// string and the matching header labels are cleared, so unused columns show blank.
			if (recType == RECORD_TYPE.T_OXY) {
		    	from = new String[] { "DATE", "TIME", "PPM" , "SAT", "TEMP", "NONE5" };
		    	to = new int[] { R.id.item11,R.id.item12, R.id.item2, R.id.item3, R.id.item4, R.id.item5 };
		    	((TextView)findViewById(R.id.textView5)).setText("");
		    }
		    
		    else if (recType == RECORD_TYPE.T_MIX) {
		    	from = new String[] { "DATE", "TIME", "PPM" , "SAT", "TEMP", "PH" };
		    	to = new int[] { R.id.item11,R.id.item12, R.id.item2, R.id.item3, R.id.item4, R.id.item5 };
		    }
		    
		    else if (recType == RECORD_TYPE.T_TEMP) {
		    	from = new String[] { "DATE", "TIME", "NONE2" , "NONE3", "TEMP", "NONE5" };
		    	to = new int[] { R.id.item11,R.id.item12, R.id.item2, R.id.item3, R.id.item4, R.id.item5 };
		    	((TextView)findViewById(R.id.textView2)).setText("");
		    	((TextView)findViewById(R.id.textView3)).setText("");
		    	((TextView)findViewById(R.id.textView5)).setText("");
		    }
		    
		    else if (recType == RECORD_TYPE.T_PH) {
		    	from = new String[] { "DATE", "TIME", "NONE2", "NONE3", "NONE4", "PH" };
		    	to = new int[] { R.id.item11,R.id.item12, R.id.item2, R.id.item3, R.id.item4, R.id.item5 };
		    	((TextView)findViewById(R.id.textView2)).setText("");
		    	((TextView)findViewById(R.id.textView3)).setText("");
		    	((TextView)findViewById(R.id.textView4)).setText("");
		    }
					    
			SimpleDateFormat s;
			RecordList items = mCage.GetItems(recType);
			sizeRecord = (int)items.countItem(); 
			// Walks from the last stored position back to the first. With 5 records, row 0 shows
			// position 4 and row 4 shows position 0.
			for (int i = sizeRecord-1; i >=0 ;--i)
		    { 	
		   			RecordItem item = items.getItemAtPosition(i);			
		   			if (recType == RECORD_TYPE.T_OXY)
		   			{
		   				if( item != null){		
			    			HashMap<String, String> map = new HashMap<String, String>();
			    			// Time and date come from the same timestamp with two patterns. SAT is
			    			// truncated to an int, so 97.8 shows as 97, while the other values
			    			// keep one decimal.
			    			s = new SimpleDateFormat("HH:mm");
			    			map.put("TIME",s.format(item.getDate()));		
			    			s = new SimpleDateFormat("dd/MM/yy");
			    			map.put("DATE",s.format(item.getDate()));			    	    			
			    			map.put("PPM", String.format("%.1f",item.getPPM()));
			    			map.put("SAT", String.format("%d",(int)item.getSAT()));
			    			map.put("TEMP", String.format("%.1f",item.getTEMP()));
			    			map.put("NONE5", "");
			    			fillMaps.add(map);
			    			// Every row gets a syncMaps entry at the same index, which the menu
			    			// and the upload task rely on.
			    			syncMaps.add(item.getWebSyncState());
			    				
			    		}
		   			}
		   			else if (recType == RECORD_TYPE.T_PH)
		   			{
		   				if( item != null){		
			    			HashMap<String, String> map = new HashMap<String, String>();
			    			s = new SimpleDateFormat("HH:mm");
			    			map.put("TIME",s.format(item.getDate()));		
			    			s = new SimpleDateFormat("dd/MM/yy");
			    			map.put("DATE",s.format(item.getDate()));			    	    			
			    			map.put("NONE2", "");
			    			map.put("NONE3", "");
			    			map.put("NONE4", "");
			    			map.put("PH", String.format("%.1f",item.getPH()));
			    			fillMaps.add(map);
			    			syncMaps.add(item.getWebSyncState());
			    				
			    		}
		   			}
		   			else if (recType == RECORD_TYPE.T_TEMP)
		   			{
		   				if( item != null){		
			    			HashMap<String, String> map = new HashMap<String, String>();
			    			s = new SimpleDateFormat("HH:mm");
			    			map.put("TIME",s.format(item.getDate()));		
			    			s = new SimpleDateFormat("dd/MM/yy");
			    			map.put("DATE",s.format(item.getDate()));			    	    			
			    			map.put("NONE2", "");
			    			map.put("NONE3", "");			    			
			    			map.put("TEMP", String.format("%.1f",item.getTEMP()));
			    			map.put("NONE5", "");
			    			fillMaps.add(map);
			    			syncMaps.add(item.getWebSyncState());
			    				
			    		}
		   			}
		   			else if (recType == RECORD_TYPE.T_MIX)
		   			{
		   				if( item != null){		
			    			HashMap<String, String> map = new HashMap<String, String>();
			    			s = new SimpleDateFormat("HH:mm");
			    			map.put("TIME",s.format(item.getDate()));		
			    			s = new SimpleDateFormat("dd/MM/yy");
			    			map.put("DATE",s.format(item.getDate()));			    	    			
			    			map.put("PPM", String.format("%.1f",item.getPPM()));
			    			map.put("SAT", String.format("%d",(int)item.getSAT()));
			    			map.put("TEMP", String.format("%.1f",item.getTEMP()));
			    			map.put("PH", String.format("%.1f",item.getPH()));
			    			fillMaps.add(map);
			    			syncMaps.add(item.getWebSyncState());
			    				
			    		}
		   			}
		   	}
			
			// With no records, no adapter is set and the list registers no context menu, so the
			// delete and upload actions cannot be reached.
			if (sizeRecord>0)
			{
				adapter = new CustomAdpater(this, fillMaps, R.layout.grid_item, from,to,syncMaps);
				mLst.setAdapter(adapter);
				registerForContextMenu(mLst);
			}
			
		}
    }

    @Override
	protected void onResume() {
		
		super.onResume();
	}
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
    	
    	// The group id carries the row for the single-row actions 1 and 3; the whole-list actions
    	// 2 and 4 use group 0.
    	if (v.getId()==R.id.DataView) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				menu.setHeaderTitle("");
			menu.add(info.position, 1, 1,  getString(R.string.rec_delete));
			menu.add(0, 2, 2,getString(R.string.rec_deleteall));
			if(syncMaps.size()>=info.position)
			{
				// The upload entries are offered only for a row whose flag is still false.
				if (syncMaps.get(info.position) == false)
				{
					menu.add(info.position, 3, 3,  getString(R.string.rec_websync));
					menu.add(0, 4, 4,getString(R.string.rec_websyncall));
				}
			}
			
		}
    }
    
    @Override
    public boolean onContextItemSelected(final MenuItem mI) {
    	
    	/* Retrieve the preferences */
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    	// Each case only shows a confirmation dialog. The work runs in its OK handler, which reads
    	// the row from the captured mI.
    	switch (mI.getItemId()) {
    	case 1:
		{
		  	  AlertDialog.Builder alert = new AlertDialog.Builder(this);
		  	  alert.setTitle(getString(R.string.remItem));
		  	  alert.setMessage(getString(R.string.scontinue));

	      	  alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int whichButton) {
				  
				  if ((fillMaps!=null))
				  {
					   // The row is checked against fillMaps, and syncMaps shares the same
					   // indexes.
					   if (mI.getGroupId()  < fillMaps.size())
					   {
				
							// Both lists drop the same index to stay aligned. The record position
							// is computed after sizeRecord is decremented: with 5 records and row
							// 1 it is 4 - 1 = 3, the same as 5 - 1 - 1.
							fillMaps.remove(mI.getGroupId() );
							syncMaps.remove(mI.getGroupId() );
							// Row to record position, as for sync; one record fewer after this
							mCage.removeRecord(new DbPersistence(getApplicationContext()), --sizeRecord - mI.getGroupId(), recType);
							
					   }
					   if (adapter!=null)
							adapter.notifyDataSetChanged();
				  }
				  }		  
				});
			
			  alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				  @Override
				  public void onClick(DialogInterface dialog, int which) {
				  
				  }		  
				});
			  
			  
			  alert.show();
			  
			break;
		}
		
		case 2:
		{
		  	  AlertDialog.Builder alert = new AlertDialog.Builder(this);
		  	  alert.setTitle(getString(R.string.remAllItem));
		  	  alert.setMessage(getString(R.string.scontinue));

	      	  alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int whichButton) {

						// Removes every record of the cage through DbPersistence, then empties the
						// displayed rows.
						mCage.removeAllRecord(new DbPersistence(getApplicationContext()));
						if (fillMaps!=null)
						{
							fillMaps.clear();
							if (adapter!=null)
								adapter.notifyDataSetChanged();
						}

				  }		  
				});
			
			  alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				  @Override
				  public void onClick(DialogInterface dialog, int which) {
				  
				  }		  
				});
			  
			  
			  alert.show();
			  
			break;
		}
		
		case 3:
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.rec_websybcask));
			alert.setMessage(getString(R.string.scontinue));

		  	  alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
		
			  // Stays up until the upload task dismisses it in onPostExecute, or empty content is reported.
			  progressDlg = ProgressDialog.show(ShowDataActivity.this, getString(R.string.wait), getString(R.string.syncinpgr), true);				
			  
			  
			  // Uses the same row-to-position rule as onCreate: with sizeRecord 5 and row 0 this
			  // reads position 4.
			  RecordItem itemToSend = mCage.getRecordAtPosition(sizeRecord - mI.getGroupId()-1, recType);
			  
			  int recTypeNumber = 0;
			  
			  // Numeric type code sent to the server: T_PH 0, T_OXY 1, T_MIX 2, T_TEMP 3.
			  if (recType == RECORD_TYPE.T_OXY)
				  recTypeNumber = 1;
			  else if (recType == RECORD_TYPE.T_PH)
				  recTypeNumber = 0;
			  else if (recType == RECORD_TYPE.T_MIX)
				  recTypeNumber = 2;
			  else if (recType == RECORD_TYPE.T_TEMP)
				  recTypeNumber = 3;
			  
			  
			  final String content = StrumentoBTActivity.CalcWebSyncContent(itemToSend.GetUUID(),
				  mCage.getName(),
				  recTypeNumber, itemToSend.getPPM(),
				  itemToSend.getSAT(),
				  itemToSend.getTEMP(),
				  itemToSend.getPH());
			  
			  // The task gets the payload and the row as text. It parses the row back so it can
			  // update syncMaps and the record after a successful upload.
			  final String dtAsync[] = {content,  String.format("%d",mI.getGroupId())};
			  // An empty payload is reported as an unreadable UUID, and nothing is sent.
			  if( content.length()>0) {
					WebComunDataView wcD = new WebComunDataView();
					wcD.execute(dtAsync);
			  }else {
				  progressDlg.dismiss();
				  Toast.makeText(getBaseContext(),  getString(R.string.notReadUUID),1000).show();
			  }
			  
			  }		  
			});
		
		  alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface dialog, int which) {
		  
		  }		  
		});
		  
		  
		  alert.show();
		  
		break;
	}
		
		
	case 4:
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.rec_websybcask));
		alert.setMessage(getString(R.string.scontinue));

	  	  alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
	
		  progressDlg = ProgressDialog.show(ShowDataActivity.this, getString(R.string.wait), getString(R.string.syncinpgr), true);				
		  
		  
		  int avviati = 0;
		  // Starts one upload task for each row still flagged false, each task with its own row
		  // index. All tasks share the single progress dialog, which the first task to finish
		  // dismisses.
		  for (int i = 0; i < syncMaps.size(); ++i)
		  {
		
			  if(syncMaps.get(i) == false)
			  {
				   RecordItem itemToSend = mCage.getRecordAtPosition(sizeRecord - i -1, recType);
				  
				   int recTypeNumber = 0;
				  
					  // The type code here comes from each record itself rather than from recType,
					  // with the same mapping as for a single row.
					  if (itemToSend.getType() == RECORD_TYPE.T_OXY)
						  recTypeNumber = 1;
				  else if (itemToSend.getType() == RECORD_TYPE.T_PH)
					  recTypeNumber = 0;
				  else if (itemToSend.getType() == RECORD_TYPE.T_MIX)
						  recTypeNumber = 2;
				  else if (itemToSend.getType() == RECORD_TYPE.T_TEMP)
					  recTypeNumber = 3;
				  
				  
					  final String content = StrumentoBTActivity.CalcWebSyncContent(itemToSend.GetUUID(),
							  mCage.getName(),
							  recTypeNumber, itemToSend.getPPM(),
							  itemToSend.getSAT(),
							  itemToSend.getTEMP(),
							  itemToSend.getPH());
				  
					  final String dtAsync[] = {content,  String.format("%d",i)};
					  if( content.length()>0) {
						WebComunDataView wcD = new WebComunDataView();
						wcD.execute(dtAsync);
						++avviati;
					  }else {
						  Toast.makeText(getBaseContext(),  getString(R.string.notReadUUID),1000).show();
					  }
				  
				  
			  }
		    	
		  } 
		  // With no task started, nothing else would dismiss the dialog
		  if (avviati == 0)
			  progressDlg.dismiss();
	      	  
	  }		  
	});

  alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
  @Override
  public void onClick(DialogInterface dialog, int which) {
  
  }		  
	});
  
  
  alert.show();
  
break;
	}
    	}
    	// Every selection is reported as handled, whatever its id.
    	return true;
    }   
    
	/**
	 * Sends one payload by POST and, on success, marks the matching record as uploaded. Pos holds
	 * the row index parsed from the second parameter.
	 */
	public class WebComunDataView extends AsyncTask<String, Void, Integer> {
		private int Pos = 0;

		protected void onPreExecute() {
			
			// The list stops taking input while the upload runs, and onPostExecute enables it
			// again.
			mLst.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(String... strDati) {
			// Stays 500 when opening, writing or reading the response fails, so onPostExecute
			// shows the communication error.
			int rxCode = 500;
			
			
			try {
				
				
				
				URL url = new URL("https://www.sync-service.example/wmc/InserimentoSO.asp");
	
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setDoOutput(true);
				urlConnection.setRequestMethod("POST");
				OutputStream os = urlConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
				        new OutputStreamWriter(os, "UTF-8"));
				// Without parameters nothing is written and Pos stays 0.
				if (strDati.length>0) {
					writer.write(strDati[0]);
					Pos = Integer.parseInt(strDati[1]);
		        }
				writer.close();
				os.close();
				// The body is written and its stream closed before the response code is read.
				urlConnection.connect();
				try {
					rxCode = urlConnection.getResponseCode();
				} catch (Exception e) {
			     e.printStackTrace();
				}
			    finally {    
				urlConnection.disconnect();
			    }
			} catch (IOException e) {
				e.printStackTrace();
			}
			return rxCode;
		}

		protected void onProgressUpdate(Void... progress) {

		}

		protected void onPostExecute(Integer result) {
			
			// On 200 the record at position sizeRecord - Pos - 1 is flagged, saved under the cage
			// id, and its row in syncMaps is set to true.
			if (result==200) {			
				if( Pos >= 0)
				{
					DbPersistence dbs = new DbPersistence(getApplicationContext());
					    		    
					RecordItem item = mCage.getRecordAtPosition(sizeRecord - Pos-1, recType);
					item.SetWebSyncState(true);
					item.serialize(dbs, mCage.getID());
					 syncMaps.set(Pos, true);
					 
					Toast.makeText(getBaseContext(),getString(R.string.saveCorrectly), 1000).show();
				}
				
			}else if (result==202) {
				// 202 shows the no-UUID message; any other code shows the communication error.
				Toast.makeText(getBaseContext(),getString(R.string.web_errnouuid), 1000).show();
			}else {
				Toast.makeText(getBaseContext(),getString(R.string.web_errcom), 1000).show();
			}
			progressDlg.dismiss();
			if (adapter!=null)
			{
				// The adapter gets the updated flags before it redraws, so each row shows its new
				// state.
				adapter.UpdateSyncMap(syncMaps);
				adapter.notifyDataSetChanged();
			}
			mLst.setEnabled(true);
			
		}
	}
}
