package torvovex.strumentoBT.main;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

/**
 * STAND-IN of the TORVOVEX water probe (a device, not rebuilt): it plays the probe and, as far as
 * the app needs, the phone's Bluetooth stack under Robolectric's shadows. It is found when the app
 * starts discovery (ACTION_FOUND, then ACTION_DISCOVERY_FINISHED when discovery stops), answers
 * createBond with the bond broadcasts, and once the app's RFCOMM socket connects it reads the
 * app's requests and answers each one from its own state below, which whoever starts it sets.
 */
public class ProbeStandIn {
	/* Stato della sonda */
	public volatile int		tipo			= 1;		// 0 pH, 1 ossigeno, 2 misto, 3 temperatura
	public volatile String	uuid			= "A1B2C3";
	public volatile int		ppm100			= 812;		// ossigeno disciolto * 100
	public volatile int		grezzo			= 480;		// valore grezzo del sensore di ossigeno
	public volatile boolean	formaX			= false;	// risponde $DTOXX<ppm>,<sat%>*!
	public volatile int		saturazione		= 90;		// % per la forma X
	public volatile int		temp10			= 215;		// temperatura * 10
	public volatile int		ph100			= 712;		// pH * 100
	public volatile int		mv10			= 12;		// mV / 10 dell'elettrodo pH
	public volatile int		batteria100		= 245;		// volt * 100
	public volatile int		satInAria100	= 907;
	public volatile int		salinita		= 0;
	public volatile boolean	calibrata		= true;
	public volatile boolean	esitoCalibrazione = true;
	public volatile int		offsetTE		= 0;
	public volatile int		minutiOff		= 10;
	public volatile int		phGain			= 200;
	public volatile int		phOffset		= 1725;
	public volatile boolean	accettaAccoppiamento = true;
	public volatile boolean	inPortata		= true;		// trovata dalla ricerca
	public volatile boolean	spenta			= false;	// dopo $OFFF! non risponde piu'
	/** Every frame received from the app, in order. */
	public final List<String> ricevuti		= Collections.synchronizedList(new ArrayList<String>());

	public final BluetoothDevice device;
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final Handler principale = new Handler(Looper.getMainLooper());
	private volatile boolean attiva = true;
	private volatile OutputStream verso;		// verso l'app
	private BluetoothSocket servito;

	public ProbeStandIn(String name, boolean bonded) {
		device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
		shadowOf(device).setCreatedBond(true);
		if (bonded) {
			shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Collections.singleton(device)));
		}
	}

	public ProbeStandIn start() {
		Thread radio = new Thread(this::radio, "probe-stand-in");
		radio.setDaemon(true);
		radio.start();
		return this;
	}

	public void stop() {
		attiva = false;
		chiudiCollegamento();
	}

	/** The probe drops the link, as when it goes out of range for a moment. */
	public void perdiCollegamento() {
		chiudiCollegamento();
	}

	private synchronized void chiudiCollegamento() {
		// Il prossimo connect del telefono apre un nuovo socket
		ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
		try {
			if (verso != null) {
				verso.close();
			}
		} catch (IOException e) {
		}
		verso = null;
	}

	private void radio() {
		boolean annunciata = false;
		boolean accoppiata = device.getBondState() == BluetoothDevice.BOND_BONDED;
		while (attiva) {
			boolean ricerca = adapter.isDiscovering();
			if (ricerca && !annunciata && inPortata) {
				annunciata = true;
				trasmetti(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
			} else if (!ricerca && annunciata) {
				annunciata = false;
				trasmetti(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			}
			// createBond del telefono porta lo stato del dispositivo a BOND_BONDED
			if (!accoppiata && device.getBondState() == BluetoothDevice.BOND_BONDED) {
				accoppiata = accettaAccoppiamento;
				int esito = accoppiata ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE;
				shadowOf(device).setBondState(esito);
				trasmetti(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
						.putExtra(BluetoothDevice.EXTRA_DEVICE, device)
						.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
						.putExtra(BluetoothDevice.EXTRA_BOND_STATE, esito));
			}
			BluetoothSocket socket = ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
			if (socket != null && socket != servito && socket.isConnected()) {
				servito = socket;
				verso = shadowOf(socket).getInputStreamFeeder();
				final OutputStream uscita = verso;
				final InputStream entrata = shadowOf(socket).getOutputStreamSink();
				new Thread(() -> servi(entrata, uscita), "probe-stand-in-link").start();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void trasmetti(final Intent intent) {
		principale.post(() -> RuntimeEnvironment.getApplication().sendBroadcast(intent));
	}

	private void servi(InputStream entrata, OutputStream uscita) {
		StringBuilder frame = new StringBuilder();
		try {
			int c;
			while (attiva && verso == uscita && (c = entrata.read()) >= 0) {
				if (c == '$') {
					frame.setLength(0);
				}
				frame.append((char) c);
				if (c == '!' && frame.charAt(0) == '$') {
					String richiesta = frame.toString();
					ricevuti.add(richiesta);
					String risposta = rispondi(richiesta);
					if (risposta != null && !spenta) {
						uscita.write(risposta.getBytes());
						uscita.flush();
					}
				}
			}
		} catch (IOException e) {
			// collegamento chiuso
		}
	}

	/** The reply to one request, after applying any setting it carries; null when none. */
	String rispondi(String r) {
		if (r.equals("$OFFF!")) {
			spenta = true;
		} else if (r.equals("$RQST!")) {
			return "$DTST," + tipo + "," + satInAria100 + "," + salinita + "," + (calibrata ? 1 : 0) + "*!";
		} else if (r.equals("$RQID!")) {
			return "$DTID," + uuid + "*!";
		} else if (r.equals("$RQTE!")) {
			return "$DTTE" + temp10 + "*!";
		} else if (r.equals("$RQOX!") && (tipo == 1 || tipo == 2)) {
			return formaX ? "$DTOXX" + ppm100 + "," + saturazione + "*!" : "$DTOX" + ppm100 + "," + grezzo + "*!";
		} else if (r.equals("$RQPH!") && (tipo == 0 || tipo == 2)) {
			return "$DTPH" + ph100 + "," + mv10 + "*!";
		} else if (r.equals("$RQBA!")) {
			return "$DTBA" + batteria100 + "*!";
		} else if (r.equals("$RQOT!")) {
			return "$DTOT," + offsetTE + "*!";
		} else if (r.equals("$RQMI!")) {
			return "$DTMI," + minutiOff + "*!";
		} else if (r.equals("$RQOP!")) {
			return "$DTOP," + phGain + "," + phOffset + "*!";
		} else if (r.startsWith("$SALI")) {
			salinita = numero(r, 5);
		} else if (r.startsWith("$SMIN,")) {
			minutiOff = numero(r, 6);
		} else if (r.startsWith("$OFTE,")) {
			offsetTE = numero(r, 6);
		} else if (r.startsWith("$OFPH,")) {
			phOffset = numero(r, 6);
		} else if (r.startsWith("$ZROX,")) {
			phGain = numero(r, 6);
		} else if (r.startsWith("$CALI,")) {
			calibrata = esitoCalibrazione;
			if (calibrata) {
				satInAria100 = Integer.parseInt(r.substring(6, r.indexOf(',', 6)));
			}
			return "$RCAL," + (calibrata ? 1 : 0) + "," + grezzo + "*!";
		}
		return null;
	}

	private static int numero(String r, int inizio) {
		return Integer.parseInt(r.substring(inizio, r.indexOf('*')));
	}
}
