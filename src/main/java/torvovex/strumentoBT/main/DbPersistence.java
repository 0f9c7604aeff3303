/*
 * SQLite helper that stores cages and their measurement records in two tables, with each record
 * tied to a cage through its cage row id. Each public call opens the database, runs one query or
 * statement and closes it again. The Set methods upsert: they update by id and insert when no row
 * matched, writing the new row id back into the item. The Get methods append rows to the caller's
 * vector, reading columns by position, so those positions must match the CREATE TABLE order.
 */
package torvovex.strumentoBT.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

public class DbPersistence extends SQLiteOpenHelper {
/* Variabili di classe */
	static final String 	dbName			= "SmartOxy";
	static final String 	cageTable		= "Cage";
	static final String 	cageID			= "cageID";
	static final String 	cageName 		= "cageName";
	static final String 	RecordTable		= "Record";
	static final String 	recID			= "recID";
	static final String 	recCageID		= "recCageID";
	static final String 	recPPM			= "recPPM";
	static final String 	recSAT			= "reSAT";
	static final String 	recPH			= "recPH";
	static final String 	recTEMP			= "recTEMP";
	static final String 	recType			= "recType";
	static final String 	recTime			= "recTime";
	static final String		recWebSync		= "recWebSync";
	static final String		recUUID			= "recUUID";

	public DbPersistence(Context context) {
		// When the database on disk has a lower version than 14, onUpgrade runs and replaces both
		// tables with empty ones.
		super(context,dbName,null,14);
	}
	
	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		//Creazione Database delle gabbie
		String Create_Cage_Table = 	"CREATE TABLE " + cageTable + " (" +
			     					cageID + " INTEGER PRIMARY KEY AUTOINCREMENT , " +
			     					cageName + " TEXT)";
		db.execSQL(Create_Cage_Table);
		
		//Creazione Database dei record della gabbia
		String CreateRecordTable = "CREATE TABLE " + RecordTable + 
										"(" + recID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
											  recCageID + " Integer, "+
											  recPPM + " TEXT, " +
											  recSAT + " TEXT, " +
											  recPH	 + " TEXT, " +
											  recTEMP + " TEXT, " +
											  recType + " Integer, " +
											  recTime + " TEXT, " +
											  recWebSync + " Integer , "+
											  recUUID + " TEXT " +
												")";
						
