package com.briratro.redbull.android.presign;

/**
 * The name of a storage area (bucket) in the object store, as handed to the presigned-URL calls.
 */
public final class S3Path
{
	private String key = null;

	public S3Path(String key)
	{
		this.key = key;
	}

	public final String getKey()
	{
		return this.key;
	}
}
