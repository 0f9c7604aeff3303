/*
 * Holds one cage's id, name and readings, and answers filtered views of those readings. GetItems
 * builds a fresh RecordList of the matching items in stored order, and position-based lookup and
 * removal index into that filtered list. Database writes go through the DbPersistence passed to
 * each call, with the cage id as the owner of its readings.
 */
package torvovex.strumentoBT.main;

import java.util.function.Predicate;

import torvovex.strumentoBT.main.RecordItem.MEASURE_TYPE;
import torvovex.strumentoBT.main.RecordItem.RECORD_TYPE;

/**
 * Una vasca (gabbia) con le sue registrazioni, dalla piu' vecchia alla piu' recente.
 */
public class Cage {
/* Variabili di classe */
	private long		id		= -1;
	private String		name	= "";
	private RecordList	records	= new RecordList();

/* Metodi di classe */
	public long getID(){
		return id;
	}
	
	public void setID(long value){
		id = value;
	}
	
	public String getName(){
		return name;
	}
	
	public void setName(String value){
		name = value;
	}
	
	public void serialize(DbPersistence db){
		db.Set(this);
	}
	
	public void unserialize(DbPersistence db){
		records.unserialize(db, id);
	}
	
	public void addRecord(RecordItem item, DbPersistence db){
		try{
			// Any exception from the list or the database is swallowed here, so the caller gets no
			// sign of a failed add.
			records.addItem(item, id, db);
		}catch (Exception e){
		}
	}
	
	public void removeAllRecord(DbPersistence db){
		db.Delete(records, id);
		records = new RecordList();
	}
	
	/** Registrazioni del tipo dato */
	public RecordList GetItems(RECORD_TYPE type){
		return filtra(item -> item.getType() == type);
	}
	
	/** Registrazioni che contengono la misura data */
	public RecordList GetItems(MEASURE_TYPE type){
		return filtra(item -> item.IsCompatibleWithType(type));
	}
	
	private RecordList filtra(Predicate<RecordItem> scelta){
		RecordList result = new RecordList();
		for (int i = 0; i < records.countItem(); i++){
			if (scelta.test(records.getItemAtPosition(i))){
				try{
					result.addItem(records.getItemAtPosition(i));
				}catch (Exception e){
				}
			}
		}
		return result;
	}
	
	public RecordItem getRecordAtPosition(int position, RECORD_TYPE type){
		// The position counts only readings of the given type, so position 0 of T_PH is the oldest
		// pH reading, not the oldest reading of all.
		return GetItems(type).getItemAtPosition(position);
	}
	
	public void removeRecord(DbPersistence db, int position, RECORD_TYPE type){
		RecordItem item = getRecordAtPosition(position, type);
		db.Delete(item, id);
		records.removeItem(item.getID());
	}
	
	/** Marca come sincronizzata l'ultima registrazione aggiunta */
	public void SetLastRecordSynchronized(DbPersistence db){
		if (records.countItem() > 0){
			// This takes the last reading of any type, which is the one most recently added.
			RecordItem item = records.getItemAtPosition((int)records.countItem() - 1);
			item.SetWebSyncState(true);
			item.serialize(db, id);
		}
	}
}
