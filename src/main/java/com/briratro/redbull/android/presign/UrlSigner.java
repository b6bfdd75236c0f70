package com.briratro.redbull.android.presign;

import android.content.Context;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.service.http.ApiClient;
import com.briratro.redbull.android.service.http.ApiResponse;
import com.briratro.redbull.android.util.DeviceInfoManager;
import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.config.ConfigReader;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Helper class for signing Urls.
 */
public class UrlSigner {
	//
	// Members.

	private AwsCredentials credentials = null;
	protected Context context = null;;
	protected static AppLogger logger = null;
    private DeviceInfoManager networkState = null;
	private DataManager sessionStore = null;
    protected ConfigReader configStore = null;
	
	//
	// Constructor.

	public UrlSigner(Context context) {
		this.context = context;
		logger = AppLogger.getInstance(context);
		configStore = AssetConfig.getInstance(context);
		sessionStore = DataManager.getInstance(context);
		networkState  = DeviceInfoManager.getInstance(context);;
	}
    
	/**
	 * Signs a URL for the S3 service using the supplied credentials and
	 * returns the signed URL. If the credentials carry DevPay tokens, those
	 * tokens will be added to the URL.
	 *
	 * @return
	 * 	a URL signed for the S3 service, or null if an error occurred while signing.
	 */
	private String signUrl(String method, String bucketName,
			String objectKey, Map headersMap,
			AwsCredentials awsCredentials, long expiryTime_secsFromEpoch) throws S3ServiceException {
		return buildSignedUrl(method, bucketName, objectKey, headersMap, awsCredentials,
				expiryTime_secsFromEpoch);
	}
    
