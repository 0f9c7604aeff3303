package torvovex.strumentoBT.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the phone's launcher under Robolectric: starts the manifest's launcher activity
 * (splashActivity), lets its splash end (or ends it with a touch), then starts the activity that
 * its PendingIntent sent.
 */
public class Launcher {
	public static ActivityController<StrumentoBTActivity> avvia(boolean tocco) {
		splashActivity splash = Robolectric.buildActivity(splashActivity.class).setup().get();
		Thread attesa = ReflectionHelpers.getField(splash, "splashTread");
		if (tocco) {
			// l'utente tocca la splash mentre e' mostrata
			attendi(() -> attesa.getState() == Thread.State.TIMED_WAITING, 3000);
			long ora = SystemClock.uptimeMillis();
			splash.dispatchTouchEvent(MotionEvent.obtain(ora, ora, MotionEvent.ACTION_DOWN, 10, 10, 0));
		}
		attendi(() -> !attesa.isAlive(), 6000);
		// l'ultima attivita' avviata e' quella inviata dal PendingIntent della splash
		Intent avviata = null;
		for (Intent altra; (altra = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			avviata = altra;
		}
		if (avviata == null || !splash.isFinishing()) {
			throw new IllegalStateException("The splash did not end or started no activity");
		}
		return Robolectric.buildActivity(StrumentoBTActivity.class, avviata).setup();
	}

	/** Runs the main looper until the condition holds or the time is up; says whether it holds. */
	public static boolean attendi(BooleanSupplier condizione, long millis) {
		long fine = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condizione.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > fine) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}
}
