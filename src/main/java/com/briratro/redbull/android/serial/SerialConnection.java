/*
 * Keeps the packet-level state of one serial link, in both directions. Incoming packets go through
 * handlePacket, which queues receipts to send back and builds a Record from either a single fixed
 * packet or a start/data/end sequence. Outgoing records are split by startTransfer and driven by a
 * TransferSession state machine. Each sendNextPacket call sends one packet for the current Send
 * state, moves to the matching Waiting state and arms a timeout; the matching receipt in
 * handlePacket then advances or restarts the state. hasPending tells the caller whether work
 * remains, and reset drops both transfers.
 */
package com.briratro.redbull.android.serial;

import com.briratro.redbull.android.serial.message.Record;
import com.briratro.redbull.android.serial.message.RecordFactory;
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

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;

// Keeps state of connection with Serial reader
public final class SerialConnection {

	/**
	 * Package-visible so RetryTimerTask can clear it. sendNextPacket indexes it this way: index 0
	 * is the start or fixed packet, index i+1 is data packet i, and the last index is the end
	 * packet.
	 */
	List outgoingPackets;
	/**
	 * Incoming start and data packets in the order they were accepted, later passed to
	 * PacketSplitter.reassemble.
	 */
	private List receivedPackets;
	/**
	 * Receipts owed to the peer; sendNextPacket sends these before any outgoing data packet.
	 */
	private Queue pendingReceipts;
	/**
	 * Set by startTransfer and stamped into every receipt; it stays null until the first outgoing
	 * transfer starts.
	 */
	private Integer transferId;
	/**
	 * Delay in seconds before RetryTimerTask fires.
	 */
	private long timeoutSeconds;
    private final int maxRetries = 3;

	// Sequence info
	private short nextSequence;

	// Info of incoming and outgoing transfers

	private TransferProgress transfer = null;
	/**
	 * The outgoing session; null whenever no outgoing transfer is active.
	 */
	TransferSession session = null;
	ServiceDispatcher dispatcher = null;

	/**
	 * Instantiates a new serial data connection.
	 */
	public SerialConnection(ServiceDispatcher dispatcher) {
		this.outgoingPackets = new ArrayList();
		this.receivedPackets = new ArrayList();
		this.pendingReceipts = new LinkedList();
        this.transferId = null;
        this.timeoutSeconds = 60;
		// Sequence numbers start at 1, and startTransfer wraps them back to 1 once they pass 9999.
		this.nextSequence = 1;
		this.dispatcher = dispatcher;
	}
    
    // Routines to track timeout and retry outging packets
	private void startTimeout() {
		if (this.session != null) {
			// A new Timer is created for each wait, and each Timer runs its own background thread;
			// cancelTimeout stops it when the matching receipt arrives.
			Timer timeoutTimer = new Timer();
			RetryTimerTask task = new RetryTimerTask(this);
			// With the default 60 seconds, the task is scheduled 60000 ms ahead.
			timeoutTimer.schedule(task, 1000 * this.timeoutSeconds);
			this.session.timer = timeoutTimer;
		}
	}
    
	private void cancelTimeout() {
		if (this.session != null && this.session.timer != null) {
			this.session.timer.cancel();
			this.session.timer = null;
			// The retry count is only reset here, so only timeouts with no matching receipt in
			// between count toward the limit of three in RetryTimerTask.
			this.session.retryCount = 0;
		}
	}

