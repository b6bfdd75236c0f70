package com.briratro.redbull.android.presign;

import java.io.Serializable;

/**
 * Stores AWS security credentials: the access key, the secret key and an optional session token.
 */
public class AwsCredentials implements Serializable {

    protected String accessKey = null;
    protected String secretKey = "itsasecret";
    protected String sessionToken = null;
    
    /**
     * Only the access key comes from the caller, and sessionToken stays null.
     */
    public AwsCredentials(String awsKey) {
    	this.accessKey = awsKey;
	}

    /**
     * @return
     * the AWS Access Key String.
     */
    public final String getAccessKey() {
        return accessKey;
    }
}