		db.execSQL(CreateRecordTable);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Drops both tables, so every stored cage and record is lost, then onCreate rebuilds them
		// empty.
		db.execSQL("DROP TABLE IF EXISTS " + RecordTable);
		db.execSQL("DROP TABLE IF EXISTS " + cageTable);
		onCreate(db);

	}

	
	/**
	 * Appends every record of the given cage to item without clearing it first; it returns true in
	 * every case.
	 */
	public boolean Get(Vector<RecordItem> item, long cageID){
		RecordItem nItem;
		
		SQLiteDatabase db = this.getReadableDatabase();
		// The indexes below follow the CREATE TABLE order: 0 recID, 2 PPM, 3 SAT, 4 PH, 5 TEMP, 6
		// type, 7 time, 8 web sync, 9 UUID.
		Cursor cur	= db.rawQuery("SELECT *  from " + RecordTable + " WHERE " + recCageID + " =?", new String[]{String.valueOf(cageID)});
		
		if(cur.getCount() >= 1){//Elemento presente nel DB
			
			cur.moveToFirst();
			
			while(true){
				nItem = new RecordItem();
				
				nItem.setID(cur.getInt(0));
				// The stored integer is the ordinal that Set writes, so reordering RECORD_TYPE
				// constants remaps saved records; an ordinal past the enum's end throws
				// ArrayIndexOutOfBoundsException.
				nItem.setType(RecordItem.RECORD_TYPE.values()[cur.getInt(6)]);
				nItem.setPPM(cur.getDouble(2));
				nItem.setSAT(cur.getDouble(3));
				nItem.setPH(cur.getDouble(4));
				nItem.setTEMP(cur.getDouble(5));
				nItem.setTimestamp(cur.getString(7));
				// Set writes 1 for synced and 0 otherwise.
				nItem.SetWebSyncState(cur.getInt(8) == 1);
				nItem.SetUUID(cur.getString(9));
				
				item.add(nItem);
				
				// With a count of at least one, moveToFirst leaves a valid row, and the loop ends
				// after the last one.
				if(cur.isLast()){
					db.close();
					break;
				}else{
					cur.moveToNext();
				}
			}
			
		}else{
			db.close();
		}
		cur.close();
		
		return true;
	}
	
	/**
	 * Appends every cage's id and name without clearing item; CageList.unserialize clears the
	 * vector before calling this.
	 */
	public boolean Get(Vector<Cage> item){
		Cage nItem;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur	= db.rawQuery("SELECT *  from " + cageTable, new String[]{});
		
		if(cur.getCount() >= 1){//Elemento presente nel DB
			
			cur.moveToFirst();
			
			while(true){
				nItem = new Cage();
				
				//Aggiunge alla gabbia l'ID nel DB
				nItem.setID(cur.getInt(0));
				//Aggiunge alla gabbia il nome del DB
				nItem.setName(cur.getString(1));
				
				item.add(nItem);
				
				if(cur.isLast()){
					db.close();
					break;
				}else{
					cur.moveToNext();
				}
			}
			
		}else{
			db.close();
		}
		cur.close();
		
		return true;
	}
	
	/**
	 * Upsert: when no row has the item's id, update returns 0 and an insert follows, and the
	 * autoincrement id then replaces the item's id. It returns false only when that insert returns
	 * -1.
	 */
	public boolean Set(Cage item){
		
		boolean retVal = false;
		long _id;
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(cageName, item.getName());
		
		int updNum = db.update(cageTable, cv, cageID +"=?" , new String[]{String.valueOf(item.getID())});
		if(updNum == 0){//non ho aggiornato ne' trovato alcun elemento --> inserisco
			_id = db.insert(cageTable, null, cv);
			if(_id != -1){
				retVal = true;
				item.setID(_id);
			}
		}else{
			retVal = true;
		}
		
		db.close();
		
		return retVal;
	}
	
	/**
	 * The same upsert for one record, filed under cageID, with the type stored as its ordinal and
	 * the sync flag as 1 or 0 to match Get.
	 */
	public boolean Set(RecordItem item, long cageID){
		boolean retVal = false;
		long _id;
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(recCageID, cageID);
		cv.put(recSAT, item.getSAT());
		cv.put(recPPM, item.getPPM());
		cv.put(recPH, item.getPH());
		cv.put(recTEMP, item.getTEMP());
		cv.put(recType, item.getType().ordinal());
		cv.put(recTime, item.getTimestamp());	
		cv.put(recWebSync, item.getWebSyncState() ? 1 : 0);	
		cv.put(recUUID, item.GetUUID());	
		int updNum = db.update(RecordTable, cv, recID +"=?" , new String[]{String.valueOf(item.getID())});
		if(updNum == 0){//non ho aggiornato ne' trovato alcun elemento --> inserisco
			_id = db.insert(RecordTable, null, cv);
			if(_id != -1){
				retVal = true;
				item.setID(_id);
			}
		}else{
			retVal = true;
		}
		
		db.close();
		
		return retVal;
	}
	
	public void Delete(RecordItem item, long cageID){
		SQLiteDatabase db = this.getWritableDatabase(); 

		// Matches both the cage id and the record id, so a record filed under another cage is left
		// alone.
		db.delete(RecordTable, recCageID + "=?" + " AND " + recID + "=?" , new String[]{String.valueOf(cageID),String.format("%d", item.getID())});

		db.close();
	}

	public void Delete(RecordList item, long cageID){
		SQLiteDatabase db = this.getWritableDatabase(); 

		// Deletes every record row whose cage id equals cageID.
		db.delete(RecordTable, recCageID + "=?", new String[]{String.valueOf(cageID)});

		db.close();
	}

	public void Delete(Cage item){
		SQLiteDatabase db = this.getWritableDatabase(); 

		// Removes only the cage row; CageList.removeCage first deletes its records through
		// Cage.removeAllRecord.
		db.delete(cageTable, "cageID=?", new String[]{String.valueOf(item.getID())});

		db.close();
	}
	
}
