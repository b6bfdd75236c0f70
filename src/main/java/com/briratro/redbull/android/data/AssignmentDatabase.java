package com.briratro.redbull.android.data;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.briratro.redbull.android.data.hos.VehicleStatus;
import com.briratro.redbull.android.serial.ServiceDispatcher;
import com.briratro.redbull.android.serial.message.Record;
import com.briratro.redbull.android.serial.message.RecordType;
import com.briratro.redbull.android.serial.message.VehicleStatusResponse;
import com.briratro.redbull.android.serial.packet.BarePacket;
import com.briratro.redbull.android.serial.packet.FixedPayloadPacket;
import com.briratro.redbull.android.serial.packet.PacketType;
import com.briratro.redbull.android.util.SerialBufferUtil;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The one link to the in-vehicle unit: the paired device, the RFCOMM socket, a reader thread that
 * cuts the incoming bytes into transport packets for the DataListener, and a writer thread.
 * State 0 is disconnected, 1 connecting, 2 connected; each change is broadcast as
 * com.briratro.redbull.android.data.BoxConnector.State.
 * A vehicle reading is asked for with a bare VehicleStatusRequest record in a fix packet of
 * sequence 0 (never used by the record dispatcher); the unit's VehicleStatusResponse is taken off
 * the stream here, acknowledged, and handed to the waiting DataCallback or HosDataListener.
 */
public final class AssignmentDatabase {

	/** Sequence of the vehicle reading exchange. */
	private static final short STATUS_SEQUENCE = 0;
	private static final long STATUS_TIMEOUT_MILLIS = 10 * 1000;

	private final Context context;
	private volatile BluetoothDevice device;
	private volatile BluetoothSocket socket;
	private volatile int state = 0;
	private Thread readerThread;
	private Thread writerThread;
	private final LinkedBlockingQueue writeQueue = new LinkedBlockingQueue();

	private volatile DataListener dataListener;
	private volatile DataCallback dataCallback;
	private volatile HosDataListener hosDataListener;
	private volatile boolean busy = false;
	private boolean hosRequest = false;
	private Timer statusTimer;

	AssignmentDatabase(Context context) {
		this.context = context;
	}

	public final void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public final BluetoothDevice getDevice() {
		return device;
	}

	/**
	 * The box, while it is connected.
	 */
	public final BluetoothDevice getConnectedDevice() {
		return (state == 2 && socket != null) ? device : null;
	}

	public final void setState(int state) {
		boolean changed = this.state != state;
		this.state = state;
		if (changed) {
			context.sendBroadcast(new Intent("com.briratro.redbull.android.data.BoxConnector.State"));
		}
	}

	public final int getState() {
		return state;
	}

	public final int getConnectionState() {
		return state;
	}

	public final int getMode() {
		return state;
	}

