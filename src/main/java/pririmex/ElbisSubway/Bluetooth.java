/*
 * Runs a Bluetooth RFCOMM link to a reader on a background thread. Accept listens for one incoming
 * connection and connect dials a given device; both paths hand the socket to Connected. Connected
 * posts INIT and CONNECT to the handler, then calls the subclass's read until it returns false or
 * stop sets bExit. write sends on that same socket, so it works only after Connected has run.
 * Errors on either path go to Fail, which posts CONNECT_FAIL unless stop caused them.
 */
package pririmex.ElbisSubway;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial port (RFCOMM/SPP) link to a card reader. Accept waits for a reader that connects to the
 * phone, connect calls a reader; both run on their own thread, which then reads until stop.
 */
public abstract class Bluetooth {
	/**
	 * Service UUID used both to listen and to connect. The reader has to use the same one, or no
	 * RFCOMM connection is made.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	protected Handler mHandler;
	/**
	 * Set by stop. The loop in Connected checks it before each read, and Fail checks it so that
	 * errors caused by stop closing the sockets are not reported.
	 */
	protected boolean bExit = false;
	protected byte[] buffer = null;
	protected int bytes = 0;
	protected int length = -1;

	private final boolean bDebug;
	private BluetoothServerSocket mServerSocket = null;
	private BluetoothSocket mSocket = null;
	private OutputStream mOutStream = null;

	public Bluetooth(Handler handler, boolean bDebug) {
		this.mHandler = handler;
		this.bDebug = bDebug;
	}

	/**
	 * Called over and over on the connection thread by Connected; returning false ends the read
	 * loop.
	 */
	public abstract boolean read(InputStream mmInStream);

	public abstract void DeviceConnect(BluetoothDevice device);

	public abstract void SetPacket(byte[] buf, String strMoney);

	public abstract boolean isInitDeivce(byte[] buf);

	public abstract String CardReading(byte[] buf, int nLen, String strWorkKey);

	public boolean SetUniqueKey(byte[] buf, String strUnKey) {
		return false;
	}

	public boolean EndReading(byte[] packet) {
		return false;
	}

	// 단말기가 폰으로 접속해 오기를 기다린다
	public void Accept() {
		new Thread(new Runnable() {
			public void run() {
				try {
					mServerSocket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord("ElbisSubway", SPP_UUID);
					mHandler.sendEmptyMessage(DEFINE.BLUETOOTH_ACCEPT);
					// Blocks until one reader connects. The listening socket is closed right
					// after, so only that one reader is accepted. If stop closes it first, accept
					// throws into Fail.
					BluetoothSocket socket = mServerSocket.accept();
					mServerSocket.close();
					Connected(socket);
				} catch (Exception e) {
					Fail(e);
				}
			}
		}).start();
	}

	// 폰이 단말기로 접속한다
	public void connect(final BluetoothDevice device) {
		new Thread(new Runnable() {
			public void run() {
				try {
					BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					Connected(socket);
				} catch (Exception e) {
					Fail(e);
				}
			}
		}).start();
	}

	private void Connected(BluetoothSocket socket) throws IOException {
		mSocket = socket;
		InputStream in = socket.getInputStream();
		mOutStream = socket.getOutputStream();

		// Both messages are posted before the first read, with INIT first and CONNECT second.
		mHandler.sendEmptyMessage(DEFINE.BLUETOOTH_INIT);
		mHandler.sendEmptyMessage(DEFINE.BLUETOOTH_CONNECT);

		// Blocks the worker thread for as long as the link lasts. Each read call consumes whatever
		// the subclass takes from the stream.
		while (!bExit && read(in)) {
		}
	}

	private void Fail(Exception e) {
		// Logs only when the debug flag was given to the constructor.
		if (bDebug)
			Log.d("Bluetooth", "Bluetooth = " + e);
		if (!bExit)
			mHandler.sendEmptyMessage(DEFINE.BLUETOOTH_CONNECT_FAIL);
	}

	/**
	 * Needs a connection: mOutStream stays null until Connected has run. It runs on the caller's
	 * thread while the read loop may be running on the worker thread.
	 */
	public void write(byte[] buf) throws IOException {
		mOutStream.write(buf);
		mOutStream.flush();
	}

	public void stop() {
		bExit = true;
		try {
			// Closing the sockets unblocks a pending accept or read on the worker thread. The
			// exception that follows reaches Fail with bExit already true, so no failure message
			// is posted.
			if (mServerSocket != null)
				mServerSocket.close();
			if (mSocket != null)
				mSocket.close();
		} catch (IOException e) {
		}
	}
}
