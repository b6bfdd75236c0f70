package com.briratro.redbull.android.data.model;

import android.content.Context;

import com.briratro.redbull.android.data.database.RedbullDao;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.Serializable;
import java.util.List;

/**
 * The Class EventUploader.
 */
public final class EventUploader implements Serializable {

	/** The device id. */
	private String deviceId;

	/** The token. */
	private String token;

	/** The timeout milliseconds. */
	private Long timeoutMillis;

	/** The batch id. */
	private Integer batchId;

	/**
	 * Gets the batch id.
	 * 
	 * @return the batch id
	 */
	public final Integer getBatchId() {
		// Null until setBatchId is called. The class is Serializable with no declared
		// serialVersionUID, so changing its fields changes the computed ID.
		return batchId;
	}

	/**
	 * Save.
	 * 
	 * @param mContext
	 *            the m context
	 * @param records
	 *            the records
	 */
	public final void save(final Context mContext, final List records) {
		// database errors are logged, not passed on
		try {
			// timeoutMillis is passed as a boxed Long and is null if it was never set.
			RedbullDao.getInstance(mContext).saveAllForDriver(records, timeoutMillis);
		} catch (Exception e) {
			// Any failure is logged and dropped, so the caller cannot tell whether the records
			// were saved.
			AppLogger.getInstance(mContext).errorWithThrowable("Exception caught", e);
		}
	}

	/**
	 * Sets the batch id.
	 * 
	 * @param batchId
	 *            the new batch id
	 */
	public final void setBatchId(final Integer batchId) {
		this.batchId = batchId;
	}

	/**
	 * Sets the timeout milliseconds.
	 * 
	 * @param timeoutMillis
	 *            the timeoutMillis to set
	 */
	public final void setTimeoutMillis(final Long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	/**
	 * Sets the device id.
	 * 
	 * @param deviceId
	 *            the deviceId to set
	 */
	public final void setDeviceId(final String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Gets the device id.
	 * 
	 * @return the deviceId
	 */
	public final String getDeviceId() {
		return deviceId;
	}

	/**
	 * Sets the token.
	 * 
	 * @param token
	 *            the new token
	 */
	public final void setToken(final String token) {
		this.token = token;
	}

	/**
	 * Gets the token.
	 * 
	 * @return the token
	 */
	public final String getToken() {
		return token;
	}

	/**
	 * Gets the timeoutMillis
	 * 
	 * @return the timeoutMillis
	 */
	public final Long getTimeoutMillis() {
		// Null until setTimeoutMillis is called.
		return timeoutMillis;
	}
}
