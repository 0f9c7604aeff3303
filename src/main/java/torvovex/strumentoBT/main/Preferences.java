/*
 * Settings screen that loads its items from an XML resource and shows the stored strings sUUID and
 * iType as the summaries of the UUID and iType items. onCreate reads both strings before onStart
 * fills in the summaries. Clicking the iType item more than ten times stores iZeroCalibr as 1 and
 * restarts the count.
 */
package torvovex.strumentoBT.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class Preferences extends PreferenceActivity {
/* Classe per la gestione delle preferenze dell'apparecchiatura */
	
	private String UUID = "";//contenuto iniziale empty String ""
	private String Type = "";
	private int	contatoreZeroOx = 0; 
	
	/* (non-Javadoc)
	 * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		PreferenceManager preferenceManager = getPreferenceManager();
		// A missing key yields an empty string, so the summary stays blank.
		UUID = preferenceManager.getSharedPreferences().getString("sUUID", ""); 
		Type = preferenceManager.getSharedPreferences().getString("iType", "");

		addPreferencesFromResource(R.xml.preferences);
		
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		Preference p_UUID = null;
	    PreferenceScreen root = this.getPreferenceScreen();
	    if(root != null){
	    	p_UUID = root.findPreference("UUID");	
	    }
	    if (p_UUID != null){
	    	p_UUID.setSummary(UUID);
		}
	    if(root != null){
	    	p_UUID = root.findPreference("iType");	
	    }
		if (p_UUID != null){
			p_UUID.setSummary(Type);
		}
		// By now p_UUID holds the iType item, so the click counter is attached there, not to the
		// UUID item.
		if(p_UUID != null){
			//Dopo piu' di 10 click abilita la calibrazione dello zero
			p_UUID.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	    		
				@Override
				public boolean onPreferenceClick(Preference preference) {
	    		
	    			// The count lives in this activity instance and starts again from zero when
	    			// the activity is recreated; the eleventh click stores the flag.
	    			contatoreZeroOx ++;
	    			if(contatoreZeroOx > 10){
	    				SharedPreferences.Editor etr = getPreferenceManager().getSharedPreferences().edit();
	    				etr.putInt("iZeroCalibr", 1);
	    				etr.commit(); 	
	    				contatoreZeroOx = 0;
	    			}
	    			return true;
					
				}
	    	});
		}
	}

}
