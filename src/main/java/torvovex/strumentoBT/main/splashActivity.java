/*
 * Shows a splash layout, then opens StrumentoBTActivity through a PendingIntent. A background
 * thread waits up to _splashTime milliseconds on its own monitor, and pressing the screen calls
 * notifyAll on that same thread object to cut the wait short. Either way, the finally block
 * finishes this activity and sends the intent.
 */
package torvovex.strumentoBT.main;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

public class splashActivity extends Activity {
    /** Called when the activity is first created. */
	protected int _splashTime = 3000;
	
	private Thread splashTread;
	
	 Intent resultIntent = new Intent(Intent.ACTION_MAIN);
	PendingIntent pIntent;


	@Override
	public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.splash);
	      // Starting the thread and timer
	      
	         resultIntent.setComponent(new ComponentName("torvovex.strumentoBT.main", "torvovex.strumentoBT.main.StrumentoBTActivity"));
	         pIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);  
	         splashTread = new Thread() {
	            @Override
	            public void run() {
	               try {
	                  synchronized(this){
	                     // wait needs the monitor of this, the thread object, which is the same
	                     // lock onTouchEvent takes.
	                     wait(_splashTime);
	                  }
	      				
	               } catch(InterruptedException e) {} 
	               finally {
	                  finish();
	                  try {
						// If the pending intent was cancelled, the stack trace is printed and the
						// main screen is not opened.
						pIntent.send();
					} catch (CanceledException e) {
						e.printStackTrace();
					}
	               }
	      			
	            }
	         };
	         splashTread.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
	   if(evt.getAction() == MotionEvent.ACTION_DOWN) {
	      synchronized(splashTread){
	         splashTread.notifyAll();
	      }
	   }
	   // Every touch is consumed, but only a press ends the wait.
	   return true;
	}

}
