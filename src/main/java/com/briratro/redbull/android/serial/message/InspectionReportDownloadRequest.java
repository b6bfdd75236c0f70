/*
 * Asks for inspection reports by id over a time window: a string-headed record whose body is a
 * 4-byte report id followed by 8-byte start and end times. The value constructor fixes version 0
 * and keeps the fields for getSize and writeBytes. The byte-array constructor reads them back in
 * the same order, starting where StringRecord stops.
 */
package com.briratro.redbull.android.serial.message;

import com.briratro.redbull.android.util.SerialBufferUtil;

public final class InspectionReportDownloadRequest extends StringRecord {
	private long endTime;

	private int reportId;
	private long startTime;

	public InspectionReportDownloadRequest(final int reportId,
			final long startTime, final long endTime,
			final String vin) {
		super(RecordType.InspectionReportDownloadRequest, vin);

		this.version = 0;

		this.reportId = reportId;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public InspectionReportDownloadRequest(final byte[] data) {
		super(data);

		if (version == 0) {
			// The field order must match writeBytes (report id, start time, end time), giving 4 +
			// 8 + 8 = 20 body bytes.
			reportId = SerialBufferUtil.readInt(this.data, offset);
			offset += 4;

			startTime = SerialBufferUtil.readLong(this.data, offset);
			offset += 8;

			endTime = SerialBufferUtil.readLong(this.data, offset);
			offset += 8;
		}
		else {
			new IllegalArgumentException("Unknown Inspection Report Download Request Version: "
					+ version);
		}
	}

	@Override
	public final int getSize() {
		// The body has a fixed width, so the total is the header and text size plus one int and
		// two longs.
		int size = super.getSize();

		size += SerialBufferUtil.intSize();
		size += SerialBufferUtil.longSize();
		size += SerialBufferUtil.longSize();

		return size;
	}

	@Override
	public final void writeBytes() {
		super.writeBytes();

		final byte[] reportIdData = SerialBufferUtil.toBytes(reportId);
		final byte[] startTimeData = SerialBufferUtil.toBytes(startTime);
		final byte[] endTimeData = SerialBufferUtil.toBytes(endTime);

		System.arraycopy(reportIdData, 0, data, offset, reportIdData.length);
		offset = offset + reportIdData.length;

		System.arraycopy(startTimeData, 0, data, offset, startTimeData.length);
		offset = offset + startTimeData.length;

		System.arraycopy(endTimeData, 0, data, offset, endTimeData.length);
		offset = offset + endTimeData.length;
	}
}