    /**
     * Handle incoming packet
     *
     * @param packet the packet
     * @return the completed record, or null
     */
	public final Record handlePacket(TransportPacket packet) {

		Record record = null;
		synchronized (this) {
			// A fix packet carries a whole record: its receipt is queued and its payload is parsed
			// right away.
			if (packet.getType() == PacketType.FixPacket) {
				FixedPayloadPacket fixedPacket = (FixedPayloadPacket) packet;
				this.pendingReceipts.add(new BarePacket(PacketType.FixReceiptPacket, fixedPacket.getSequence(), this.transferId));
				record = RecordFactory.parseRecord(fixedPacket.getPayload());
			} else if (packet.getType() == PacketType.FixReceiptPacket) {
				// for fixed packet response valid only if session is active and  this is the response we are waiting for 
				if ((this.session != null) && (this.session.state == TransferState.WaitingForFixPacketReceipt)){
					// A receipt whose sequence differs from that of the last packet sent is
					// ignored, and the timeout keeps running.
					if (this.session.expectedSequence == packet.getSequence()){
						this.cancelTimeout();
						log("[FixedPacketResponse] Packet transfered sucesfully.");
						this.session = null;
						this.outgoingPackets.clear();
					}
					else{
						log("[FixedPacketResponse] Ignoring invalid packet since Sequence Number is not what we expected");
					}
				}				
				else{
					log("[FixedPacketResponse] Ignoring invalid packet since there is not active file being sent / not expecting for this packet");
				}
			} else if (packet.getType() == PacketType.StartPacket) {
				StartTransferPacket startPacket = (StartTransferPacket) packet;
				log("[File start] Number of expected packets : " + startPacket.getPacketCount());
				// A new start packet discards any incoming transfer already in progress.
				this.transfer = new TransferProgress(this);
				this.transfer.totalPackets = startPacket.getPacketCount();
				this.transfer.nextIndex = 0; // expecting packet 0
				this.receivedPackets.clear();
				this.receivedPackets.add(startPacket);
				// Add a start receipt for reply
				this.pendingReceipts.add(new StatusReceiptPacket(PacketType.StartReceiptPacket, startPacket
						.getSequence(), TransferStatus.Success, this.transferId));
			} else if (packet.getType() == PacketType.StartReceiptPacket) {
				StatusReceiptPacket startReceiptPacket = (StatusReceiptPacket) packet;
				log("[FileStartPacketResponse] ResultCode [" + startReceiptPacket.getStatus() + "]");
				if ((this.session != null) && (this.session.state == TransferState.WaitingForStartReceipt)){
					if (this.session.expectedSequence == startReceiptPacket.getSequence()){
						this.cancelTimeout();
						if (startReceiptPacket.getStatus() == TransferStatus.Success){
							this.session.state = TransferState.SendNextDataPacket;
                            this.session.nextIndex = 0;
						}
                        else{
							log("Error result code [" + startReceiptPacket.getStatus()+ "] in File start response. Starting over again.");
                            this.session.state = TransferState.SendStartPacket;
						}
					}	
					else{
						log("[FileStartPacketResponse] Ignoring invalid packet since Sequence Number is not what we expected");
					}
				}
				else{
					log("[FileStartPacketResponse] Ignoring invalid packet since there is not active file being sent / not expecting for this packet");
				}
			} else if (packet.getType() == PacketType.DataPacket) {
				DataTransferPacket dataPacket = (DataTransferPacket) packet;
				log("[FileDataPacket] PacketNumber [" + dataPacket.getIndex() + "]");

                // The next index reported back, left at -1 when no transfer is active; the
                // DataReceiptPacket branch below treats a negative next index as a request to
                // restart from the start packet.
                short nextPacket =-1;
				// valid only if we have a transfer in progess
				if (this.transfer != null){
					// Only the in-order packet is stored. A duplicate or a gap is answered with
					// the index still wanted: when expecting 3 and receiving 5, the receipt asks
					// for 3.
					if (this.transfer.nextIndex == dataPacket.getIndex()){
						this.receivedPackets.add(dataPacket);
						this.transfer.nextIndex = (short) (dataPacket.getIndex()+1);
                        nextPacket = this.transfer.nextIndex;
						log("[File data] Received file data : " + dataPacket.getIndex() + "/" + this.transfer.totalPackets);
					}
					else{
						// we are not expecting this packet and it is not right packet just send the latest requested packet

                        nextPacket = this.transfer.nextIndex;
						log("Ignoring FileDataPacket because the packet ID is " + dataPacket.getIndex() +",but expecting " + this.transfer.nextIndex);
					}					
				}
				else{
					// this is not a valid packet to receive
					log("Ignoring FileDataPacket beacuse there is no file transfer in progress");
				}

                // A receipt is queued for every data packet, whether it was accepted or not.
                this.pendingReceipts.add(new SizeInfoPacket(PacketType.DataReceiptPacket, dataPacket.getSequence(),dataPacket.getIndex(),nextPacket,this.transferId));
			} else if (packet.getType() == PacketType.DataReceiptPacket) {
				SizeInfoPacket dataReceiptPacket = (SizeInfoPacket) packet;
				// The receipt reuses SizeInfoPacket fields: getTotalSize carries the acknowledged
				// packet index and getPacketCount the next index requested, matching how the data
				// branch above builds it.
				log("[FileDataPacketResponse] PacketNumber [" + dataReceiptPacket.getTotalSize()+ "], NextPacketNumber ["+ dataReceiptPacket.getPacketCount() + "]");

                //valid only if session is active and we are expecting this packet
				if ((this.session != null) && (this.session.state == TransferState.WaitingForDataReceipt)){
					if (this.session.expectedSequence == dataReceiptPacket.getSequence()){
						this.cancelTimeout();
						// The order of these tests matters. Example with session.nextIndex 4 and
						// totalPackets 6: a receipt (4,5) passes the mismatch and equality tests,
						// is not lower, equals 4+1, and since 5 is not 6 the next packet sent is
						// index 5. A receipt acknowledging 3 resends packet 4.
						if (dataReceiptPacket.getPacketCount() < 0){

							log("[FileDataPacketResponse] Invalid NextPacket Number. Starting over again.");
							this.session.state = TransferState.SendStartPacket;
                            this.session.nextIndex = 0;

						}

						// case we got out of sync so resend the next packet required
						else if (dataReceiptPacket.getTotalSize() != this.session.nextIndex){
							log("[FileDataPacketResponse] Received packet ID does not match the ID of last sent packet. Resending the data packet.");
							this.session.state = TransferState.SendNextDataPacket;
						}	
						// case we got out of sync so resend the previous packet required
						else if (dataReceiptPacket.getTotalSize() == dataReceiptPacket.getPacketCount()){
							log("[FileDataPacketResponse] NextPacket Number same as PacketNumber. Resending the data packet.");
							this.session.state = TransferState.SendNextDataPacket;
						}
						// case we got out of sync so resend the prvious packet required
						else if (dataReceiptPacket.getPacketCount() < dataReceiptPacket.getTotalSize()){
							log("[FileDataPacketResponse] NextPacket Number less than PacketNumber. Going back to the requested packet .");
							this.session.state = TransferState.SendNextDataPacket;
                            this.session.nextIndex = (short) (dataReceiptPacket.getPacketCount());
						}
						// acknowledgement of the last sent packet
						else if (dataReceiptPacket.getPacketCount() == dataReceiptPacket.getTotalSize()+1){
							
							// check if complete file and file end needed
							if (dataReceiptPacket.getPacketCount() == this.session.totalPackets){
								log("[FileDataPacketResponse] Got acknowledgement for the last packet in the list. Sending file end.");
								this.session.state = TransferState.SendEndPacket;
							}
							else{
								log("[FileDataPacketResponse] Got acknowledgement for the last sent packet. Sending next packet.");
								this.session.state = TransferState.SendNextDataPacket;
                                this.session.nextIndex = (short) (dataReceiptPacket.getPacketCount());
							}
						}	
						// case we got a request for some random packet no
						else{
							log("[FileDataPacketResponse] NextPacket Number greater than the next packet number we . Going back to the requested packet .");
						}							
					
					}					
					else{
						log("[FileDataPacketResponse] Ignoring invalid packet since Sequence Number is not what we expected");
					}
				}				
				else{
					log("[FileDataPacketResponse] Ignoring invalid packet since there is not active file being sent / not expecting for this packet");
				}

			} else if (packet.getType() == PacketType.EndPakcet) {
				EndTransferPacket endPacket = (EndTransferPacket) packet;
				log("[FileEndPacket] CRC [" + endPacket.getChecksum() + "]");

				TransferStatus resultCode = TransferStatus.Success;
				// valid only if we have an active file
				if (this.transfer != null){					
					// nextIndex equals the number of data packets accepted in order, so the
					// transfer is complete only when indexes 0 to totalPackets-1 have all arrived.
					if (this.transfer.nextIndex == this.transfer.totalPackets){
						
						this.receivedPackets.add(endPacket);
						// reassemble the data
						byte [] data = PacketSplitter.reassemble(receivedPackets);
						// If reassembly returns null, no record is produced, but the end receipt
						// still reports Success.
						if (data != null){
							record = RecordFactory.parseRecord(data);
						}
					}
					else{

						// A transfer that is short of data packets is reported to the peer as
						// CRCError.
						resultCode = TransferStatus.CRCError;
						log("Ignoring FileEndPacket beacuse number of received data packets is less than expected");
					}
					
					// The incoming transfer is discarded whether or not it completed.
					this.transfer = null;
					this.receivedPackets.clear();				
				}
				else{
					resultCode = TransferStatus.NoTransferInProgress;
					log("Ignoring FileEndPacket beacuse there is no file transfer in progress");
				}

				// Send the file end response here
				this.pendingReceipts.add(new StatusPacket(PacketType.EndReceiptPacket, endPacket.getSequence(), resultCode, this.transferId));
			} else if (packet.getType() == PacketType.EndReceiptPacket) {
				StatusPacket statusPacket = (StatusPacket) packet;
				log("[FileEndPacketResponse] ResultCode [" + statusPacket.getStatus() + "]");
				// valid only if session is active and we are expecting this packet
				if ((this.session != null) && (this.session.state == TransferState.WaitingForEndReceipt)){
					if (this.session.expectedSequence == statusPacket.getSequence()){
						this.cancelTimeout();
						if (statusPacket.getStatus() == TransferStatus.Success){
							log("[FileEndPacketResponse] File transfer sucesfully completed.");
							this.session = null;
							this.outgoingPackets.clear();
						}
						else{
							// error occured restart all over again
							log("[FileEndPacketResponse] Error occured in file transfer. Starting over again.");

                            // The restart resends the same outgoingPackets with their original
                            // sequence numbers.
                            this.session.state = TransferState.SendStartPacket;
                            this.session.nextIndex = 0;

						}
					}					
					else{
						log("[FileEndPacketResponse] Ignoring invalid packet since Sequence Number is not what we expected");
					}
				}				
				else{
					log("[FileEndPacketResponse] Ignoring invalid packet since there is not active file being sent / not expecting for this packet");
				}

			}
		}
		
		return record;
	}
    