	/**
	 * Takes over a connected socket: opens its streams, starts the reader and writer, and starts
	 * the record dispatcher that talks over them.
	 */
	public final synchronized void setSocket(BluetoothSocket socket) {
		disconnect();
		try {
			final InputStream input = socket.getInputStream();
			final OutputStream output = socket.getOutputStream();
			this.socket = socket;
			readerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					readPackets(input);
				}
			}, "BoxReader");
			writerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					writePackets(output);
				}
			}, "BoxWriter");
			readerThread.start();
			writerThread.start();
			context.startService(new Intent(context, ServiceDispatcher.class));
		} catch (IOException e) {
			AppLogger.errorWithThrowable("Exception caught", e);
		}
	}

	public final synchronized boolean areThreadsAlive() {
		return readerThread != null && readerThread.isAlive() && writerThread != null && writerThread.isAlive();
	}

	public final synchronized void disconnect() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				AppLogger.errorWithThrowable("Exception caught", e);
			}
			socket = null;
		}
		if (readerThread != null) {
			readerThread.interrupt();
			readerThread = null;
		}
		if (writerThread != null) {
			writerThread.interrupt();
			writerThread = null;
		}
		writeQueue.clear();
	}

	public final void write(byte[] packet) {
		writeQueue.add(packet);
	}

	public final void setDataListener(DataListener listener) {
		dataListener = listener;
	}

	/**
	 * Drops the packets not yet written and any vehicle reading still awaited.
	 */
	public final void reset() {
		writeQueue.clear();
		finishStatus();
	}

	public final boolean isBusy() {
		return busy;
	}

	public final void setDataCallback(DataCallback callback) {
		dataCallback = callback;
	}

	public final void removeCallback(DataCallback callback) {
		if (dataCallback == callback) {
			dataCallback = null;
		}
	}

	public final void stop() {
		finishStatus();
	}

	public final void setHosDataListener(HosDataListener listener) {
		hosDataListener = listener;
	}

	/**
	 * Asks the unit for a vehicle reading for the DataCallback; it gets null if none comes.
	 */
	public final void requestStatus() {
		sendStatusRequest(false);
	}

	/**
	 * Asks the unit for a vehicle reading for the HosDataListener; it gets null if none comes.
	 */
	public final void requestHosData() {
		sendStatusRequest(true);
	}

	private synchronized void sendStatusRequest(boolean forHos) {
		if (busy) {
			if (forHos != hosRequest) {
				hosRequest = forHos;
				deliverStatus(null);
				hosRequest = !forHos;
			}
			return;
		}
		hosRequest = forHos;
		if (state != 2 || socket == null) {
			deliverStatus(null);
			return;
		}
		busy = true;
		statusTimer = new Timer();
		statusTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				onStatus(null);
			}
		}, STATUS_TIMEOUT_MILLIS);
		byte[] record = new Record(RecordType.VehicleStatusRequest).toBytes();
		write(new FixedPayloadPacket(PacketType.FixPacket, STATUS_SEQUENCE, record, null).toBytes());
	}

	private synchronized boolean finishStatus() {
		boolean wasBusy = busy;
		busy = false;
		if (statusTimer != null) {
			statusTimer.cancel();
			statusTimer = null;
		}
		return wasBusy;
	}

	private void onStatus(VehicleStatus status) {
		if (finishStatus()) {
			deliverStatus(status);
		}
	}

	private void deliverStatus(VehicleStatus status) {
		if (hosRequest) {
			HosDataListener listener = hosDataListener;
			if (listener != null) {
				listener.onHosDataReceived(status);
			}
		} else {
			DataCallback callback = dataCallback;
			if (callback != null) {
				callback.onDataReceived(status);
			}
		}
	}

	private void writePackets(OutputStream output) {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				byte[] packet = (byte[]) writeQueue.take();
				output.write(packet);
				output.flush();
			}
		} catch (InterruptedException e) {
			AppLogger.info("Box writer stopped");
		} catch (IOException e) {
			AppLogger.errorWithThrowable("Exception caught", e);
		}
	}

	/**
	 * Cuts the stream into packets by their header: start byte 0x84, type, transfer id flag (and
	 * a 4-byte id when set), sequence, payload length, then the payload and the checksum byte.
	 */
	private void readPackets(InputStream input) {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				int start = input.read();
				if (start < 0) {
					break;
				}
				if ((byte) start != (byte) 0x84) {
					continue;
				}
				byte[] head = new byte[2];
				readFully(input, head, 0, 2);
				int headerLength = head[1] != 0 ? 11 : 7;
				byte[] header = new byte[headerLength];
				header[0] = (byte) start;
				header[1] = head[0];
				header[2] = head[1];
				readFully(input, header, 3, headerLength - 3);
				int payloadLength = SerialBufferUtil.readShort(header, headerLength - 2) & 0xFFFF;
				byte[] packet = new byte[headerLength + payloadLength + 1];
				System.arraycopy(header, 0, packet, 0, headerLength);
				readFully(input, packet, headerLength, payloadLength + 1);
				onPacket(packet, headerLength);
			}
		} catch (IOException e) {
			AppLogger.errorWithThrowable("Exception caught", e);
		}
	}

	private static void readFully(InputStream input, byte[] buffer, int offset, int length) throws IOException {
		while (length > 0) {
			int count = input.read(buffer, offset, length);
			if (count < 0) {
				throw new IOException("Connection closed");
			}
			offset += count;
			length -= count;
		}
	}

	private void onPacket(byte[] packet, int headerLength) {
		short sequence = SerialBufferUtil.readShort(packet, headerLength - 4);
		if (packet[1] == PacketType.FixPacket.getCode() && packet.length > headerLength + 1
				&& packet[headerLength] == (byte) RecordType.VehicleStatusResponse.getCode()) {
			VehicleStatus status;
			try {
				status = new VehicleStatusResponse(new FixedPayloadPacket(packet).getPayload()).getStatus();
			} catch (Exception e) {
				// not acknowledged: the unit sends it again, or the request times out
				AppLogger.errorWithThrowable("Exception caught", e);
				return;
			}
			write(new BarePacket(PacketType.FixReceiptPacket, sequence, null).toBytes());
			onStatus(status);
		} else if (packet[1] == PacketType.FixReceiptPacket.getCode() && sequence == STATUS_SEQUENCE) {
			// receipt of the vehicle reading request
		} else {
			DataListener listener = dataListener;
			if (listener != null) {
				listener.onData(packet);
			}
		}
	}
}
