package com.briratro.redbull.android.presign;

/**
 * Stores a user's AWS DevPay authorisation credentials including access keys and tokens.
 */
public final class DevPayCredentials extends AwsCredentials {

    private String productToken;
    private String userToken;

    /**
     * @return
     * the DevPay product authorisation token.
     */
    public final String getProductToken() {
        return this.productToken;
    }

    /**
     * @return
     * the DevPay user authorisation token.
     */
    public final String getUserToken() {
        return this.userToken;
    }

	/**
	 * Passes a null access key. productToken and userToken are never assigned in this class, so
	 * both getters return null.
	 */
	protected DevPayCredentials() {
		super(null);
	}
}
