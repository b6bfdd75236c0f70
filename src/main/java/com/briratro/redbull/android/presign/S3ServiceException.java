/*
 * Checked exception for S3 errors whose toString adds whichever details are set to the standard
 * message: first the error type and detail, with optional host and endpoint, then the response
 * code and status, then either the XML error message or the request and host IDs.
 */
package com.briratro.redbull.android.presign;

import java.util.Map;

public final class S3ServiceException extends Exception {
	private String xmlErrorMessage = null;
	private String errorCode = null;
	private String errorMessage = null;
	private String requestId = null;
	private String hostId = null;
	private Map headers = null;
	private int responseCode = -1;
	private String responseStatus = null;
	private String endpoint = null;
	private String errorType = null;
	private String errorDetail = null;
	private String host = null;

	public S3ServiceException() {
		super();
	}

	public S3ServiceException(String message) {
		super(message);
	}

	public S3ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public final String toString() {
		String result = super.toString();
		
		if (errorType != null) {
			result += " " + errorType + " '" + errorDetail + "'"			
				+ (host != null ? " on Host '" + host + "'" : "")
				+ (endpoint != null ? " @ '" + endpoint + "'" : "");
		}
		
		// -1 means no response code, so code and status print only when a code was set.
		if (responseCode != -1) {
			result += " -- ResponseCode: " + responseCode
				+ ", ResponseStatus: " + responseStatus;
		}
		
		// The XML error message wins, so request and host IDs show only when it is null.
		if (xmlErrorMessage != null) {
			result += ", XML Error Message: " + xmlErrorMessage;
		} else if (requestId != null) {
			result += ", RequestId: " + requestId
				+ ", HostId: " + hostId;
		} 		
		
		return result;
	}

}
