/*
 * Exercises the serial transport through a ServiceDispatcher built as a Robolectric service, after
 * the unit link is given a socket opened to a VehicleUnit. Records are cut into TransportPackets
 * by PacketSplitter and handed as raw bytes to the dispatcher's dataListener. The tests read the
 * outcome from receivedQueue and from whether the connection has a receipt pending. Outgoing
 * transfers are stepped by calling sendNextPacket and running RetryTimerTask directly rather than
 * waiting on timers, and tearDown disconnects the shared AppState after each test.
 */
package com.briratro.redbull.android.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothSocket;

import com.briratro.redbull.android.data.AppState;
import com.briratro.redbull.android.serial.message.RecordType;
import com.briratro.redbull.android.serial.message.TimeZoneRequest;
import com.briratro.redbull.android.serial.message.TimeZoneResponse;
import com.briratro.redbull.android.serial.packet.PacketSplitter;
import com.briratro.redbull.android.serial.packet.PacketType;
import com.briratro.redbull.android.serial.packet.TransportPacket;
import com.briratro.redbull.android.util.SerialBufferUtil;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.briratro.redbull.host.unit.UnitLink;
import com.briratro.redbull.host.unit.VehicleUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Transport rules of the serial link: splitting and joining, the packet checksum, and the retry
 * of a packet whose receipt is lost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PacketRulesTest {

	private ServiceDispatcher dispatcher;
	private BluetoothSocket socket;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppLogger.getInstance(app);
		// a link with nobody at the other end: what the app writes stays in the socket's pipe
		socket = UnitLink.open(new VehicleUnit(1234));
		UnitLink.reset(app).setSocket(socket);
		dispatcher = Robolectric.buildService(ServiceDispatcher.class).create().get();
	}

	@After
	public void tearDown() {
		AppState.getInstance().disconnect();
	}

	/** A time-zone reply of the given number of zones, as the unit sends it. */
	private static byte[] timeZoneReply(int zones) {
		// Builds a 9-byte header (the type code, six zero bytes and two more zeros), then for each
		// zone its index byte, its label bytes and a final 1. The index is written as a single
		// byte, so it stays exact only below 256. The three-argument write declares no
		// IOException, so no try block is needed.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(RecordType.TimeZoneResponse.getCode());
		out.write(new byte[6], 0, 6);
		out.write(0);
		out.write(0);
		for (int i = 0; i < zones; i++) {
			byte[] label = SerialBufferUtil.toBytes(String.format("Zone %02d", i));
			out.write(i);
			out.write(label, 0, label.length);
			out.write(1);
		}
		return out.toByteArray();
	}

	@Test
	public void recordLargerThanOnePacketIsSplitAndJoined() {
		// 9 + 44 * 11 = 493 bytes: more than the 483 of one packet
		byte[] record = timeZoneReply(44);
		List packets = PacketSplitter.split(record, (short) 100, null);
		assertEquals(4, packets.size());
		assertEquals(PacketType.StartPacket, ((TransportPacket) packets.get(0)).getType());
		assertEquals(PacketType.EndPakcet, ((TransportPacket) packets.get(3)).getType());
		// 483 bytes still go in one packet
		assertEquals(PacketType.FixPacket, ((TransportPacket) PacketSplitter.split(new byte[483], (short) 1, null).get(0)).getType());

		for (int i = 0; i < packets.size(); i++) {
			// Packets go in as raw bytes, in send order.
			dispatcher.dataListener.onData(((TransportPacket) packets.get(i)).toBytes());
		}
		assertEquals(1, dispatcher.receivedQueue.size());
		TimeZoneResponse response = (TimeZoneResponse) dispatcher.receivedQueue.poll();
		// Re-encoding the joined record gives exactly the bytes that were split, so nothing was
		// dropped or repeated at the packet boundaries.
		assertArrayEquals(record, response.toBytes());
		assertEquals(44, response.getZones().size());
		// each packet is owed a receipt
		assertTrue(dispatcher.connection.hasPending());
	}

	@Test
	public void dataPacketsOutOfOrderGiveNoRecord() {
		List packets = PacketSplitter.split(timeZoneReply(100), (short) 7, null);
		assertEquals(5, packets.size());
		// Packets are fed in the order 0, 2, 1, 4, and packet 3 is never fed.
		dispatcher.dataListener.onData(((TransportPacket) packets.get(0)).toBytes());
		dispatcher.dataListener.onData(((TransportPacket) packets.get(2)).toBytes());
		dispatcher.dataListener.onData(((TransportPacket) packets.get(1)).toBytes());
		dispatcher.dataListener.onData(((TransportPacket) packets.get(4)).toBytes());
		// packet 1 came after the end of 0 was awaited: the end finds one packet missing
		assertEquals(0, dispatcher.receivedQueue.size());
	}

	@Test
	public void packetWithBadChecksumIsRefused() {
		// Three zones fit in packet 0 alone, so accepting that one packet yields a whole record,
		// as the last assertion shows.
		byte[] bytes = ((TransportPacket) PacketSplitter.split(timeZoneReply(3), (short) 5, null).get(0)).toBytes();
		byte[] bad = bytes.clone();
		// Raising a single byte by one is enough for the checksum check to drop the packet.
		bad[12]++;
		dispatcher.dataListener.onData(bad);
		assertEquals(0, dispatcher.receivedQueue.size());
		assertFalse(dispatcher.connection.hasPending());

		// The same packet, unaltered, is accepted afterwards, so the refusal left the listener
		// ready for the next packet.
		dispatcher.dataListener.onData(bytes);
		assertEquals(1, dispatcher.receivedQueue.size());
	}

	@Test
	public void lostReceiptIsRetriedThenTimesOut() throws Exception {
		// Bytes written to the socket come out of this stream, so each send can be compared with
		// the packet bytes.
		InputStream sent = shadowOf(socket).getOutputStreamSink();
		dispatcher.connection.startTransfer(new TimeZoneRequest("AN-1.0"), 1234);
		// The state is set by hand as if the dispatcher had sent the request. The final timeout
		// must return it to None.
		dispatcher.state = DispatchState.WaitingForTimeZoneResponse;
		byte[] packet = ((TransportPacket) dispatcher.connection.outgoingPackets.get(0)).toBytes();

		assertTrue(dispatcher.connection.sendNextPacket());
		assertArrayEquals(packet, read(sent, packet.length));
		// no receipt: nothing more goes out until the timer fires
		assertTrue(dispatcher.connection.sendNextPacket());
		for (int timeout = 1; timeout <= 2; timeout++) {
			// Each run stands for one firing of the retry timer. After each of the first two,
			// sendNextPacket writes the same packet again.
			new RetryTimerTask(dispatcher.connection).run();
			assertTrue(dispatcher.connection.sendNextPacket());
			assertArrayEquals("resend " + timeout, packet, read(sent, packet.length));
		}
		// the third timeout gives the record up and frees the dispatcher for the next request
		new RetryTimerTask(dispatcher.connection).run();
		assertNull(dispatcher.connection.session);
		assertFalse(dispatcher.connection.sendNextPacket());
		assertEquals(DispatchState.None, dispatcher.state);
		// No bytes are left unread, so exactly three copies went out: the first send and two
		// resends.
		assertEquals(0, sent.available());
	}

	/**
	 * Reads exactly length bytes, polling every 20 ms while none are available, and gives up after
	 * 5 seconds. Bytes not received stay zero, so a missing send fails the comparison instead of
	 * hanging.
	 */
	private static byte[] read(InputStream in, int length) throws Exception {
		byte[] result = new byte[length];
		long end = System.currentTimeMillis() + 5000;
		int offset = 0;
		while (offset < length && System.currentTimeMillis() < end) {
			if (in.available() > 0) {
				offset += in.read(result, offset, Math.min(in.available(), length - offset));
			} else {
				Thread.sleep(20);
			}
		}
		return result;
	}
}