	/**
	 * Constructs the path and parameters for a signed URL signed by the given
	 * AWS S3 credentials.
	 */
	private String buildSignedUrl(String method, String bucketName,
			String objectKey, Map headersMap,
			AwsCredentials awsCredentials, long expiryTime_secsFromEpoch) throws S3ServiceException {
        
		// Determine if bucket name is a valid DNS name.
		boolean validBucketName = bucketName != null &&
                                    bucketName.length() <= 63 &&
                                    bucketName.length() >= 3 &&
                                    (Pattern.matches("^[a-z0-9][a-z0-9.-]+$", bucketName)) &&
                                    !Pattern.matches("([0-9]{1,3}\\.){3}[0-9]{1,3}", bucketName);
		// A name that passes the overall pattern can still hold an empty label, or a label that
		// starts or ends with a hyphen (e.g. "a..b" or "a-.b"). Such names fall back to path
		// style.
		if (validBucketName) {
			// Check each part of the bucket name.
			String[] parts = bucketName.split("\\.");
			for (int i=0; i < parts.length; i++) {
				if (Pattern.matches("^-.*", parts[i]) ||
						Pattern.matches(".*-$", parts[i]) ||
						Pattern.matches("^$",   parts[i])) {
					validBucketName = false;
					break;
				}
			}        	
		}

		// Construct provisional hostname string, used if bucket name is valid
		// for use as a sub-domain.
		String hostname = null;
		// Valid names are put into the hostname. Any other name stays in the path on the bare
		// endpoint.
		if (validBucketName) {
			hostname = bucketName + "." + S3Constants.endpoint;
		} else {
			hostname = S3Constants.endpoint;
		}
                
		// Provide map instance if none is supplied.
		if (headersMap == null) {
			headersMap = new HashMap();
		}

		// Build the resource path.
		String canonicalString = null;
		String subdomain = "";
		String awsPathWithOptions = "";
		// Recovers the bucket part of the hostname for the canonical resource, e.g.
		// "my.bucket.<endpoint>" gives "my.bucket/".
		if (!S3Constants.endpoint.equals(hostname)) {
			int subdomainIndex = hostname.lastIndexOf("."
					+ S3Constants.endpoint);
			if (subdomainIndex > 0) {
				subdomain = hostname.substring(0, subdomainIndex) + "/";
			} else {
				subdomain = hostname + "/";
			}

			// With the bucket in the hostname, the URL path holds only the encoded key.
			awsPathWithOptions = (objectKey != null ? UrlUtils.encodePath(objectKey, "/") : "");
		} else {
			// With path style, the bucket comes first in the path, then the key if there is one.
			awsPathWithOptions = bucketName
					+ (objectKey != null ? "/" + UrlUtils.encodePath(objectKey, "/") : "");
		}

		// The query always starts here, since the access key and Expires parameters always follow.
		awsPathWithOptions += "?";

        // If we are using DevPay, add the product token and user token (if any) to the request.
        if (awsCredentials instanceof DevPayCredentials) {
            DevPayCredentials devPayCredentials = (DevPayCredentials) awsCredentials;
            
            // The token is the product token alone, or "product,user" when a user token exists.
            if (devPayCredentials.getUserToken() != null) {
                headersMap.put(
                        "x-amz-security-token", 
                        devPayCredentials.getProductToken() + "," + devPayCredentials.getUserToken());            		
            } else {
                // The header must be in headersMap before canonicalHeaders is built, so the token
                // is both signed and sent in the query.
                headersMap.put(
                        "x-amz-security-token", 
                        devPayCredentials.getProductToken());            		            	
            }
            
            awsPathWithOptions += "x-amz-security-token="
                    + UrlUtils.encode((String) headersMap.get("x-amz-security-token"));
            awsPathWithOptions += "&";
        }
        
		// Append AWS credentials parameters.
		awsPathWithOptions += "AWSAccessKeyId=" + awsCredentials.getAccessKey();
		// The same expiry value is also passed into the canonical string, so the two must match.
		awsPathWithOptions += "&Expires=" + expiryTime_secsFromEpoch;

		// Prepare string to sign.
		canonicalString = UrlUtils.canonicalString(method,
				"/" + subdomain + awsPathWithOptions,
				UrlUtils.canonicalHeaders(headersMap),
				String.valueOf(expiryTime_secsFromEpoch));

		logger.debug("Signing canonical string:\n" + canonicalString);

		// Sign string using the driver app web service.
		// The signature stays null when there is no network or no daily summary.
		String signedCanonical = null;
		try {
            // The canonical string is signed by the web service, and no AWS secret is used on the
            // device.
            if (networkState.isNetworkConnected() && sessionStore.getDailySummary() != null) {
                XmlRequestBuilder requestBuilder = new XmlRequestBuilder();
				String xmlRequest = requestBuilder.buildRequestXml(canonicalString);
				
                ApiClient apiClient = new ApiClient(context, (byte) 0);

				// Generate web service url from web service name and config value
				String postUrl = String.format("%s/signcstring",
						configStore.getString("driver_app_service_url"));

				// Make rest call.
				ApiResponse apiResponse = apiClient.postAuthorised(postUrl, xmlRequest);

				// Check response status.
				if (apiResponse != null && apiResponse.getStatusCode() == 200) {
					// Unauthorised and upgrade-required replies are still HTTP 200, so they are
					// checked first and leave the signature unset.
					if (!apiResponse.isAuthorised()) {
						logger.error("web service authorisation has failed");
					} else if (apiResponse.isUpgradeRequired()) {
						logger.error("client forced to upgrade");
					} else {
						logger.debug("Post to url succeeded - " + postUrl + " Body="
										+ xmlRequest);

						// Parse response.
                        XmlResponseParser parser = new XmlResponseParser(context);
						signedCanonical = parser.parseXmlString(apiResponse.getBody());
					}
				} else {
					logger.error("Post to url failed - " + postUrl + " Body="
							+ xmlRequest);
				}
            }
            
 		} catch (Exception ex) {
			// Any failure while building, posting or parsing gives null instead of a URL.
			logger.error("Exception" + ex);
			return null;
		}

		if (signedCanonical == null) {
			return null;
		}

		awsPathWithOptions += "&Signature=" + signedCanonical;
        
        // The URL is always built for HTTPS.
        return "https://" + hostname + "/" + awsPathWithOptions;		        
	}
	
	/**
	 * Expiry is passed in whole seconds since the epoch; the milliseconds are truncated (e.g.
	 * 1700000000999 ms becomes 1700000000). No headers are signed, and expiryTime must not be
	 * null.
	 */
	public final String presignGet(String bucketName, String objectName,
			AwsCredentials awsCredentials, Date expiryTime) throws S3ServiceException {
		return signUrl("GET", bucketName, objectName, null, awsCredentials, (expiryTime
				.getTime() / 1000));
	}

	/**
	 * When the credentials are DevPayCredentials, the caller's headersMap gets an
	 * x-amz-security-token entry added to it.
	 */
	public final String presignPut(String bucketName, String objectName,
			Map headersMap, AwsCredentials awsCredentials, Date expiryTime) throws S3ServiceException {
		return signUrl("PUT", bucketName, objectName, headersMap, awsCredentials, (expiryTime
				.getTime() / 1000));
	}

}
