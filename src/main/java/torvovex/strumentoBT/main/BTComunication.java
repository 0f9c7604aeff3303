/*
 * Keeps one Bluetooth RFCOMM link to the probe. connect() bonds first when needed, then a
 * background thread opens the socket, sets state 3, queues the one-time requests, starts a
 * periodic timer and posts every chunk it reads to the Handler as MESSAGE_READ. The socket and its
 * output stream are set and cleared under this object's lock, shared by that thread and callers of
 * write(). stop() and a lost link both tear the link down through chiudi(); only a lost link also
 * posts MESSAGE_FORCE_RECCONECT.
 */
package torvovex.strumentoBT.main;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Timer;
import java.util.UUID;

/**
 * Collegamento SPP (RFCOMM) con la sonda. Stati: 0 nessuno, 1 ricerca, 3 connesso; ogni cambio
 * arriva all'Handler come MESSAGE_STATE_CHANGE.
 */
public class BTComunication {
	private static final UUID		SPP_UUID			= UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	// Richieste fatte una volta sola appena connessi: tipo, UUID, offset, minuti, batteria
	private static final String[]	RICHIESTE_INIZIALI	= {"$RQST!", "$RQID!", "$RQOT!", "$RQMI!", "$RQBA!"};
	private static final int		PERIODO_TIMER		= 1000;
	public boolean					waitingForBonding	= false;
	public boolean					bondResult			= false;
	private final Handler			mHandler;
	private volatile int			mState				= 0;
	private BluetoothDevice			mDevice;
	private BluetoothSocket			mSocket;
	private OutputStream			mOutStream;
	private Thread					mConnessione;
	private Timer					mTimer;
	private final LinkedList<String> mCoda				= new LinkedList<String>();

	public BTComunication(Context context, Handler handler)
	{
		mHandler = handler;
	}

	public void setState(int state)
	{
		mState = state;
		// This also runs on the connection thread, so the change reaches the UI through the
		// Handler, with the new state in arg1.
		mHandler.obtainMessage(StrumentoBTActivity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public int getState()
	{
		return mState;
	}

	/** Si collega al dispositivo, dopo l'accoppiamento se non e' accoppiato */
	public synchronized void connect(BluetoothDevice device)
	{
		// A pending bond or a live connection thread makes a repeated call a no-op, so it never
		// starts a second connection thread.
		if (waitingForBonding || ((mConnessione != null) && mConnessione.isAlive()))
		{
			return;
		}
		mDevice = device;
		if (device.getBondState() != BluetoothDevice.BOND_BONDED)
		{
			waitingForBonding = true;
			device.createBond();
		}
		else
		{
			avviaConnessione();
		}
	}

	/** Chiamata alla fine dell'accoppiamento, con l'esito in bondResult */
	public synchronized void BondExecute()
	{
		// bondResult must be set before this call. A refused bond ends in state 0 and no socket is
		// opened.
		if (bondResult)
		{
			avviaConnessione();
		}
		else
		{
			setState(0);
		}
	}

	private void avviaConnessione()
	{
		final BluetoothDevice device = mDevice;
		mConnessione = new Thread()
		{
			@Override
			public void run()
			{
				BluetoothSocket socket;
				InputStream in;
				try
				{
					// socket.connect() blocks, which is why this runs off the caller's thread. Any
					// failure here ends in state 0 without the reconnect message.
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					in = socket.getInputStream();
					synchronized (BTComunication.this)
					{
						// Both are published under the lock, so write() and AddMessageToQueeue()
						// see the socket and its stream together.
						mSocket = socket;
						mOutStream = socket.getOutputStream();
					}
				}
				catch (IOException e)
				{
					setState(0);
					return;
				}
				// State 3 is set only after the output stream exists, so the requests queued below
				// are written at once, in array order.
				setState(3);
				for (String richiesta : RICHIESTE_INIZIALI)
				{
					AddMessageToQueeue(richiesta);
				}
				mTimer = new Timer();
				// The first run comes one period (1000 ms) after connecting, then one every 1000
				// ms until chiudi() cancels the timer.
				mTimer.schedule(new TimerThread(BTComunication.this), PERIODO_TIMER, PERIODO_TIMER);
				byte[] buffer = new byte[1024];
				try
				{
					int bytes;
					while ((bytes = in.read(buffer)) >= 0)
					{
						// A copy is posted because the next read reuses buffer while the Handler's
						// thread may not have handled this chunk yet. arg1 carries the byte count.
						mHandler.obtainMessage(StrumentoBTActivity.MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
					}
				}
				catch (IOException e)
				{
				}
				synchronized (BTComunication.this)
				{
					// stop() clears mSocket while closing it, so a read ended by stop() finds a
					// different socket and returns quietly. Only a link lost on its own falls
					// through to state 0 and the reconnect request.
					if (mSocket != socket)
					{
						return; // fermato da stop()
					}
					chiudi();
				}
				// Collegamento perso
				setState(0);
				mHandler.obtainMessage(StrumentoBTActivity.MESSAGE_FORCE_RECCONECT).sendToTarget();
			}
		};
		mConnessione.start();
	}

	public synchronized void write(byte[] buffer) throws IOException
	{
		// This throws before writing anything when no link is open. Written bytes are echoed to
		// the Handler as MESSAGE_WRITE.
		if (mOutStream == null)
		{
			throw new IOException("Not connected");
		}
		mOutStream.write(buffer);
		mOutStream.flush();
		mHandler.obtainMessage(StrumentoBTActivity.MESSAGE_WRITE, buffer.length, -1, buffer).sendToTarget();
	}

	/** I comandi partono in ordine appena si e' connessi */
	public synchronized void AddMessageToQueeue(String message)
	{
		mCoda.add(message);
		try
		{
			// While connected, the queue drains in order. A write that throws leaves its message
			// at the head, to be sent again on the next add. Before a connection exists, messages
			// just wait here.
			while ((mOutStream != null) && !mCoda.isEmpty())
			{
				write(mCoda.getFirst().getBytes());
				mCoda.removeFirst();
			}
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Callers hold the lock. Clearing mSocket is what lets the reader thread tell a stop() from a
	 * lost link.
	 */
	private void chiudi()
	{
		if (mTimer != null)
		{
			mTimer.cancel();
		}
		try
		{
			if (mSocket != null)
			{
				mSocket.close();
			}
		}
		catch (IOException e)
		{
		}
		mSocket = null;
		mOutStream = null;
	}

	public synchronized void stop()
	{
		chiudi();
		// Clearing a pending bond lets connect() be accepted again after stopping.
		waitingForBonding = false;
		if (mConnessione != null)
		{
			mConnessione.interrupt();
		}
		setState(0);
	}
}
