/*
 * Runs the app against a ProbeStandIn over Robolectric's Bluetooth and checks the connection life
 * cycle. The cases are: connecting with or without bonding, a refused bond, a lost link and the
 * new search, closing the app, Bluetooth turned on later, and a mixed probe. Each probe test
 * starts the probe before launching and ferma stops it afterwards. collegata is the shared wait
 * for a connected state with readings shown.
 */
package torvovex.strumentoBT.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private ProbeStandIn sonda;

	/**
	 * Stopping the probe after each test keeps its threads from carrying into the next one.
	 */
	@After
	public void ferma() {
		if (sonda != null) {
			sonda.stop();
		}
	}

	private ActivityController<StrumentoBTActivity> avvia(ProbeStandIn probe) {
		shadowOf(adapter).setEnabled(true);
		sonda = probe.start();
		return Launcher.avvia(true);
	}

	/**
	 * accoppiata chooses whether the probe starts already bonded.
	 */
	private ActivityController<StrumentoBTActivity> avvia(boolean accoppiata) {
		return avvia(new ProbeStandIn("TORVOVEX-01", accoppiata));
	}

	static int sfondo(StrumentoBTActivity main) {
		// Returns the drawable id the sync button's background was created from: btc, btw or btr.
		return shadowOf(main.findViewById(R.id.sync).getBackground()).getCreatedFromResId();
	}

	static boolean collegata(StrumentoBTActivity main) {
		DataView dati = main.findViewById(R.id.dataView1);
		// Waits up to 8 s for the connected icon together with nonzero ppm and temperature, which
		// also shows the probe's replies were decoded.
		return Launcher.attendi(() -> sfondo(main) == R.drawable.btc && dati.getPPM() != 0 && dati.getTEMPERATURE() != 0, 8000);
	}

	@Test
	public void siCollegaEMostraLeLetture() {
		StrumentoBTActivity main = avvia(true).get();
		assertTrue(collegata(main));
		assertTrue(Launcher.attendi(() -> main.findViewById(R.id.batteryView).getVisibility() == View.VISIBLE, 3000));
		DataView dati = main.findViewById(R.id.dataView1);
		assertEquals(8.12, dati.getPPM(), 0.001);
		assertEquals(89.5, dati.getSAT(), 0.1);
		assertEquals(21.5, dati.getTEMPERATURE(), 0.001);
		// connesso: il pulsante non avvia un'altra ricerca
		main.findViewById(R.id.sync).performClick();
		assertFalse(adapter.isDiscovering());
	}

	@Test
	public void accoppiaPrimaDiCollegarsi() {
		StrumentoBTActivity main = avvia(false).get();
		assertTrue(collegata(main));
		// An unbonded probe is bonded first, and the connection follows from the bond result.
		assertEquals(BluetoothDevice.BOND_BONDED, sonda.device.getBondState());
	}

	@Test
	public void accoppiamentoRifiutatoLasciaLoStato0() {
		ProbeStandIn probe = new ProbeStandIn("TORVOVEX-01", false);
		probe.accettaAccoppiamento = false;
		StrumentoBTActivity main = avvia(probe).get();
		assertTrue(Launcher.attendi(() -> sfondo(main) == R.drawable.btr && !adapter.isDiscovering(), 5000));
		// No command reaches the probe, since writes need an open socket.
		assertTrue(sonda.ricevuti.isEmpty());
		// non connesso: il pulsante avvia una nuova ricerca
		main.findViewById(R.id.sync).performClick();
		assertTrue(adapter.isDiscovering());
	}

	@Test
	public void collegamentoPersoRicercaDiNuovo() {
		StrumentoBTActivity main = avvia(true).get();
		assertTrue(collegata(main));
		DataView dati = main.findViewById(R.id.dataView1);
		// With inPortata false the new search cannot reconnect yet, so the cleared readings and
		// the searching icon stay in place long enough to check.
		sonda.inPortata = false;
		sonda.perdiCollegamento();
		assertTrue(Launcher.attendi(() -> dati.getPPM() == 0 && dati.getTEMPERATURE() == 0 && adapter.isDiscovering()
				&& sfondo(main) == R.drawable.btw, 5000));
		sonda.inPortata = true;
		assertTrue(collegata(main));
		// la nuova ricerca non iscrive di nuovo il ricevitore: ogni evento arriva una volta
		assertEquals(1, shadowOf(main.getApplication()).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).size());
	}

	@Test
	public void chiudendoSpegneLaSonda() throws Exception {
		ActivityController<StrumentoBTActivity> app = avvia(true);
		assertTrue(collegata(app.get()));
		app.pause().stop().destroy();
		assertTrue(sonda.ricevuti.contains("$OFFF!"));
		int ricevuti = sonda.ricevuti.size();
		// 1.5 s is longer than the 1000 ms connection timer period, so anything still scheduled
		// would have run at least once.
		Thread.sleep(1500);
		assertEquals(ricevuti, sonda.ricevuti.size());
	}

	@Test
	public void bluetoothAccesoDopoAvviaLaRicerca() {
		StrumentoBTActivity main = Launcher.avvia(true).get();
		assertFalse(main.findViewById(R.id.rec).isEnabled());
		shadowOf(adapter).setEnabled(true);
		main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_TURNING_ON)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		// A zero wait just runs the main looper once, which delivers the broadcast.
		Launcher.attendi(() -> true, 0);
		assertTrue(main.findViewById(R.id.sync).isEnabled());
		assertTrue(main.findViewById(R.id.rec).isEnabled());
		assertTrue(adapter.isDiscovering());
	}

	@Test
	public void sondaMistaChiedeIlPh() {
		ProbeStandIn probe = new ProbeStandIn("TORVOVEX-01", true);
		// tipo 2 is the mixed probe, the one that also reports pH.
		probe.tipo = 2;
		StrumentoBTActivity main = avvia(probe).get();
		DataView dati = main.findViewById(R.id.dataView1);
		assertTrue(Launcher.attendi(() -> dati.getPH() != 0 && dati.getPPM() != 0, 8000));
		assertEquals(7.12, dati.getPH(), 0.001);
		// The app sends $RQOP! to a mixed probe, beyond the five requests every connection sends.
		assertTrue(sonda.ricevuti.contains("$RQOP!"));
	}
}
