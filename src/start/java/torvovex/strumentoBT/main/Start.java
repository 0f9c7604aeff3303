/*
 * Drives the whole app once under Robolectric. It turns Bluetooth on, starts ProbeStandIn and
 * SyncServiceStandIn, and launches through the splash with no touch. It then waits for readings,
 * prints them along with the sync button's state, saves a picture of the screen and closes the
 * app, then prints what the probe received.
 */
package torvovex.strumentoBT.main;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the app in Robolectric as a phone's launcher would, with the probe stand-in in
 * range and the sync service stand-in listening, prints what the main screen shows, writes target/main-screen.png, then leaves the app.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ProbeStandIn sonda = new ProbeStandIn("TORVOVEX-01", true).start();
		SyncServiceStandIn servizio = new SyncServiceStandIn().start();
		servizio.conosciuti.add(sonda.uuid);
		ActivityController<StrumentoBTActivity> app = Launcher.avvia(false);
		StrumentoBTActivity main = app.get();
		DataView dati = main.findViewById(R.id.dataView1);
		System.out.println("main screen after the splash: sync button " + pulsante(main));
		// The result is not checked: after 10 s the values are printed as they are, which is zero
		// if no reading arrived.
		Launcher.attendi(() -> dati.getTEMPERATURE() != 0 && dati.getPPM() != 0
				&& main.findViewById(R.id.batteryView).getVisibility() == View.VISIBLE, 10000);
		System.out.println("sync button: " + pulsante(main));
		// percentuale is read by reflection because BatteryView has no getter for it.
		System.out.printf("ppm %.2f, saturation %.1f %%, temperature %.1f C, pH %.2f, battery %d %%, mV line '%s'%n",
				dati.getPPM(), dati.getSAT(), dati.getTEMPERATURE(), dati.getPH(),
				(int) ReflectionHelpers.getField(main.findViewById(R.id.batteryView), "percentuale"),
				((TextView) main.findViewById(R.id.TShowmV)).getText());
		View schermo = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing the decor view into a bitmap yields real pixels because the class runs in NATIVE
		// graphics mode.
		schermo.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
		app.pause().stop().destroy();
		// This is printed after destroy, so the list includes what the app sent while closing.
		System.out.println("the app is closed; the probe received: " + sonda.ricevuti);
		sonda.stop();
		servizio.stop();
	}

	static String pulsante(StrumentoBTActivity main) {
		// Maps the resource the sync button's background came from to the three connection looks.
		// Any other id counts as not connected.
		int id = shadowOf(main.findViewById(R.id.sync).getBackground()).getCreatedFromResId();
		return id == R.drawable.btc ? "btc (connected)" : id == R.drawable.btw ? "btw (searching)" : "btr (not connected)";
	}
}
