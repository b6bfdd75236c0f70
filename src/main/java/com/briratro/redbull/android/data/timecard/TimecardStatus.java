/*
 * Holds an int status with a getter and setter, plus a status code that can be set but is not read
 * here.
 */
package com.briratro.redbull.android.data.timecard;

public final class TimecardStatus {

	private int status;
	private Integer statusCode;

	public final int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

}
