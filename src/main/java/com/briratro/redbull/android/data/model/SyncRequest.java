/*
 * Plain mutable holder for one sync request, as passed to DriverSession.enqueueSync: a sequence
 * number, status code, timestamp, payload, message and a start and end time. Status code and
 * timestamp are boxed, so they stay null until set, while the sequence number defaults to 0.
 * Calendars are kept by reference, so a caller changing its Calendar afterwards also changes the
 * request.
 */
package com.briratro.redbull.android.data.model;

import java.util.Calendar;

public final class SyncRequest {
	private int sequenceNumber;

	/**
	 * Boxed so that unset stays null rather than 0.
	 */
	private Integer statusCode;
	private Long timestamp;
	private String payload;
	private Calendar startTime;
	private String message;
	private Calendar endTime;

	public final int getSequenceNumber() {
		return sequenceNumber;
	}

	public final void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public final void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

	public final void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public final void setPayload(String payload) {
		this.payload = payload;
	}

	public final void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	public final String getPayload() {
		return payload;
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	public final void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}

	public final Integer getStatusCode() {
		return statusCode;
	}

	public final Long getTimestamp() {
		return timestamp;
	}

	public final Calendar getStartTime() {
		return startTime;
	}

	public final Calendar getEndTime() {
		return endTime;
	}

	public final String getMessage() {
		return message;
	}
}