	public final void startTransfer(Record record, int id) {
		synchronized (this) {
			this.outgoingPackets.clear();
            this.transferId = id;
			// Uses packets.size() sequence numbers starting at nextSequence. For example, with
			// nextSequence 9998 and 4 packets, nextSequence becomes 10002, which is then wrapped
			// to 1.
			List packets = PacketSplitter.split(record.toBytes(), this.nextSequence, this.transferId);
			this.outgoingPackets.addAll(packets);

			this.nextSequence = (short) (this.nextSequence + packets.size());
			if (this.nextSequence > 9999) {
				this.nextSequence = 1;
			}
			this.session = new TransferSession(this);
			// More than two packets means a start packet, at least one data packet and an end
			// packet, so totalPackets excludes two: 5 packets give 3 data packets. Two or fewer
			// are sent as one fixed packet from index 0.
			if (this.outgoingPackets.size() > 2) {

				this.session.totalPackets = (short) (this.outgoingPackets.size() - 2);
                this.session.state = TransferState.SendStartPacket;
                this.session.nextIndex = 0;
			}
			else{
				this.session.state = TransferState.SendFixPacket;	
			}
            
		}
	}

	public final void log(String message) {
		this.dispatcher.logMessage(message);
	}

	public final boolean hasPending() {
		boolean flag = false;
		synchronized (this) {
			// The caller should keep going while an incoming transfer, an outgoing session or an
			// owed receipt exists.
			flag = this.transfer != null || this.session != null || this.pendingReceipts.size() > 0;
		}
		return flag;
	}
    
