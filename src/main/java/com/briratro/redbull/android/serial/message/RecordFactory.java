/*
 * Turns a raw byte array into the matching message object: it reads the type code in the first
 * byte and hands the whole array to that type's parsing constructor, which reads the header again
 * itself. It also builds a status-change download request from a sequence number, a timestamp and
 * a text. Arrays shorter than the 7-byte header are rejected up front.
 */
package com.briratro.redbull.android.serial.message;

public final class RecordFactory {
	public static Record createRecord(final int seqNum, final long timeStamp,
			final String applicationObjects) {
		// Only null is rejected; an empty string passes through.
		if (applicationObjects == null) {
			throw new IllegalArgumentException(
					"Applciatin Objects is Null or Empty.");
		}

		return new StatusChangeDownloadRequest(seqNum, timeStamp,
				applicationObjects);
	}

	public static Record parseRecord(final byte[] data) {
		if ((data == null) || (data.length == 0)) {
			throw new IllegalArgumentException("Byte Array is Null or Empty.");
		}

		// 7 = 1 type byte + 2 version bytes + 4 header bytes, the value Record.getSize returns.
		if (data.length < 7) {
			throw new IllegalArgumentException("Byte Array has invalid data");
		}

		// fromCode returns null for codes outside 0-15, which includes bytes above 127.
		final RecordType recordType = RecordType.fromCode(data[0]);

		Record record = null;

		if (recordType == RecordType.LoginRequest) {
			record = new LoginRequest(data);
		}
		else if (recordType == RecordType.LoginResponse) {
			record = new LoginResponse(data);
		}
		else if (recordType == RecordType.StatusChangeDownloadRequest) {
			record = new StatusChangeDownloadRequest(data);
		}
		else if (recordType == RecordType.StatusChangeDownloadResponse) {
			record = new StatusChangeDownloadResponse(data);
		}
		else if (recordType == RecordType.StatusChangeInsertRequest) {
			record = new StatusChangeInsertRequest(data);
		}
		else if (recordType == RecordType.StatusChangeInsertResponse) {
			record = new StatusChangeInsertResponse(data);
		}
		else if (recordType == RecordType.AssignmentRequest) {
			record = new AssignmentRequest(data);
		}
		else if (recordType == RecordType.AssignmentResponse) {
			record = new AssignmentResponse(data);
		}
		else if (recordType == RecordType.InspectionRequest) {
			record = new InspectionRequest(data);
		}
		else if (recordType == RecordType.InspectionResponse) {
			record = new InspectionResponse(data);
		}
		else if (recordType == RecordType.TimeZoneRequest) {
			record = new TimeZoneRequest(data);
		}
		else if (recordType == RecordType.TimeZoneResponse) {
			record = new TimeZoneResponse(data);
		}
		else if (recordType == RecordType.InspectionReportDownloadRequest) {
			record = new InspectionReportDownloadRequest(data);
		}
		else if (recordType == RecordType.InspectionReportDownloadResponse) {
			record = new InspectionReportDownloadResponse(data);
		}
		else {
			// Reached for VehicleStatusRequest and VehicleStatusResponse, the two codes that have
			// no branch above.
			throw new IllegalArgumentException("Byte Array unknown Record Data Type:" + recordType.getCode());
		}

		return record;
	}
}
