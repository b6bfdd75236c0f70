package com.briratro.redbull.host.unit;

import com.briratro.redbull.android.serial.packet.BarePacket;
import com.briratro.redbull.android.serial.packet.DataTransferPacket;
import com.briratro.redbull.android.serial.packet.EndTransferPacket;
import com.briratro.redbull.android.serial.packet.FixedPayloadPacket;
import com.briratro.redbull.android.serial.packet.PacketSplitter;
import com.briratro.redbull.android.serial.packet.PacketType;
import com.briratro.redbull.android.serial.packet.SizeInfoPacket;
import com.briratro.redbull.android.serial.packet.StartTransferPacket;
import com.briratro.redbull.android.serial.packet.StatusPacket;
import com.briratro.redbull.android.serial.packet.StatusReceiptPacket;
import com.briratro.redbull.android.serial.packet.TransferStatus;
import com.briratro.redbull.android.serial.packet.TransportPacket;
import com.briratro.redbull.android.util.SerialBufferUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the in-vehicle unit (the Bluetooth device GENX_<unit number>), host side only.
 * It speaks the app's serial protocol on a pair of streams: it frames and checks the transport
 * packets, acknowledges each one, reassembles split records, and answers each request record:
 * logins from its own list of drivers, the time-zone list, status changes and inspections (which
 * it stores and returns on a download request), assignments, and vehicle readings (speed,
 * odometer, engine state) that the run sets. Replies go out as fix packets, or split into
 * start/data/end packets, each waiting for the app's receipt (resent up to 3 times).
 */
public final class VehicleUnit {

	private static final class Driver {
		String password;
		int employeeId;
		int featureFlags;
		String timeZoneId;
	}

	private final int unitNumber;
	private final Map drivers = new LinkedHashMap();
	private final ByteArrayOutputStream timeZones = new ByteArrayOutputStream();
	private final List statusChanges = new ArrayList();
	private final List inspections = new ArrayList();
	private float speed;
	private float odometer;
	private boolean engineOn;
	private static final long RECEIPT_WAIT_MILLIS = 2000;

	private InputStream in;
	private OutputStream out;
	private Thread reader;
	private Thread worker;
	private final LinkedBlockingQueue receipts = new LinkedBlockingQueue();
	private final LinkedBlockingQueue requests = new LinkedBlockingQueue();
	private final List incoming = new ArrayList();
	private short nextSequence = 1;
	private long lastKey = System.currentTimeMillis();

	public VehicleUnit(int unitNumber) {
		this.unitNumber = unitNumber;
	}

	/** The Bluetooth name the app looks for. */
	public String getName() {
		return "GENX_" + unitNumber;
	}

	/** A driver the unit accepts; the time-zone id is one of the unit's zones. */
	public synchronized void addDriver(String userName, String password, int employeeId, String timeZoneId, int featureFlags) {
		Driver driver = new Driver();
		driver.password = password;
		driver.employeeId = employeeId;
		driver.timeZoneId = timeZoneId;
		driver.featureFlags = featureFlags;
		drivers.put(userName, driver);
	}

	public synchronized void addTimeZone(int id, String label, boolean active) {
		write(timeZones, SerialBufferUtil.toBytes((byte) id));
		write(timeZones, SerialBufferUtil.toBytes(label));
		write(timeZones, SerialBufferUtil.toBytes(active));
	}

	/** The vehicle reading given on the next request. */
	public synchronized void setReading(float speed, float odometer, boolean engineOn) {
		this.speed = speed;
		this.odometer = odometer;
		this.engineOn = engineOn;
	}

	/** Number of status changes the unit holds. */
	public synchronized int getStatusChangeCount() {
		return statusChanges.size();
	}

	/** Starts talking on the given streams (from the app's socket output, to its input). */
	public void connect(InputStream fromApp, OutputStream toApp) {
		in = fromApp;
		out = toApp;
		reader = new Thread(new Runnable() {
			public void run() {
				readLoop();
			}
		}, "VehicleUnitReader");
		worker = new Thread(new Runnable() {
			public void run() {
				workLoop();
			}
		}, "VehicleUnitWorker");
		reader.setDaemon(true);
		worker.setDaemon(true);
		reader.start();
		worker.start();
	}

