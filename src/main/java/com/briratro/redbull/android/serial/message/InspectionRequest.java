/*
 * Sends one vehicle inspection as a binary record: a string-headed record whose body carries a
 * driver id, length-prefixed vehicle, truck and trailer strings, a 4-byte date, a defect flag and
 * a length-prefixed defect detail. The value constructor keeps a DefectReport for getSize and
 * writeBytes, both of which replace each null string with the empty string. The byte-array
 * constructor rebuilds a DefectReport by reading the same fields in the same order, starting from
 * the offset StringRecord leaves.
 */
package com.briratro.redbull.android.serial.message;

import java.util.Calendar;

import com.briratro.redbull.android.data.hos.DefectReport;
import com.briratro.redbull.android.util.SerialBufferUtil;

public final class InspectionRequest extends StringRecord {
	/**
	 * Set by either constructor and dereferenced by both getSize and writeBytes.
	 */
	private DefectReport inspection;

	/**
	 * Version 0 is the only body layout the parsing constructor reads.
	 */
	public InspectionRequest(final DefectReport report, final String vin) {
		super(RecordType.InspectionRequest, vin);

		this.version = 0;

		inspection = report;
	}

	public InspectionRequest(final byte[] data) {
		super(data);

		if (version == 0) {
			final int driverId = SerialBufferUtil.readInt(this.data, offset);
			offset += 4;

			// The check runs after the 2-byte prefix is consumed, so offset already points at the
			// first string byte when the remaining space is measured.
			short length = SerialBufferUtil.readShort(this.data, offset);
			offset += 2;
			checkLength(length);
			final String vehicleId = SerialBufferUtil.readString(this.data, offset, length);
			offset = offset + length;

			length = SerialBufferUtil.readShort(this.data, offset);
			offset += 2;
			checkLength(length);
			final String truck = SerialBufferUtil.readString(this.data, offset, length);
			offset = offset + length;

			length = SerialBufferUtil.readShort(this.data, offset);
			offset += 2;
			checkLength(length);
			final String trailer = SerialBufferUtil.readString(this.data, offset, length);
			offset = offset + length;

			// The date is a fixed 4-byte field with no presence flag.
			final Calendar date = SerialBufferUtil.readCalendar(this.data, offset);
			offset = offset + 4;

			final boolean defectFound = SerialBufferUtil.readBoolean(this.data, offset);
			offset += 1;

			length = SerialBufferUtil.readShort(this.data, offset);
			offset = offset + 2;
			checkLength(length);
			final String defectDetail = SerialBufferUtil.readString(this.data, offset, length);
			offset = offset + length;

			// The parsed report receives only the fields present on the wire; driver name, key and
			// download time are not set here.
			inspection = new DefectReport();

			inspection.setDriverId(driverId);
			inspection.setVehicleId(vehicleId);
			inspection.setTruck(truck);
			inspection.setTrailer(trailer);
			inspection.setDate(date);
			inspection.setDefectFound(defectFound);
			inspection.setDefectDetail(defectDetail);
		}
		else {
			new IllegalArgumentException("Unknown Inspection Request Version: " + version);
		}
	}

	/**
	 * A length is accepted only if 0 <= length <= data.length - offset. For example, with 30 bytes
	 * and an offset of 25, a length of 6 fails.
	 */
	private void checkLength(final int length) {
		if ((length < 0) || (length > this.data.length - offset)) {
			throw new IllegalArgumentException("Byte Array has invalid data");
		}
	}

	@Override
	public final int getSize() {
		// Sizes the fields in the same order and with the same null-to-empty substitution as
		// writeBytes, so the array that toBytes allocates holds what is written.
		int size = super.getSize();

		size += SerialBufferUtil.intSize();
		size += SerialBufferUtil.sizeOf(inspection.getVehicleId() == null ? "" : inspection.getVehicleId());
		size += SerialBufferUtil.sizeOf(inspection.getTruck() == null ? "" : inspection.getTruck());
		size += SerialBufferUtil.sizeOf(inspection.getTrailer() == null ? "" : inspection.getTrailer());
		size += SerialBufferUtil.calendarSize();
		size += SerialBufferUtil.booleanSize();
		size += SerialBufferUtil.sizeOf(inspection.getDefectDetail() == null ? "" : inspection
				.getDefectDetail());

		return size;
	}

	@Override
	public final void writeBytes() {
		super.writeBytes();

		// All fields are converted before any copying, then appended from the offset
		// StringRecord.writeBytes leaves, in parse order.
		final byte[] driverIdData = SerialBufferUtil.toBytes(inspection.getDriverId());
		final byte[] vehicleData = SerialBufferUtil.toBytes(inspection.getVehicleId() == null ? ""
				: inspection.getVehicleId());
		final byte[] truckData = SerialBufferUtil.toBytes(inspection.getTruck() == null ? "" : inspection
				.getTruck());
		final byte[] trailerData = SerialBufferUtil.toBytes(inspection.getTrailer() == null ? ""
				: inspection.getTrailer());
		// The date gets no null substitution, unlike the strings, so it must be set on the report.
		final byte[] dateData = SerialBufferUtil.toBytes(inspection.getDate());
		final byte[] defectFoundData = SerialBufferUtil.toBytes(inspection.isDefectFound());
		final byte[] defectDetail = SerialBufferUtil
				.toBytes(inspection.getDefectDetail() == null ? "" : inspection.getDefectDetail());

		System.arraycopy(driverIdData, 0, data, offset, driverIdData.length);
		offset = offset + driverIdData.length;

		System.arraycopy(vehicleData, 0, data, offset, vehicleData.length);
		offset = offset + vehicleData.length;

		System.arraycopy(truckData, 0, data, offset, truckData.length);
		offset = offset + truckData.length;

		System.arraycopy(trailerData, 0, data, offset, trailerData.length);
		offset = offset + trailerData.length;

		System.arraycopy(dateData, 0, data, offset, dateData.length);
		offset = offset + dateData.length;

		System.arraycopy(defectFoundData, 0, data, offset, defectFoundData.length);
		offset = offset + defectFoundData.length;

		System.arraycopy(defectDetail, 0, data, offset, defectDetail.length);
		offset = offset + defectDetail.length;
	}
}
