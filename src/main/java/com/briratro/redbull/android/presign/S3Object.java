package com.briratro.redbull.android.presign;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * An object in the object store: its metadata (the headers that are signed and sent with it) and
 * its content, read from a local file for an upload or from the store's reply for a download.
 */
public final class S3Object extends AttributeMap
{
	private File file = null;
	private InputStream content = null;

	public S3Object(S3Path path, File file, Context context)
	{
		this.file = file;
		if (file != null)
		{
			put("Content-Type", "application/octet-stream");
		}
	}

	S3Object(InputStream content, String contentType)
	{
		this.content = content;
		if (contentType != null)
		{
			put("Content-Type", contentType);
		}
	}

	/**
	 * The headers to sign and send with the object.
	 */
	public final Map getMetadata()
	{
		return getAll();
	}

	File getFile()
	{
		return this.file;
	}

	/**
	 * The object's data; for an upload the stream is opened on the file at the first call.
	 */
	public final InputStream getContent() throws IOException
	{
		if (this.content == null && this.file != null)
		{
			this.content = new FileInputStream(this.file);
		}
		return this.content;
	}

	/**
	 * Releases the object's data stream.
	 */
	public final void finish() throws IOException
	{
		if (this.content != null)
		{
			this.content.close();
		}
	}
}
