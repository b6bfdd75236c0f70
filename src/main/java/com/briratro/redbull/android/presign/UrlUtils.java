package com.briratro.redbull.android.presign;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * URL encoding and the S3 REST "string to sign" for presigned URLs (signature version 2):
 * method, Content-MD5, Content-Type, expiry, the x-amz- headers and the resource.
 */
public final class UrlUtils
{
	private UrlUtils()
	{
	}

	/**
	 * Encodes a value for a URL; spaces become %20 and '~' stays as it is, as S3 expects.
	 */
	public static String encode(String value)
	{
		try
		{
			return URLEncoder.encode(value, S3Constants.encoding).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		}
		catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}

	/**
	 * Encodes each part of a path between the delimiters, keeping the delimiters.
	 */
	public static String encodePath(String path, String delimiter)
	{
		StringBuilder result = new StringBuilder();
		int start = 0;
		int index;
		while ((index = path.indexOf(delimiter, start)) >= 0)
		{
			result.append(encode(path.substring(start, index))).append(delimiter);
			start = index + delimiter.length();
		}
		result.append(encode(path.substring(start)));
		return result.toString();
	}

	/**
	 * The headers that take part in the signature, by lower-case name: content-type, content-md5,
	 * date and every x-amz- header.
	 */
	public static SortedMap canonicalHeaders(Map headers)
	{
		SortedMap result = new TreeMap();
		if (headers != null)
		{
			for (Iterator i = headers.entrySet().iterator(); i.hasNext(); )
			{
				Map.Entry entry = (Map.Entry) i.next();
				if (entry.getKey() == null || entry.getValue() == null)
					continue;
				String name = entry.getKey().toString().toLowerCase().trim();
				if (name.equals("content-type") || name.equals("content-md5") || name.equals("date") || name.startsWith("x-amz-"))
				{
					result.put(name, entry.getValue().toString().trim());
				}
			}
		}
		return result;
	}

	/**
	 * Builds the string to sign. The expiry takes the place of the date, and the resource is
	 * signed without its query.
	 */
	public static String canonicalString(String method, String resource, SortedMap headers, String expires)
	{
		StringBuilder buf = new StringBuilder();
		buf.append(method).append("\n");
		buf.append(headers.containsKey("content-md5") ? headers.get("content-md5") : "").append("\n");
		buf.append(headers.containsKey("content-type") ? headers.get("content-type") : "").append("\n");
		buf.append(expires).append("\n");

		for (Iterator i = headers.entrySet().iterator(); i.hasNext(); )
		{
			Map.Entry entry = (Map.Entry) i.next();
			String name = (String) entry.getKey();
			if (name.startsWith("x-amz-"))
			{
				buf.append(name).append(':').append(entry.getValue()).append("\n");
			}
		}

		// the signed query holds no sub-resource: the resource is the path alone
		int query = resource.indexOf('?');
		buf.append(query < 0 ? resource : resource.substring(0, query));
		return buf.toString();
	}
}