	public void close() {
		if (reader != null) {
			reader.interrupt();
			worker.interrupt();
		}
		try {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
	}

	// ---- transport ----

	private void readLoop() {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				int start = in.read();
				if (start < 0) {
					return;
				}
				if ((byte) start != (byte) 0x84) {
					continue;
				}
				byte[] head = readBytes(2);
				int headerLength = head[1] != 0 ? 11 : 7;
				byte[] rest = readBytes(headerLength - 3);
				int payloadLength = ((rest[rest.length - 2] & 0xFF) << 8) | (rest[rest.length - 1] & 0xFF);
				byte[] body = readBytes(payloadLength + 1);
				byte[] packet = new byte[headerLength + payloadLength + 1];
				packet[0] = (byte) start;
				packet[1] = head[0];
				packet[2] = head[1];
				System.arraycopy(rest, 0, packet, 3, rest.length);
				System.arraycopy(body, 0, packet, headerLength, body.length);
				try {
					onPacket(packet);
				} catch (IllegalArgumentException e) {
					// a bad packet (e.g. checksum) is dropped without receipt
				}
			}
		} catch (IOException e) {
			// link closed
		}
	}

	private byte[] readBytes(int length) throws IOException {
		byte[] result = new byte[length];
		int offset = 0;
		while (offset < length) {
			int count = in.read(result, offset, length - offset);
			if (count < 0) {
				throw new IOException("closed");
			}
			offset += count;
		}
		return result;
	}

	private void onPacket(byte[] bytes) {
		byte type = bytes[1];
		if (type == PacketType.FixPacket.getCode()) {
			FixedPayloadPacket packet = new FixedPayloadPacket(bytes);
			send(new BarePacket(PacketType.FixReceiptPacket, packet.getSequence(), null));
			requests.add(packet.getPayload());
		} else if (type == PacketType.StartPacket.getCode()) {
			StartTransferPacket packet = new StartTransferPacket(bytes);
			incoming.clear();
			incoming.add(packet);
			send(new StatusReceiptPacket(PacketType.StartReceiptPacket, packet.getSequence(), TransferStatus.Success, null));
		} else if (type == PacketType.DataPacket.getCode()) {
			DataTransferPacket packet = new DataTransferPacket(bytes);
			short next = -1;
			if (!incoming.isEmpty()) {
				if (packet.getIndex() == incoming.size() - 1) {
					incoming.add(packet);
				}
				next = (short) (incoming.size() - 1);
			}
			send(new SizeInfoPacket(PacketType.DataReceiptPacket, packet.getSequence(), packet.getIndex(), next, null));
		} else if (type == PacketType.EndPakcet.getCode()) {
			EndTransferPacket packet = new EndTransferPacket(bytes);
			TransferStatus status = TransferStatus.NoTransferInProgress;
			if (!incoming.isEmpty()) {
				incoming.add(packet);
				try {
					requests.add(PacketSplitter.reassemble(new ArrayList(incoming)));
					status = TransferStatus.Success;
				} catch (IllegalArgumentException e) {
					status = TransferStatus.CRCError;
				}
				incoming.clear();
			}
			send(new StatusPacket(PacketType.EndReceiptPacket, packet.getSequence(), status, null));
		} else if (type == PacketType.FixReceiptPacket.getCode()) {
			receipts.add(new BarePacket(bytes));
		} else if (type == PacketType.StartReceiptPacket.getCode()) {
			receipts.add(new StatusReceiptPacket(bytes));
		} else if (type == PacketType.DataReceiptPacket.getCode()) {
			receipts.add(new SizeInfoPacket(bytes));
		} else if (type == PacketType.EndReceiptPacket.getCode()) {
			receipts.add(new StatusPacket(bytes));
		}
	}

	private synchronized void send(TransportPacket packet) {
		try {
			out.write(packet.toBytes());
			out.flush();
		} catch (IOException e) {
			// link closed
		}
	}

	/** Sends one record and waits for the receipt of each packet; true when all were acknowledged. */
	private boolean sendRecord(byte[] record) throws InterruptedException {
		List packets = PacketSplitter.split(record, nextSequence, null);
		nextSequence = (short) (nextSequence + packets.size());
		if (nextSequence > 9999) {
			nextSequence = 1;
		}
		for (int i = 0; i < packets.size(); i++) {
			TransportPacket packet = (TransportPacket) packets.get(i);
			TransportPacket receipt = null;
			for (int attempt = 0; attempt < 3 && receipt == null; attempt++) {
				send(packet);
				receipt = awaitReceipt(packet.getSequence());
			}
			if (receipt == null) {
				return false;
			}
			if (receipt instanceof StatusReceiptPacket && ((StatusReceiptPacket) receipt).getStatus() != TransferStatus.Success
					|| receipt instanceof StatusPacket && ((StatusPacket) receipt).getStatus() != TransferStatus.Success) {
				return false;
			}
		}
		return true;
	}

	private TransportPacket awaitReceipt(short sequence) throws InterruptedException {
		long end = System.currentTimeMillis() + RECEIPT_WAIT_MILLIS;
		while (true) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			TransportPacket receipt = (TransportPacket) receipts.poll(left, TimeUnit.MILLISECONDS);
			if (receipt != null && receipt.getSequence() == sequence) {
				return receipt;
			}
		}
	}

	// ---- records ----

	private void workLoop() {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				byte[] request = (byte[]) requests.take();
				byte[] reply = answer(request);
				if (reply != null) {
					sendRecord(reply);
				}
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}

	/** Builds the reply record of a request record: type + 1, version 0, status OK. */
	private synchronized byte[] answer(byte[] request) {
		int type = request[0];
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(type + 1);
		write(reply, SerialBufferUtil.toBytes((short) 0));
		write(reply, new byte[4]);
		reply.write(0); // status OK
		reply.write(0); // detail
		if (type == 14) {
			// vehicle reading: no text field in the request
			boolean moving = engineOn && speed > 0;
			write(reply, SerialBufferUtil.toBytes(engineOn));
			write(reply, SerialBufferUtil.toBytes((byte) (moving ? 2 : 3)));
			write(reply, SerialBufferUtil.toBytes(speed));
			write(reply, SerialBufferUtil.toBytes(odometer));
			write(reply, SerialBufferUtil.toBytes(odometer));
			write(reply, SerialBufferUtil.toBytes(0f));
			write(reply, SerialBufferUtil.toBytes(0f));
			// the engine's ECM answers while the engine runs (state "0", status "GOOD"); with the
			// engine off the unit has no ECM data ("1", "BAD", as before any reading)
			write(reply, SerialBufferUtil.toBytes(engineOn ? "0" : "1"));
			write(reply, SerialBufferUtil.toBytes(engineOn ? "GOOD" : "BAD"));
			return reply.toByteArray();
		}
		// every other request: 7-byte header, text, body
		int offset = 7;
		offset += 2 + SerialBufferUtil.readShort(request, offset);
		if (type == 0) {
			String[] text = new String[3];
			for (int i = 0; i < 3; i++) {
				short length = SerialBufferUtil.readShort(request, offset);
				text[i] = SerialBufferUtil.readString(request, offset + 2, length);
				offset += 2 + length;
			}
			Driver driver = (Driver) drivers.get(text[0]);
			int auth = driver == null ? 3 : driver.password.equals(text[1]) ? 1 : 2;
			if (driver == null || auth != 1) {
				driver = new Driver();
				driver.timeZoneId = "";
			}
			write(reply, SerialBufferUtil.toBytes(auth == 1 ? "DL" + driver.employeeId : ""));
			reply.write(auth);
			write(reply, SerialBufferUtil.toBytes(getName()));
			write(reply, SerialBufferUtil.toBytes(driver.employeeId));
			write(reply, SerialBufferUtil.toBytes(auth == 1 ? text[0] : ""));
			write(reply, SerialBufferUtil.toBytes(driver.timeZoneId));
			reply.write(2);
			write(reply, SerialBufferUtil.toBytes((short) driver.featureFlags));
			write(reply, SerialBufferUtil.toBytes(driver.timeZoneId));
			reply.write(0);
		} else if (type == 10) {
			write(reply, timeZones.toByteArray());
		} else if (type == 4) {
			byte[] sent = Arrays.copyOfRange(request, offset, request.length);
			int guidAt = guidAt(sent);
			int restAt = skipOptional(sent, skipString(sent, guidAt), 8);
			String guid = readString(sent, guidAt);
			if (guid.length() == 0) {
				guid = "unit-" + (lastKey + 1);
			}
			for (int i = 0; i < statusChanges.size(); i++) {
				// an edit replaces the status stored under its guid
				byte[] stored = (byte[]) statusChanges.get(i);
				if (guid.equals(readString(stored, guidAt(stored)))) {
					statusChanges.remove(i--);
				}
			}
			// stored with the unit's guid and key in place of the app's
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(sent, 0, guidAt);
			write(body, SerialBufferUtil.toBytes(guid));
			write(body, SerialBufferUtil.toBytes(Long.valueOf(++lastKey)));
			body.write(sent, restAt, sent.length - restAt);
			statusChanges.add(body.toByteArray());
			write(reply, SerialBufferUtil.toBytes(guid));
			write(reply, SerialBufferUtil.toBytes(0));
			write(reply, SerialBufferUtil.toBytes(lastKey));
			write(reply, SerialBufferUtil.toBytes(readString(sent, vehicleAt(sent))));
		} else if (type == 2) {
			int driverId = SerialBufferUtil.readInt(request, offset);
			long since = SerialBufferUtil.readLong(request, offset + 4);
			for (int i = 0; i < statusChanges.size(); i++) {
				byte[] body = (byte[]) statusChanges.get(i);
				if (SerialBufferUtil.readInt(body, 0) == driverId && storedKey(body) > since) {
					write(reply, body);
				}
			}
		} else if (type == 6 || type == 8) {
			if (type == 8) {
				byte[] body = new byte[request.length - offset];
				System.arraycopy(request, offset, body, 0, body.length);
				inspections.add(body);
			}
			reply.write(0); // result: success
		} else if (type == 12) {
			int driverId = SerialBufferUtil.readInt(request, offset);
			long lastKey = SerialBufferUtil.readLong(request, offset + 4);
			for (int i = 0; i < inspections.size(); i++) {
				byte[] body = (byte[]) inspections.get(i);
				if (SerialBufferUtil.readInt(body, 0) == driverId && i + 1 > lastKey) {
					write(reply, body);
					write(reply, SerialBufferUtil.toBytes(""));
					write(reply, SerialBufferUtil.toBytes(java.util.Calendar.getInstance()));
					write(reply, SerialBufferUtil.toBytes(i + 1));
				}
			}
		} else {
			return null;
		}
		return reply.toByteArray();
	}

	private static int skipString(byte[] bytes, int at) {
		return at + 2 + SerialBufferUtil.readShort(bytes, at);
	}

	private static int skipOptional(byte[] bytes, int at, int width) {
		return at + 1 + (bytes[at] != 0 ? width : 0);
	}

	private static String readString(byte[] bytes, int at) {
		return SerialBufferUtil.readString(bytes, at + 2, SerialBufferUtil.readShort(bytes, at));
	}

	/**
	 * Offset of the vehicle id in a status change body: driver id int, driver str, 2 cal, int,
	 * bool, 2 str, 2 ?float, then the vehicle id.
	 */
	private static int vehicleAt(byte[] body) {
		int at = skipString(body, 4) + 13;
		at = skipString(body, skipString(body, at));
		return skipOptional(body, skipOptional(body, at, 4), 4);
	}

	/** Offset of the guid: after the vehicle id, float, driver name str and bool. */
	private static int guidAt(byte[] body) {
		return skipString(body, skipString(body, vehicleAt(body)) + 4) + 1;
	}

	private static long storedKey(byte[] body) {
		return SerialBufferUtil.readLong(body, skipString(body, guidAt(body)) + 1);
	}

	private static void write(ByteArrayOutputStream stream, byte[] bytes) {
		stream.write(bytes, 0, bytes.length);
	}
}
