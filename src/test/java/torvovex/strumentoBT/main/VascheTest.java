/*
 * Drives the main screen by feeding probe frames into organizeBuffer; one test uses a ProbeStandIn
 * instead. It checks cage handling, recording, auto-sampling, the graph, the touch bands of
 * DataView, the data list and persistence. Results are read back through a fresh CageList loaded
 * from DbPersistence, so they reflect what was saved rather than what the screen holds. The cage
 * dialog lists three actions before the cage names: 0 adds a cage, 1 leads to a second dialog used
 * for removal, 2 clears the selection, and 3 onward select a cage.
 */
package torvovex.strumentoBT.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import torvovex.strumentoBT.main.RecordItem.MEASURE_TYPE;
import torvovex.strumentoBT.main.RecordItem.RECORD_TYPE;

/** Cages, recording, the graph, the display focus and the data list, from the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class VascheTest {
	private StrumentoBTActivity main;

	/**
	 * Launches through the splash, then feeds any frames given.
	 */
	private void avvia(String... risposte) {
		main = Launcher.avvia(true).get();
		ricevi(risposte);
	}

	private void ricevi(String... risposte) {
		for (String r : risposte) {
			// Each frame goes in as one read chunk, as the Bluetooth reader would deliver it.
			main.organizeBuffer(r.getBytes(), r.length());
		}
	}

	private AlertDialog scegliVasca(int voce) {
		main.findViewById(R.id.vasche).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(voce);
		// Running the main looper puts the item's effect, such as a follow-up dialog, in place
		// before the newest dialog is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private AlertDialog aggiungiVasca(String nome) {
		AlertDialog dlg = scegliVasca(0);
		((EditText) shadowOf(dlg).getView()).setText(nome);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return dlg;
	}

	private void registra(int vasca) {
		main.findViewById(R.id.rec).performClick();
		// vasca indexes the cage list of the recording dialog, which starts at the first cage.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(vasca);
	}

	private Cage salvata(int posizione) {
		CageList vasche = new CageList();
		// A fresh CageList is loaded from the database, so the checks see only what was saved.
		vasche.unserialize(new DbPersistence(main));
		return vasche.getCageAtPosition(posizione);
	}

	private String nomeMostrato() {
		// cageName is read by reflection; an empty string means no cage is selected.
		return ReflectionHelpers.getField(main.findViewById(R.id.spallasinistra1), "cageName");
	}

	@Test
	public void aggiungeScegliERimuoveVasche() {
		avvia();
		aggiungiVasca("Vasca A");
		assertEquals("Vasca A", nomeMostrato());
		aggiungiVasca("Vasca B");
		// Names compare without case, so "vasca a" is refused: the toast appears and the dialog
		// stays open for a new name.
		AlertDialog doppione = aggiungiVasca("vasca a");
		assertEquals(main.getString(R.string.cage_nameexist), ShadowToast.getTextOfLatestToast());
		assertTrue(doppione.isShowing());
		doppione.dismiss();
		// Entry 2 clears the selection. Entry 3 selects the first cage, which also hands it to the
		// graph.
		scegliVasca(2);
		assertEquals("", nomeMostrato());
		scegliVasca(3);
		assertEquals("Vasca A", nomeMostrato());
		assertTrue(ReflectionHelpers.getField(main.findViewById(R.id.graphView1), "gabbia") != null);
		// The status, ID and oxygen frames make a reading recordable, since a cage alone is not
		// enough without a UUID.
		ricevi("$DTST,1,907,0,1*!", "$DTID,A1B2C3*!", "$DTOX812,480*!");
		registra(0);
		long vascaA = salvata(0).getID();
		// Item 1 of the follow-up dialog removes Vasca A. The selection clears, only Vasca B is
		// listed and saved, and Vasca A's readings are gone from the database.
		shadowOf(scegliVasca(1)).clickOnItem(1);
		assertEquals("", nomeMostrato());
		main.findViewById(R.id.vasche).performClick();
		CharSequence[] voci = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		// Entries from index 3 on are cage names.
		assertEquals(Arrays.asList("Vasca B"), Arrays.asList(voci).subList(3, voci.length));
		assertEquals("Vasca B", salvata(0).getName());
		RecordList rimaste = new RecordList();
		rimaste.unserialize(new DbPersistence(main), vascaA);
		assertEquals(0, rimaste.countItem());
	}

	@Test
	public void registraLaLetturaDellaSonda() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ProbeStandIn sonda = new ProbeStandIn("TORVOVEX-01", true).start();
		try {
			main = Launcher.avvia(true).get();
			DataView dati = main.findViewById(R.id.dataView1);
			assertTrue(Launcher.attendi(() -> dati.getPPM() != 0 && dati.getTEMPERATURE() != 0, 8000));
			aggiungiVasca("Vasca A");
			// The selection is cleared first, so recording into cage 0 must also select it.
			scegliVasca(2);
			registra(0);
			assertEquals("Vasca A", nomeMostrato());
			RecordItem letta = salvata(0).GetItems(RECORD_TYPE.T_OXY).getItemAtPosition(0);
			assertEquals(8.12, letta.getPPM(), 0.001);
			assertEquals(21.5, letta.getTEMP(), 0.001);
			// The record carries the UUID the probe reported.
			assertEquals("A1B2C3", letta.GetUUID());
		} finally {
			sonda.stop();
		}
	}

	@Test
	public void registraIlTipoDellaSonda() {
		avvia("$DTID,A1B2C3*!", "$DTTE215*!", "$DTOX812,480*!", "$DTPH712,12*!");
		aggiungiVasca("Vasca A");
		RECORD_TYPE[] tipi = {RECORD_TYPE.T_PH, RECORD_TYPE.T_OXY, RECORD_TYPE.T_MIX, RECORD_TYPE.T_TEMP};
		for (int tipo = 0; tipo < 4; tipo++) {
			// Status types 0 to 3 map to T_PH, T_OXY, T_MIX and T_TEMP, and each recording adds
			// one reading of that type.
			ricevi("$DTST," + tipo + ",907,0,1*!");
			registra(0);
			assertEquals(1, salvata(0).GetItems(tipi[tipo]).countItem());
		}
		RecordItem misto = salvata(0).GetItems(RECORD_TYPE.T_MIX).getItemAtPosition(0);
		// A mixed reading keeps both the pH and the ppm fed earlier.
		assertEquals(7.12, misto.getPH(), 0.001);
		assertEquals(8.12, misto.getPPM(), 0.001);
		// una lettura senza ora (ora illeggibile) si descrive comunque
		assertTrue(new RecordItem().toString().contains("TIME="));
	}

	@Test
	public void senzaVascaOSenzaUuidNonRegistra() {
		avvia("$DTST,1,907,0,1*!");
		// Recording with no cage gives the needCreateVasche toast. With a cage but no ID frame it
		// gives notReadUUID, and nothing is saved.
		main.findViewById(R.id.rec).performClick();
		assertEquals(main.getString(R.string.needCreateVasche), ShadowToast.getTextOfLatestToast());
		aggiungiVasca("Vasca A");
		registra(0);
		assertEquals(main.getString(R.string.notReadUUID), ShadowToast.getTextOfLatestToast());
		assertEquals(0, salvata(0).GetItems(MEASURE_TYPE.TEMP).countItem());
	}

	@Test
	public void campionamentoAutomatico() throws Exception {
		avvia("$DTID,A1B2C3*!");
		aggiungiVasca("Vasca A");
		android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("bAutoSampling", true).commit();
		// Type 3 is the temperature-only probe, so the sample becomes a T_TEMP reading.
		ricevi("$DTST,3,907,0,1*!", "$DTTE215*!");
		Timer timer = ReflectionHelpers.getField(main, "timerAutoSampling");
		android.os.Handler handler = ReflectionHelpers.getField(main, "mHandler");
		// The sampling message is sent straight to the activity's Handler instead of waiting for
		// the timer.
		handler.obtainMessage(StrumentoBTActivity.MESSAGE_AUTOSAMPLING).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, salvata(0).GetItems(RECORD_TYPE.T_TEMP).countItem());
		// un nuovo periodo riavvia il campionamento, disattivarlo lo ferma
		android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("iTimerPeriodo", 2).commit();
		// Changing the period cancels the old timer and installs a new one.
		assertFermato(timer);
		assertTrue(timer != ReflectionHelpers.getField(main, "timerAutoSampling"));
		timer = ReflectionHelpers.getField(main, "timerAutoSampling");
		android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("bAutoSampling", false).commit();
		assertFermato(timer);
	}

	private static void assertFermato(Timer timer) {
		try {
			// java.util.Timer throws IllegalStateException from schedule once it is cancelled, so
			// a cancelled timer passes and a live one fails the test.
			timer.schedule(new java.util.TimerTask() { public void run() {} }, 1000);
			throw new AssertionError("auto-sampling still running");
		} catch (IllegalStateException fermato) {
		}
	}

	@Test
	public void ilGraficoMostraLeUltimeDieciLetture() {
		avvia("$DTID,A1B2C3*!", "$DTST,1,907,0,1*!");
		aggiungiVasca("Vasca A");
		GraphView grafico = main.findViewById(R.id.graphView1);
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		// 1000 is ppm 10.00. There is one reading, so one circle.
		ricevi("$DTOX1000,480*!");
		registra(0);
		grafico.draw(canvas);
		ShadowCanvas disegno = shadowOf(canvas);
		assertEquals(1, disegno.getCirclePaintHistoryCount());
		for (int i = 1; i <= 12; i++) {
			// Twelve more readings, at ppm 1 to 12, make thirteen in all; the graph draws only the
			// last ten, ppm 3 to 12.
			ricevi("$DTOX" + (i * 100) + ",480*!");
			registra(0);
		}
		canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		grafico.draw(canvas);
		disegno = shadowOf(canvas);
		assertEquals(10, disegno.getCirclePaintHistoryCount());
		// ppm 3..12, dal piu' vecchio a sinistra: ogni punto un ppm piu' in alto
		float passo = (grafico.getHeight() - 2 * (grafico.getHeight() / 10)) / 20f;
		float base = grafico.getHeight() - grafico.getHeight() / 10;
		assertEquals(base - 3 * passo, disegno.getDrawnCircle(0).centerY, 0.01);
		for (int i = 1; i < 10; i++) {
			assertTrue(disegno.getDrawnCircle(i).centerX > disegno.getDrawnCircle(i - 1).centerX);
			assertEquals(disegno.getDrawnCircle(i - 1).centerY - passo, disegno.getDrawnCircle(i).centerY, 0.01);
		}
	}

	@Test
	public void toccoSuUnaBandaCambiaMisura() {
		avvia("$DTST,2,907,0,1*!");
		DataView dati = main.findViewById(R.id.dataView1);
		dati.draw(new Canvas(Bitmap.createBitmap(dati.getWidth(), dati.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(MEASURE_TYPE.PPM, dati.getState());
		long ora = SystemClock.uptimeMillis();
		// A tap near the top, at (50, 15), moves the display from ppm to saturation, and the graph
		// follows.
		dati.dispatchTouchEvent(MotionEvent.obtain(ora, ora, MotionEvent.ACTION_DOWN, 50, 15, 0));
		dati.dispatchTouchEvent(MotionEvent.obtain(ora, ora, MotionEvent.ACTION_UP, 50, 15, 0));
		assertEquals(MEASURE_TYPE.SAT, dati.getState());
		assertEquals(MEASURE_TYPE.SAT, ReflectionHelpers.getField(main.findViewById(R.id.graphView1), "type"));
		// vista piu' in basso sullo schermo (sotto una barra): conta il punto nella vista, centro della fascia ppm
		int banda = (dati.getHeight() - 50) / 6;
		// The event starts one view-height lower and offsetLocation moves it back, so only the
		// local y counts. For a height of 350, band is 50 and y is 150 + 20 + 25 = 195, the middle
		// of the ppm band.
		MotionEvent su = MotionEvent.obtain(ora, ora, MotionEvent.ACTION_UP, 50, 3 * banda + 20 + banda / 2 + dati.getHeight(), 0);
		su.offsetLocation(0, -dati.getHeight());
		dati.dispatchTouchEvent(su);
		assertEquals(MEASURE_TYPE.PPM, dati.getState());
	}

	private ActivityController<ShowDataActivity> apriElenco(int misura) {
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		main.findViewById(R.id.graphView1).performClick();
		AlertDialog scelta = ShadowAlertDialog.getLatestAlertDialog();
		// misura is the checked row of the measure choice; the tests here use 1 for pH readings.
		scelta.getListView().setItemChecked(misura, true);
		scelta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ShowDataActivity.class, intent).setup();
	}

	private void registraPh(String... valori) {
		for (String v : valori) {
			// The value is in hundredths: 650 is pH 6.5.
			ricevi("$DTPH" + v + ",12*!");
			registra(0);
		}
	}

	private String riga(ListView elenco, int riga) {
		// Each adapter row is a Map whose PH key holds the text shown.
		return (String) ((java.util.Map<?, ?>) elenco.getAdapter().getItem(riga)).get("PH");
	}

	@Test
	public void elencoDalPiuRecenteERigheNonSincronizzate() {
		avvia("$DTID,A1B2C3*!", "$DTST,0,907,0,1*!");
		main.findViewById(R.id.graphView1).performClick();
		// Opening the list with no cage selected only shows needSelectCage.
		assertEquals(main.getString(R.string.needSelectCage), ShadowToast.getTextOfLatestToast());
		aggiungiVasca("Vasca A");
		registraPh("650", "700");
		ListView elenco = apriElenco(1).get().findViewById(R.id.DataView);
		assertEquals(2, elenco.getAdapter().getCount());
		// The list is newest first: 7.0 was recorded after 6.5.
		assertEquals("7.0", riga(elenco, 0));
		assertEquals("6.5", riga(elenco, 1));
		android.view.View vista = elenco.getAdapter().getView(0, null, elenco);
		// A row's background alpha is 0x82 for a reading not yet synchronized.
		assertEquals(0x82, android.graphics.Color.alpha(((android.graphics.drawable.ColorDrawable) vista.getBackground()).getColor()));
	}

	/** Picks a context-menu entry of the data list for a row and confirms it. */
	static void conferma(ShowDataActivity elenco, int voce, int riga) {
		RoboMenuItem menu = new RoboMenuItem(voce);
		// The row is passed to onContextItemSelected through the group id.
		menu.setGroupId(riga);
		elenco.onContextItemSelected(menu);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cancellaLaRigaPremutaEPoiTutte() {
		avvia("$DTID,A1B2C3*!", "$DTST,0,907,0,1*!");
		aggiungiVasca("Vasca A");
		registraPh("600", "650", "700", "750");
		ShowDataActivity attivita = apriElenco(1).get();
		ListView elenco = attivita.findViewById(R.id.DataView);
		// Rows run newest first as 7.5, 7.0, 6.5, 6.0, so row 1 is 7.0 and, once it goes, row 0 is
		// 7.5.
		conferma(attivita, 1, 1);		// 7.0
		conferma(attivita, 1, 0);		// 7.5
		assertEquals(Arrays.asList("6.5", "6.0"), Arrays.asList(riga(elenco, 0), riga(elenco, 1)));
		// syncMaps follows the deletions and keeps two entries.
		assertEquals(2, attivita.syncMaps.size());
		RecordList rimaste = salvata(0).GetItems(RECORD_TYPE.T_PH);
		assertEquals(2, rimaste.countItem());
		// The database keeps readings oldest first, the reverse of the list.
		assertEquals(6.0, rimaste.getItemAtPosition(0).getPH(), 0.001);
		assertEquals(6.5, rimaste.getItemAtPosition(1).getPH(), 0.001);
		// Entry 2 deletes every reading of the cage.
		conferma(attivita, 2, 0);
		assertEquals(0, elenco.getAdapter().getCount());
		assertEquals(0, salvata(0).GetItems(RECORD_TYPE.T_PH).countItem());
	}

	@Test
	public void vascheELettureRestanoDopoLaChiusura() {
		ActivityController<StrumentoBTActivity> prima = Launcher.avvia(true);
		main = prima.get();
		ricevi("$DTID,A1B2C3*!", "$DTST,0,907,0,1*!");
		aggiungiVasca("Vasca A");
		registraPh("700");
		// Destroying the first activity and launching again shows the cage and its reading were
		// stored, not just kept in memory.
		prima.pause().stop().destroy();
		main = Launcher.avvia(true).get();
		scegliVasca(3);
		assertEquals("Vasca A", nomeMostrato());
		// gabbia is the cage the graph holds once a cage is selected.
		RecordList letture = ((Cage) ReflectionHelpers.getField(main.findViewById(R.id.graphView1), "gabbia")).GetItems(MEASURE_TYPE.PH);
		assertEquals(7.0, letture.getItemAtPosition(0).getPH(), 0.001);
	}
}
