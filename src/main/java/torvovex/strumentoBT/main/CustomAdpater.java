/*
 * Extends SimpleAdapter so each row's background follows a parallel list of booleans indexed by
 * row position. A false flag gives a translucent tint, and a true flag gives a transparent
 * background. The flag list needs an entry for every row the adapter shows.
 */
package torvovex.strumentoBT.main;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

public class CustomAdpater extends SimpleAdapter {
/* Classe per la gestione della ListView con cambiamento background in riga */
	
List<Boolean> mSyncMap;
	
	public CustomAdpater(Context context, List<HashMap<String, String>> item,
            int resource, String[] from, int[] to, List<Boolean> syncMap) {
        super(context, item, resource, from, to);
        mSyncMap = syncMap;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	    final View view = super.getView(position, convertView, parent);
	    final boolean syncMap = mSyncMap.get(position);      
	    // Both branches set a color because a recycled convertView keeps the background of the row
	    // it last showed.
	    if (syncMap == false) {

	        view.setBackgroundColor(Color.argb(0x82, 0xfa, 0xd2, 0x76)); 
	    }
	    else
	     {
	        view.setBackgroundColor(Color.argb(0x00, 0xff, 0xff, 0xff)); 
	     }
	    return view;
	}
	
	/**
	 * Only swaps the reference, so rows pick up the new flags when getView next runs for them.
	 */
	public void UpdateSyncMap(List<Boolean> syncMap) {
	    mSyncMap = syncMap;
	}
}