	public final boolean sendNextPacket() {
		TransportPacket packet = null;
		boolean haveMore = false;
		synchronized (this) {
			// Sends at most one packet per call, receipts first. It returns true when it sent a
			// receipt, or while outgoing packets remain even if the session is waiting and nothing
			// was sent.
			if (this.pendingReceipts.size() > 0) {
				packet = (TransportPacket) this.pendingReceipts.poll();
				this.dispatcher.sendPacket(packet);
				haveMore = true;
			}

			// Send packets if required
			if (!haveMore) {
				if (this.outgoingPackets.size() > 0) {
					if (this.session != null) {

                        packet = null;
						if (this.session.state == TransferState.SendFixPacket){
							packet =  (TransportPacket) this.outgoingPackets.get(0);
							this.dispatcher.sendPacket(packet);
							this.session.state = TransferState.WaitingForFixPacketReceipt;
							this.startTimeout();
						}
                        else if (this.session.state == TransferState.SendStartPacket){
                            packet =  (TransportPacket) this.outgoingPackets.get(0);
                            this.dispatcher.sendPacket(packet);
                            this.session.state = TransferState.WaitingForStartReceipt;
                            this.startTimeout();
                        }
                        else if (this.session.state == TransferState.SendNextDataPacket ){
                            // Data packet i sits at index i+1 because index 0 holds the start
                            // packet.
                            packet =  (TransportPacket) this.outgoingPackets.get(this.session.nextIndex + 1);
                            this.dispatcher.sendPacket(packet);
                            this.session.state = TransferState.WaitingForDataReceipt;
                            this.startTimeout();
                        }
                        else if (this.session.state == TransferState.SendEndPacket){
                            packet =  (TransportPacket) this.outgoingPackets.get(this.outgoingPackets.size()-1);
                            this.dispatcher.sendPacket(packet);
                            this.session.state = TransferState.WaitingForEndReceipt;
                            this.startTimeout();
                        }

                        if (packet != null){
                            // Remembered so that handlePacket accepts only the receipt echoing
                            // this sequence.
                            this.session.expectedSequence = packet.getSequence();
                        }
					}
					haveMore = true;
				}
			}
		}
		
		return haveMore;
	}

	/**
	 * Reset.
	 */
	public final void reset() {
		synchronized (this) {
			this.transfer = null;
			this.receivedPackets.clear();
			this.cancelTimeout();
			this.session = null;
			// pendingReceipts is left untouched, so receipts already owed are still sent after a
			// reset.
			this.outgoingPackets.clear();
		}
	}



}
