/*
 * Connects to a ProbeStandIn, or feeds replies directly, and checks four things: how probe
 * settings reach SharedPreferences and the Preferences screen, how edits there become probe
 * commands with fixed number formats, how calibration in air reports success or failure, and the
 * saturation-in-air table. In the probe tests collega runs first, because it waits until the
 * initial replies have filled sUUID and iMinOff.
 */
package torvovex.strumentoBT.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Settings (menu Settings, Preferences) and calibration (menu Calibrate). */
@RunWith(RobolectricTestRunner.class)
public class ImpostazioniTest {
	private ProbeStandIn sonda;
	private StrumentoBTActivity main;
	private SharedPreferences prefs;

	@After
	public void ferma() {
		if (sonda != null) {
			sonda.stop();
		}
	}

	private void collega(ProbeStandIn probe) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		sonda = probe.start();
		main = Launcher.avvia(true).get();
		prefs = PreferenceManager.getDefaultSharedPreferences(main);
		// Waiting on sUUID and iMinOff ensures the ID and minutes replies were decoded before any
		// test reads preferences.
		assertTrue(Launcher.attendi(() -> sonda.uuid.equals(prefs.getString("sUUID", "")) && prefs.contains("iMinOff")
				&& ((DataView) main.findViewById(R.id.dataView1)).getTEMPERATURE() != 0, 8000));
	}

	private Preferences apriImpostazioni() {
		// Draining activities already started makes the next started one the Preferences screen
		// opened by the menu.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		shadowOf(main).clickMenuItem(StrumentoBTActivity.MENU_SETTING);
		return Robolectric.buildActivity(Preferences.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private String sommario(Preferences impostazioni, String chiave) {
		// NumberPickerPreference summaries end in ": value", which the checks below match with
		// endsWith.
		return impostazioni.findPreference(chiave).getSummary().toString();
	}

	@Test
	public void leImpostazioniMostranoLaSondaEInvianoLeModifiche() {
		ProbeStandIn probe = new ProbeStandIn("TORVOVEX-01", true);
		probe.tipo = 2;
		probe.salinita = 7;
		probe.offsetTE = -3;
		probe.minutiOff = 20;
		probe.phGain = 210;
		probe.phOffset = 1700;
		collega(probe);
		// iPhGain comes from the extra request sent to a mixed probe, which collega does not wait
		// for, so it gets its own wait.
		assertTrue(Launcher.attendi(() -> prefs.getInt("iPhGain", 0) == 210, 5000));
		Preferences impostazioni = apriImpostazioni();
		assertEquals("A1B2C3", sommario(impostazioni, "UUID"));
		assertEquals(main.getString(R.string.mix), sommario(impostazioni, "iType"));
		assertTrue(sommario(impostazioni, "iSalinita").endsWith(": 7"));
		assertTrue(sommario(impostazioni, "iTempOffs").endsWith(": -3"));
		assertTrue(sommario(impostazioni, "iMinOff").endsWith(": 20"));
		assertTrue(sommario(impostazioni, "iPhGain").endsWith(": 210"));
		assertTrue(sommario(impostazioni, "iPhOffs").endsWith(": 1700"));

		// l'utente scrive -5 nel dialogo dell'offset di temperatura
		ReflectionHelpers.callInstanceMethod(impostazioni.findPreference("iTempOffs"), "onClick");
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialogo.findViewById(R.id.pref_num_picker)).setText("-5");
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The offset goes out as a sign plus three digits: -5 becomes -005.
		assertTrue(Launcher.attendi(() -> sonda.ricevuti.contains("$OFTE,-005*!"), 3000));
		assertEquals(-5, prefs.getInt("iTempOffs", 0));

		// 11 tocchi sul tipo avviano la calibrazione dello zero
		Preference tipo = impostazioni.findPreference("iType");
		for (int i = 0; i < 10; i++) {
			tipo.getOnPreferenceClickListener().onPreferenceClick(tipo);
		}
		// Ten taps must not be enough: for 300 ms no zero-calibration command may appear.
		assertFalse(Launcher.attendi(() -> sonda.ricevuti.contains("$ZROX!"), 300));
		tipo.getOnPreferenceClickListener().onPreferenceClick(tipo);
		assertTrue(Launcher.attendi(() -> sonda.ricevuti.contains("$ZROX!"), 3000));
	}

	@Test
	public void formatiDeiComandi() {
		collega(new ProbeStandIn("TORVOVEX-01", true));
		// Each commit reaches the app's preference listener. The offset of 1000 is checked below
		// never to reach the probe, while the later -5 does.
		prefs.edit().putInt("iTempOffs", 1000).commit();
		prefs.edit().putInt("iSalinita", 12).commit();
		prefs.edit().putInt("iMinOff", 15).commit();
		prefs.edit().putInt("iTempOffs", -5).commit();
		prefs.edit().putInt("iPhOffs", -1200).commit();
		prefs.edit().putInt("iPhGain", 210).commit();
		// Formats: salinity unpadded, minutes in three digits, pH offset as a sign plus five
		// digits, and pH gain in four digits after $ZROX.
		assertTrue(Launcher.attendi(() -> sonda.ricevuti.containsAll(java.util.Arrays.asList(
				"$SALI12*!", "$SMIN,015*!", "$OFTE,-005*!", "$OFPH,-01200*!", "$ZROX,0210*!")), 3000));
		assertFalse(sonda.ricevuti.contains("$OFTE,1000*!"));
	}

	private AlertDialog calibra() {
		shadowOf(main).clickMenuItem(StrumentoBTActivity.MENU_CALIBRATION);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until the result dialog, known by its probe_rescalibrate title, replaces the
		// confirmation.
		Launcher.attendi(() -> main.getString(R.string.probe_rescalibrate).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 5000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void calibrazioneInAria() {
		collega(new ProbeStandIn("TORVOVEX-01", true));
		AlertDialog esito = calibra();
		// 0890 is the same value the table test below gives for GetSaturazioneInAria(21, 0).
		assertTrue(sonda.ricevuti.contains("$CALI,0890,00*!"));
		assertEquals(main.getString(R.string.probe_calibrdone), shadowOf(esito).getMessage());
		// A good calibration leaves the alarm text without an animation.
		assertNull(main.findViewById(R.id.AlarmText).getAnimation());
		// The probe refuses the next calibration, which must show calibrerr and start the alarm
		// animation.
		sonda.esitoCalibrazione = false;
		esito.dismiss();
		esito = calibra();
		assertEquals(main.getString(R.string.probe_calibrerr), shadowOf(esito).getMessage());
		assertNotNull(main.findViewById(R.id.AlarmText).getAnimation());
	}

	@Test
	public void sondaPhNonSiCalibraInAria() {
		main = Launcher.avvia(true).get();
		// This frame is fed directly, with no probe connected. Type 0 marks a pH probe, and
		// calibration in air refuses it with a toast.
		String stato = "$DTST,0,907,0,1*!";
		main.organizeBuffer(stato.getBytes(), stato.length());
		shadowOf(main).clickMenuItem(StrumentoBTActivity.MENU_CALIBRATION);
		assertEquals(main.getString(R.string.probe_phnocalibrate), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tabellaDellaSaturazioneInAria() {
		// These are fixed points of the table; calibrazioneInAria relies on the (21, 0) value of
		// 890.
		assertEquals(1150, InstrumentSettings.GetSaturazioneInAria(0, 7));
		assertEquals(890, InstrumentSettings.GetSaturazioneInAria(21, 0));
		assertEquals(509, InstrumentSettings.GetSaturazioneInAria(40, 9));
	}
}
