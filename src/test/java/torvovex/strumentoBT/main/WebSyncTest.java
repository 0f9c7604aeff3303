package torvovex.strumentoBT.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import torvovex.strumentoBT.main.RecordItem.RECORD_TYPE;

/** Web sync with the sync service stand-in: on record, and from the data list. */
@RunWith(RobolectricTestRunner.class)
public class WebSyncTest {
	private SyncServiceStandIn servizio;
	private StrumentoBTActivity main;

	@Before
	public void avvia() throws Exception {
		servizio = new SyncServiceStandIn().start();
		servizio.conosciuti.add("A1B2C3");
		main = Launcher.avvia(true).get();
		ricevi("$DTST,1,907,0,1*!", "$DTTE215*!", "$DTOX812,480*!");
		main.findViewById(R.id.vasche).performClick();
		// Item 0 opens the new-cage prompt; idling the main looper lets that dialog show before it
		// is fetched as the latest.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog nuova = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(nuova).getView()).setText("Vasca A");
		nuova.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@After
	public void ferma() {
		servizio.stop();
	}

	private void ricevi(String... risposte) {
		for (String r : risposte) {
			// The char count serves as the byte count, which holds for these ASCII frames.
			main.organizeBuffer(r.getBytes(), r.length());
		}
	}

	private void registra(boolean webSync) {
		// commit writes synchronously, so the flag is stored before the record click that follows.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("bWebSync", webSync).commit();
		main.findViewById(R.id.rec).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	private boolean avviso(int testo) {
		// Polls for up to 5000 ms until the latest toast's text is the given string resource.
		return Launcher.attendi(() -> main.getString(testo).equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/**
	 * A fresh CageList read from DbPersistence shows the stored flags, in stored order, not the
	 * screen's state.
	 */
	private List<Boolean> sincronizzate() {
		CageList vasche = new CageList();
		vasche.unserialize(new DbPersistence(main));
		RecordList letture = vasche.getCageAtPosition(0).GetItems(RECORD_TYPE.T_OXY);
		Boolean[] stati = new Boolean[(int) letture.countItem()];
		for (int i = 0; i < stati.length; i++) {
			stati[i] = letture.getItemAtPosition(i).getWebSyncState();
		}
		return Arrays.asList(stati);
	}

	@Test
	public void registrandoInviaLaLettura() {
		ricevi("$DTID,A1B2C3*!");
		registra(true);
		assertTrue(Launcher.attendi(() -> sincronizzate().equals(Arrays.asList(true)), 5000));
		assertEquals(1, servizio.salvate.size());
		assertEquals(Arrays.asList("Vasca A"), servizio.salvate.get(0).get("sNomeVasca"));
		assertEquals(Arrays.asList("81", "0", "0", "895", "1", "0", "215", "2", "0"), servizio.salvate.get(0).get("sSonde"));
	}

	@Test
	public void uuidSconosciutoServizioAssenteUuidNonValido() {
		ricevi("$DTID,ZZZZZZ*!");
		registra(true);
		assertTrue(avviso(R.string.web_errnouuid));
		servizio.stop();
		registra(true);
		assertTrue(avviso(R.string.web_errcom));
		ricevi("$DTID,AB12*!");
		registra(true);
		// AB12 is six characters short of a full UUID.
		assertTrue(avviso(R.string.notReadUUID));
		// None of the three records is marked synced, and nothing reached the service.
		assertEquals(Arrays.asList(false, false, false), sincronizzate());
		assertTrue(servizio.salvate.isEmpty());
	}

	private ShowDataActivity apriElenco() {
		// Drains intents already started, so the next one is the data list's.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		main.findViewById(R.id.graphView1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ShowDataActivity.class, intent).setup().get();
	}

	@Test
	public void sincronizzaUnaRigaPoiTutteDallElenco() {
		ricevi("$DTID,A1B2C3*!");
		for (String ppm : new String[] {"700", "750", "800"}) {
			ricevi("$DTOX" + ppm + ",480*!");
			registra(false);
		}
		ShowDataActivity elenco = apriElenco();
		VascheTest.conferma(elenco, 3, 0);		// la piu' recente, 8.0 ppm
		assertTrue(Launcher.attendi(() -> sincronizzate().equals(Arrays.asList(false, false, true)), 5000));
		// The list's syncMaps runs newest first, the reverse of stored order.
		assertEquals(Arrays.asList(false, false, true), Arrays.asList(elenco.syncMaps.get(2), elenco.syncMaps.get(1), elenco.syncMaps.get(0)));
		assertEquals("80", servizio.salvate.get(0).get("sSonde").get(0));
		VascheTest.conferma(elenco, 4, 1);
		assertTrue(Launcher.attendi(() -> sincronizzate().equals(Arrays.asList(true, true, true)), 5000));
		assertEquals(Arrays.asList(true, true, true), elenco.syncMaps);
		// Three forms in all, so syncing all sent only the two rows still unsynced.
		assertEquals(3, servizio.salvate.size());
	}

	@Test
	public void uuidNonValidoNonBloccaLElenco() {
		ricevi("$DTID,AB12*!");
		registra(false);
		ShowDataActivity elenco = apriElenco();
		for (int voce = 3; voce <= 4; voce++) {		// una riga, poi tutte
			ShadowToast.reset();
			VascheTest.conferma(elenco, voce, 0);
			assertTrue(avviso(R.string.notReadUUID));
			// After each refusal the progress dialog must be closed, not left spinning.
			assertFalse(elenco.progressDlg.isShowing());
		}
		assertTrue(servizio.salvate.isEmpty());
	}

	@Test
	public void corpoNonValidoSegnalatoComeErrore() {
		ricevi("$DTID,A1B2C3*!");
		registra(false);
		ShowDataActivity elenco = apriElenco();
		// The task is started directly here, not through the list menu, so it gets a progress
		// dialog of its own.
		elenco.progressDlg = new android.app.ProgressDialog(elenco);
		elenco.new WebComunDataView().execute("sUUID=A1B2C3&sNumSonde=x", "0");
		assertTrue(avviso(R.string.web_errcom));
		assertFalse(elenco.syncMaps.get(0));
	}
}
