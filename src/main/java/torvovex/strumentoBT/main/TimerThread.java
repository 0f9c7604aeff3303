/*
 * Timer task that writes one request string to the BTComunication link on each run, cycling
 * through three fixed messages; status chooses the next one.
 */
package torvovex.strumentoBT.main;

import java.util.TimerTask;

public class TimerThread extends TimerTask{
	private BTComunication BTCom = null;
	private int status;
	
	public TimerThread (BTComunication item){
		BTCom = item;
		status = 0;
	}

	
	@Override
	public void run() {
		
		String message  ="";

	    try {
	    	switch ( status ){
	    	
	    	case 0:
	    		message = "$RQTE!";
	    	break;
	    	
	    	case 1:
	    		message = "$RQOX!";
	    	break;
	    	
	    	case 2:
	    		message = "$RQPH!";
	    	break;
	    	
	    	
	    	}
	    	
	        byte[] wBuff = message.getBytes();
	        BTCom.write(wBuff);
	        // Status advances 0, 1, 2, then back to 0. If write throws, this step is skipped, so
	        // the same message is sent on the next run.
	        status = (status+1)%3;
	       	} catch(Exception e) {
	       		
	        }
		
	}

}
