/*
 * Decodes a result record whose body is a run of defect reports packed back to back until the
 * array ends, and collects them into the list that getItems returns. Each entry holds a driver id,
 * length-prefixed vehicle, truck and trailer strings, a 4-byte date, a defect flag,
 * length-prefixed detail and driver-name strings, a 4-byte download time and a 4-byte key. Each
 * string length is checked against the remaining bytes before the string is read. getSize and
 * writeBytes walk the same list to serialize it again.
 */
package com.briratro.redbull.android.serial.message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import com.briratro.redbull.android.data.hos.DefectReport;
import com.briratro.redbull.android.util.SerialBufferUtil;

public final class InspectionReportDownloadResponse extends ResultRecord {

	/**
	 * A raw list holding DefectReport objects, created only by the parsing constructor.
	 */
	private List downloadedItems;

	public InspectionReportDownloadResponse(final byte[] data) {
		super(data);

		if (version == 0) {
			downloadedItems = new ArrayList();

			// No item count is stored; entries repeat until offset reaches the array length, so a
			// body with no bytes gives an empty list.
			while (offset < this.data.length) {
				final DefectReport defReport = new DefectReport();
				final int driverId = SerialBufferUtil.readInt(this.data, offset);
				offset += 4;

				// Each string is a 2-byte length followed by that many bytes, and checkLength vets
				// the length before readString runs. For example, with 10 bytes left, a length of
				// 12 raises IllegalArgumentException.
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

				final Calendar date = SerialBufferUtil.readCalendar(this.data, offset);
				offset = offset + 4;

				final boolean defectFound = SerialBufferUtil.readBoolean(this.data, offset);
				offset += 1;

				length = SerialBufferUtil.readShort(this.data, offset);
				offset = offset + 2;
				checkLength(length);
				final String defectDetail = SerialBufferUtil.readString(this.data, offset, length);
				offset = offset + length;

				length = SerialBufferUtil.readShort(this.data, offset);
				offset = offset + 2;
				checkLength(length);
				final String driverName = SerialBufferUtil.readString(this.data, offset, length);
				offset = offset + length;

				final Calendar downloadTime = SerialBufferUtil.readCalendar(this.data, offset);
				offset = offset + 4;

				// The key arrives as a 4-byte int and is widened to long for setDbKey.
				final int dbKey = SerialBufferUtil.readInt(this.data, offset);
				offset += 4;

				defReport.setDriverId(driverId);
				defReport.setVehicleId(vehicleId);
				defReport.setDriverName(driverName);
				defReport.setTruck(truck);
				defReport.setTrailer(trailer);
				defReport.setDefectFound(defectFound);
				defReport.setDefectDetail(defectDetail);
				defReport.setDbKey((long) dbKey);
				defReport.setDate(date);
				defReport.setDownloadTime(downloadTime);

				downloadedItems.add(defReport);
			}
		}
		else {
			new IllegalArgumentException("Unknown StatusChange Download Response Version: "
					+ version);
		}
	}

	@Override
	public final int getSize() {
		// Adds a size for each item to the result record size; a null trailer counts as the empty
		// string.
		int size = super.getSize();

		for (final Iterator it = downloadedItems.iterator(); it.hasNext();) {
			final DefectReport defectReport = (DefectReport) it.next();
			size = size + SerialBufferUtil.sizeOf(defectReport.getDriverName());
			size = size + SerialBufferUtil.sizeOf(defectReport.getTrailer() == null ? "" : defectReport
					.getTrailer());
			size = size + SerialBufferUtil.booleanSize();
			size = size + SerialBufferUtil.calendarSize();
			size = size + SerialBufferUtil.calendarSize();
			size = size + SerialBufferUtil.longSize();
			size = size + SerialBufferUtil.sizeOf(defectReport.getDefectDetail());
		}

		return size;
	}

	@Override
	public final void writeBytes() {
		super.writeBytes();

		byte[] driverNameData;
		byte[] trailerData;
		byte[] defectFoundData;
		byte[] defectDate;
		byte[] downloadTimeData;
		byte[] dbKey;
		byte[] idData;

		// Each item is converted and appended in this order: driver name, trailer, defect flag,
		// key, the key again through idData, download time, then date.
		for (final Iterator it = downloadedItems.iterator(); it.hasNext();) {
			final DefectReport defectReport = (DefectReport) it.next();
			driverNameData = SerialBufferUtil.toBytes(defectReport.getDriverName());
			// A null trailer is written as the empty string.
			trailerData = SerialBufferUtil.toBytes(defectReport.getTrailer() == null ? "" : defectReport
					.getTrailer());
			defectFoundData = SerialBufferUtil.toBytes(defectReport.isDefectFound());
			defectDate = SerialBufferUtil.toBytes(defectReport.getDate());
			downloadTimeData = SerialBufferUtil.toBytes(defectReport.getDownloadTime());
			dbKey = SerialBufferUtil.toBytes(defectReport.getDbKey());
			idData = SerialBufferUtil.toBytes(defectReport.getDbKey());

			System.arraycopy(driverNameData, 0, data, offset, driverNameData.length);
			offset = offset + driverNameData.length;

			System.arraycopy(trailerData, 0, data, offset, trailerData.length);
			offset = offset + trailerData.length;

			System.arraycopy(defectFoundData, 0, data, offset, defectFoundData.length);
			offset = offset + defectFoundData.length;

			System.arraycopy(dbKey, 0, data, offset, dbKey.length);
			offset = offset + dbKey.length;

			System.arraycopy(idData, 0, data, offset, idData.length);
			offset = offset + idData.length;

			System.arraycopy(downloadTimeData, 0, data, offset, downloadTimeData.length);
			offset = offset + downloadTimeData.length;

			System.arraycopy(defectDate, 0, data, offset, defectDate.length);
			offset = offset + defectDate.length;
		}
	}

	/**
	 * Returns the field itself rather than a copy, so a caller's changes show up in later getSize
	 * and writeBytes calls.
	 */
	public final List getItems() {
		return downloadedItems;
	}

	/**
	 * A length taken from the stream must be non-negative and fit in the bytes after offset. For
	 * example, with an array length of 50 and an offset of 40, a length of 11 fails and a length
	 * of 10 passes.
	 */
	private void checkLength(final int length) {
		if ((length < 0) || (length > this.data.length - offset)) {
			throw new IllegalArgumentException("Byte Array has invalid data");
		}
	}
}
