/*
 * Checks startup through the splash. The main screen must have its views; a disabled adapter must
 * lead to an enable request and a disabled sync button; a device without Bluetooth must get the
 * no-availability toast.
 */
package torvovex.strumentoBT.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AvvioTest {
	@Test
	public void laSplashApreLoSchermoPrincipale() {
		StrumentoBTActivity main = Launcher.avvia(true).get();
		for (int id : new int[] {R.id.sync, R.id.rec, R.id.vasche, R.id.dataView1, R.id.graphView1,
				R.id.spallasinistra1, R.id.batteryView, R.id.AlarmText, R.id.TShowmV}) {
			assertNotNull(main.findViewById(id));
		}
	}

	@Test
	public void bluetoothSpentoChiedeDiAccenderlo() {
		// The adapter is off unless a test turns it on, so startup asks for it to be enabled.
		StrumentoBTActivity main = Launcher.avvia(true).get();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
		assertFalse(main.findViewById(R.id.sync).isEnabled());
	}

	@Test
	public void senzaAdattatoreAvvisa() {
		// This is set before launching, so the activity sees no adapter at startup.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		StrumentoBTActivity main = Launcher.avvia(true).get();
		assertEquals(main.getString(R.string.err_bt_noavaiability), ShadowToast.getTextOfLatestToast());
	}
}
