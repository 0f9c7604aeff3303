/*
 * Feeds probe frames straight into organizeBuffer, with no Bluetooth, and checks what the main
 * screen and preferences show. The cases are: frames split over two reads, noise before '$', the
 * status, oxygen, pH, battery and settings replies, and the calibration alarm.
 */
package torvovex.strumentoBT.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The probe's replies as the main screen decodes them (organizeBuffer, decodeMessage). */
@RunWith(RobolectricTestRunner.class)
public class ProtocolloTest {
	private StrumentoBTActivity main;
	private DataView dati;
	private SharedPreferences prefs;

	@Before
	public void avvia() {
		main = Launcher.avvia(true).get();
		dati = main.findViewById(R.id.dataView1);
		prefs = PreferenceManager.getDefaultSharedPreferences(main);
	}

	private void ricevi(String... letture) {
		// Each string is passed as one read chunk, as MESSAGE_READ would deliver it.
		for (String lettura : letture) {
			main.organizeBuffer(lettura.getBytes(), lettura.length());
		}
	}

	private String mV() {
		return ((TextView) main.findViewById(R.id.TShowmV)).getText().toString();
	}

	@Test
	public void frameDivisoERumorePrimaDelDollaro() {
		// The two chunks join into one frame. 215 becomes 21.5, so temperature arrives in tenths.
		ricevi("$DTTE2", "15*!");
		assertEquals(21.5, dati.getTEMPERATURE(), 0.001);
		// Bytes before '$' are dropped, and -15 gives -1.5.
		ricevi("zz9*$DTTE-15*!");
		assertEquals(-1.5, dati.getTEMPERATURE(), 0.001);
	}

	@Test
	public void sondaOssigeno() {
		prefs.edit().putBoolean("bShowmV", true).commit();
		// In the status frame, type 1 is oxygen and the third number, 3, becomes iSalinita.
		ricevi("$DTST,1,907,3,1*!");
		assertEquals(main.getString(R.string.oxygen), prefs.getString("iType", ""));
		assertEquals(3, prefs.getInt("iSalinita", 0));
		ricevi("$DTOX812,480*!");
		assertEquals(8.12, dati.getPPM(), 0.001);
		assertEquals(89.5, dati.getSAT(), 0.1);
		assertEquals("600 mV", mV());
		// The DTOXX form carries ppm in hundredths and saturation as a whole value: 700 gives 7.0
		// and 77 gives 77.
		ricevi("$DTOXX700,77*!");
		assertEquals(7.0, dati.getPPM(), 0.001);
		assertEquals(77, dati.getSAT(), 0.001);
		ricevi("$DTBA245*!");
		assertEquals(83, (int) ReflectionHelpers.getField(main.findViewById(R.id.batteryView), "percentuale"));
		prefs.edit().putBoolean("bShowmV", false).commit();
		// Turning bShowmV off clears the mV text at once, with no new reading needed.
		assertEquals("", mV());
	}

	@Test
	public void sondaPh() {
		prefs.edit().putBoolean("bShowmV", true).commit();
		ricevi("$DTST,0,907,0,1*!", "$DTPH712,12*!");
		assertEquals(main.getString(R.string.ph), prefs.getString("iType", ""));
		assertEquals(7.12, dati.getPH(), 0.001);
		// The pH reply's second field, 12, is shown as 120 mV.
		assertEquals("120 mV", mV());
	}

	@Test
	public void impostazioniDellaSonda() {
		ricevi("$DTID,Z9Y8X7*!", "$DTOT,-12*!", "$DTMI,15*!", "$DTOP,210,1700*!");
		assertEquals("Z9Y8X7", prefs.getString("sUUID", ""));
		assertEquals(-12, prefs.getInt("iTempOffs", 0));
		assertEquals(15, prefs.getInt("iMinOff", 0));
		assertEquals(210, prefs.getInt("iPhGain", 0));
		assertEquals(1700, prefs.getInt("iPhOffs", 0));
	}

	@Test
	public void calibrazioneNonValidaFaLampeggiareLAllarme() {
		TextView allarme = main.findViewById(R.id.AlarmText);
		ricevi("$DTST,1,907,0,1*!");
		assertNull(allarme.getAnimation());
		// A final status field of 0 starts the alarm animation; 1 leaves it off.
		ricevi("$DTST,1,907,0,0*!");
		assertNotNull(allarme.getAnimation());
	}
}
