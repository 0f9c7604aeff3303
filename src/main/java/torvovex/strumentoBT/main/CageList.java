package torvovex.strumentoBT.main;

import java.util.Vector;

/**
 * Keeps cages in insertion order. Positions are the indexes used by getCageAtPosition, removeCage
 * and getCageArray.
 */
public class CageList {
/* Variabili di classe */
private Vector<Cage>			m_vItem = new Vector<Cage>();	/**<Vettore delle gabbie disponibili*/ 

/* Metodi di classe */
	public CageList() {
		m_vItem.clear();
	}
	
	public int countCage(){
		return m_vItem.size();
	}
	
	/**
	 * Adds without the name check and without writing to the database.
	 */
	public void addCage(Cage item){
		m_vItem.add(item);
	}
	
	/** Aggiunge alla lista la Gabbia nel caso in cui il nome non sia duplicato 
	 * 
	 * @param item gabbia da inserire
	 * @param db database per il salvataggio
	 * @return TRUE se la gabbia è stata inserita correttamente, false altrimenti
	 */
	public boolean addCage(Cage item, DbPersistence db){
		boolean result;
		
		// The name comparison ignores case, so "a1" is rejected when "A1" exists. A rejected cage
		// is neither listed nor saved.
		if(CheckNameUnicity(item.getName())){
			m_vItem.add(item);
			item.serialize(db);
			result = true;
		}else{
			result = false;
		}
		
		return result;
	}

	/**
	 * Returns true only when no listed cage has this name, ignoring case.
	 */
	private boolean CheckNameUnicity(String cageName){
		for (int ID = 0; ID < m_vItem.size(); ID++) {
			if (m_vItem.get(ID).getName().equalsIgnoreCase(cageName)){
				//Trovata: gabbia con lo stesso nome
				return false;
			}
		}
		//Non trovata
		return true;
	}
	
	public Cage getCageAtPosition(int index){
		return m_vItem.get(index);
	}
	
	public void removeCage(int ind){
		//Elimina la gabbia alla posizione data
		m_vItem.remove(ind);
	}
	
	public void removeCage(int ind, DbPersistence db){
		//Elimina la gabbia alla posizione data, con i suoi record, anche dal DB
		Cage item = m_vItem.get(ind);
		// The records go first, then the cage row, and the vector entry last, so ind still points
		// at this cage throughout.
		item.removeAllRecord(db);
		db.Delete(item);
		m_vItem.remove(ind);
	}
	
	public void serialize(DbPersistence db){
		for (int ID = 0; ID < this.countCage(); ID++) {
			this.getCageAtPosition(ID).serialize(db);
		}
	}

	public void unserialize(DbPersistence db){
		// Clears first so that a reload replaces the list instead of appending to it. Each cage
		// then loads its own records.
		m_vItem.clear();
		db.Get(m_vItem);
		for (int ID = 0; ID < this.countCage(); ID++) {
			this.getCageAtPosition(ID).unserialize(db);
		}
	}
	
	/**
	 * Names are in list order, so an array index matches the cage position.
	 */
	public CharSequence[] getCageArray(){
		CharSequence[] arr = new CharSequence[this.countCage()];
		
		for (int ID = 0; ID < this.countCage(); ID++) {
			arr[ID] = this.getCageAtPosition(ID).getName();
		}
		
		return arr;
	}
}
