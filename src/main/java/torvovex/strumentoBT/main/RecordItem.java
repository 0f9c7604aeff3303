/*
 * Holds one timestamped reading of temperature plus, depending on the record kind,
 * dissolved-oxygen values (ppm, saturation), pH, or all of these. The constructor that is called
 * fixes the kind, and IsCompatibleWithType then decides which measures the record can supply to
 * GetMeasure. Persistence goes through DbPersistence.Set together with the owning cage id.
 * Timestamps travel as text in the fixed "HH:mm:ss dd-MM-yyyy" form, in both directions.
 */
package torvovex.strumentoBT.main;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordItem {
	
	enum RECORD_TYPE {
		T_OXY,  // Time +Temperatura + PPM + SAT
		T_PH,   // Time +Temperatura + PH
		T_MIX,   // Time +Temperatura + PH + PPM + SAT
		T_TEMP, //Time + Temperatura
		NONE
	}
	
	enum MEASURE_TYPE {
		PPM,
		SAT,
		TEMP,
		PH,
	}
	
	/**
	 * Set by the constructors or by setType. The setValue overloads never change it, so values and
	 * kind can diverge if set separately.
	 */
	private RECORD_TYPE tipo=null;
	
	private double temp=0.0;
	private double ppm=0.0;
	private double sat=0.0;
	private double ph=0.0;
	private Date timestamp=null;
	private long  id=0;
	private boolean WebSync = false;
	private String  UUID="";
	
	/**
	 * Every constructor leaves the measures it does not receive at 0.0 and starts with WebSync
	 * false.
	 */
	public RecordItem(double sTemp, 
					   Date time, 
				       long _id,String sUUID)
{
		tipo=RECORD_TYPE.T_TEMP;
		temp=sTemp;
		timestamp=time;
		id=_id;
		UUID=sUUID;
		WebSync = false;
} 

	public RecordItem(double sTemp,double sPh,
			   Date time, 
		       long _id,String sUUID)
		{
		tipo=RECORD_TYPE.T_PH;
		ph=sPh;
			temp=sTemp;
		timestamp=time;
		id=_id;
		UUID=sUUID;
		WebSync = false;
		}
		
	
	public RecordItem(double sTemp,double sPPM, double sSAT,
					   Date time, 
				       long _id,String sUUID)
	{
	tipo=RECORD_TYPE.T_OXY;
	ppm=sPPM;
	sat=sSAT;
	temp=sTemp;
	timestamp=time;
	id=_id;
	UUID=sUUID;
	WebSync = false;
	}
	
	
	public RecordItem(double sTemp,double sPPM, double sSAT, double sPh,
			   Date time, 
		       long _id,String sUUID)
	{
		tipo=RECORD_TYPE.T_MIX;
		ppm=sPPM;
		sat=sSAT;
		temp=sTemp;
		ph=sPh;
		timestamp=time;
		id=_id;
		UUID=sUUID;
		WebSync = false;
	}
	/**
	 * UUID stays "" and all measures stay 0.0 from the field initializers.
	 */
	public RecordItem()
	{
		tipo=RECORD_TYPE.NONE;
		timestamp=null;
		id=0;
	}
		
	/**
	 * T_MIX accepts every measure, T_OXY accepts PPM, SAT and TEMP, T_PH accepts PH and TEMP,
	 * T_TEMP accepts only TEMP, and NONE accepts none. For example, a T_PH record asked for SAT
	 * returns false.
	 */
	public boolean  IsCompatibleWithType(MEASURE_TYPE type)
	{
		if( (((type==MEASURE_TYPE.PPM)||
			  (type==MEASURE_TYPE.SAT)||
		      (type==MEASURE_TYPE.TEMP))
						&&(tipo==RECORD_TYPE.T_OXY))
				||												
						
			 ((((type==MEASURE_TYPE.PH)||
				(type==MEASURE_TYPE.TEMP))	
						&&(tipo==RECORD_TYPE.T_PH))
				||
						(tipo==RECORD_TYPE.T_MIX)
				||
						((tipo==RECORD_TYPE.T_TEMP)&&
								(type==MEASURE_TYPE.TEMP))
				 ))
		    return true;
		else
			return false;
	}
	public void setType(RECORD_TYPE value)
	{
		tipo=value;
	}
	
	
	public Date getDate()
	{
	    	return  timestamp;
	}
	

	public void SetUUID(String value)
	{
		UUID = value;
	}
	
	public String GetUUID()
	{
		return UUID;
	}
	
	public void SetWebSyncState(boolean value)
	{
		WebSync = value;
	}
	public boolean getWebSyncState()
	{
		return  WebSync;
	}
	
	/**
	 * Returns whatever DbPersistence.Set reports; this object is handed over as is.
	 */
	public boolean serialize(DbPersistence db, long cageID)
	{
		return db.Set(this, cageID);
		 
	}
	public void setPPM(double value)
	{
		ppm=value;
	}
	
	public void setSAT(double value)
	{
		sat=value;
	}
	
	/**
	 * Returns the stored field whatever the record kind, so an incompatible measure yields 0.0
	 * instead of an error.
	 */
	public double GetMeasure(MEASURE_TYPE type)
	{
		double result;
		switch(type)
		{
		case PPM:
			result=ppm;
			break;
		case SAT:
			result=sat;
			break;
		case PH:
			result=ph;
			break;
		case TEMP:
			result=temp;
			break;
		default:
			result=0;
		}
		return result;
	}
	public void setPH(double value)
	{
		ph=value;
	}
	
	public void setTEMP(double value)
	{
		temp=value;
	}
	
	public RECORD_TYPE getType()
	{
		return tipo;
	}
		
	public void setValue(double sTemp,double sPPM, double sSAT)
	{
		
		ppm=sPPM;
		sat=sSAT;
		temp=sTemp;
		
	}
	public void setValue(double sTemp,double sPPM, double sSAT, double sPh)
	{
		
		ppm=sPPM;
		ph=sPh;
		sat=sSAT;
		temp=sTemp;
		
	}
	public void setValue(double sTemp,double sPh)
	{
		ph=sPh;
		temp=sTemp;
		
	}
	public double getPPM()
	{
		return ppm;
	}
	public double getSAT()
	{
		return sat;
	}
	public double getPH()
	{
		return ph;
	}
	public double getTEMP()
	{
		return temp;
	}
	
	public void   setTimestamp(Date time)
	{
		timestamp=time;
	}
	/**
	 * Uses the same Locale.US pattern as getTimestamp, so the two round-trip. Text that does not
	 * parse sets the timestamp to null and does not throw.
	 */
	public void   setTimestamp(String time)
	{
		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy",Locale.US);
		try {
			timestamp=sdf.parse(time);
		} catch (ParseException e) {
			timestamp=null;
		}
	}
	public String   getTimestamp()
	{
		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy",Locale.US);
		return sdf.format(timestamp);
	}
	
	public void setID(long _id)
	{
		id=_id;
	}
	
	public long getID()
	{
		return id;
	}
	
	@Override
	public String toString()
	{
		String result="ID="+getID()+"\n VALUE="+String.valueOf(getTEMP())+"\n ";
		switch(getType())
		{
		    case T_OXY:
		        result=result+"TYPE= OXY \n ";
            break;
		    case T_PH:
		    	 result=result+"TYPE= PH \n ";
			break;
		    case T_MIX:
		    	result=result+"TYPE= MIX \n";
			break;
		    case T_TEMP:
		    	result=result+"TYPE= TEMP \n";
			break;
		    case NONE:
		    	result=result+"TYPE= NONE \n ";
			break;
		}
       // The null check keeps getTimestamp from being called on a record without a time, printing
       // an empty TIME instead.
       return result+"TIME="+((timestamp==null)?"":getTimestamp())+"\n ";
		
		
	}
}
