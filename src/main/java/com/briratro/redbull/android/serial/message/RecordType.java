/*
 * Maps each message kind to the one-byte code that leads every serialized record, numbered 0 to 15
 * in declaration order. Record.writeBytes stores getCode as the first byte, and parsing turns it
 * back into a type with fromCode. Each request and its response take adjacent codes, even for the
 * request and odd for the response.
 */
package com.briratro.redbull.android.serial.message;

public enum RecordType {
	/**
	 * These codes travel on the wire: changing one changes the first byte of every record of that
	 * type, and bytes encoded with the old code would then decode as another type or as null.
	 */
	LoginRequest(0),
	LoginResponse(1),
	StatusChangeDownloadRequest(2),
	StatusChangeDownloadResponse(3),
	StatusChangeInsertRequest(4),
	StatusChangeInsertResponse(5),
	AssignmentRequest(6),
	AssignmentResponse(7),
	InspectionRequest(8),
	InspectionResponse(9),
	TimeZoneRequest(10),
	TimeZoneResponse(11),
	InspectionReportDownloadRequest(12),
	InspectionReportDownloadResponse(13),
	/**
	 * Has a code, but RecordFactory.parseRecord has no branch for this pair and rejects them.
	 */
	VehicleStatusRequest(14),
	VehicleStatusResponse(15);

	/**
	 * Returns null for any code outside 0-15, so callers must handle null. A record byte passed
	 * here is sign-extended, so values above 127 arrive negative and also give null.
	 */
	public static RecordType fromCode(final int code) {
		RecordType result = null;

		// The switch maps codes explicitly rather than by ordinal, so each case must be kept in
		// step with the constructor arguments above.
		switch (code) {
			case 0:
				result = RecordType.LoginRequest;
				break;
			case 1:
				result = RecordType.LoginResponse;
				break;
			case 2:
				result = RecordType.StatusChangeDownloadRequest;
				break;
			case 3:
				result = RecordType.StatusChangeDownloadResponse;
				break;
			case 4:
				result = RecordType.StatusChangeInsertRequest;
				break;
			case 5:
				result = RecordType.StatusChangeInsertResponse;
				break;
			case 6:
				result = RecordType.AssignmentRequest;
				break;
			case 7:
				result = RecordType.AssignmentResponse;
				break;
			case 8:
				result = RecordType.InspectionRequest;
				break;
			case 9:
				result = RecordType.InspectionResponse;
				break;
			case 10:
				result = RecordType.TimeZoneRequest;
				break;
			case 11:
				result = RecordType.TimeZoneResponse;
				break;
			case 12:
				result = RecordType.InspectionReportDownloadRequest;
				break;
			case 13:
				result = RecordType.InspectionReportDownloadResponse;
				break;
			case 14:
				result = RecordType.VehicleStatusRequest;
				break;
			case 15:
				result = RecordType.VehicleStatusResponse;
				break;
			default:
				result = null;
		}
		return result;
	}

	/**
	 * Set once by the constant's constructor.
	 */
	private int code;

	private RecordType(final int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}
}
