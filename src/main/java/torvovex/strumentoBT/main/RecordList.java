/*
 * Keeps an ordered in-memory list of RecordItem objects for one cage and mirrors it to
 * DbPersistence. unserialize replaces the whole list with what db.Get loads, and serialize writes
 * each item in order.
 */
package torvovex.strumentoBT.main;

import java.util.Vector;

public class RecordList {

	private Vector<RecordItem> m_vItem;
	
	public RecordList()
	{
	    m_vItem = new Vector<RecordItem>();
	}
	
	public long countItem()
	{
		return m_vItem.size();
	}
	
	public void addItem(RecordItem item) throws Exception
	{
		m_vItem.add(item);
	}
	/**
	 * The item is added to memory before it is saved, and the save result is ignored.
	 */
	public void addItem(RecordItem item,long cageID,DbPersistence db)throws Exception
	{
		m_vItem.add(item);
		item.serialize(db,cageID);
		
	}
	/**
	 * Removes only the first item with a matching id. An unknown id leaves the list unchanged.
	 */
	public void removeItem(long itemID)
	{
		for(int i=0;i<countItem();i++)
		{
			if(m_vItem.get(i).getID()==itemID)
			{
				m_vItem.remove(i);
			    break;
			}
        
		}
		
	}
	public RecordItem getItemAtPosition(int index)
	{
		return  m_vItem.get(index);
	}
	
	public void serialize(DbPersistence db,long cageID)
	{
		for(int i=0;i<countItem();i++)
		{
			m_vItem.get(i).serialize(db,cageID);
		}
	}
	public void unserialize(DbPersistence db,long cageID)
	{
		m_vItem.clear();
		db.Get(m_vItem,cageID);
	}
}
