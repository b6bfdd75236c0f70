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
	// sub-resources that stay in the signed resource; all other query parameters are left out
	private static final String[] SUB_RESOURCES = { "acl", "location", "logging", "policy", "requestPayment", "torrent", "uploadId", "uploads", "partNumber", "versionId", "versioning", "versions" };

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
	 * Builds the string to sign. The expiry takes the place of the date, and the resource keeps
	 * only the sub-resources of its query.
	 */
	public static String canonicalString(String method, String resource, SortedMap headers, String expires)
	{
		StringBuilder buf = new StringBuilder();
		buf.append(method).append("\n");
		buf.append(headers.containsKey("content-md5") ? headers.get("content-md5") : "").append("\n");
		buf.append(headers.containsKey("content-type") ? headers.get("content-type") : "").append("\n");
		buf.append(expires != null ? expires : (headers.containsKey("date") ? headers.get("date") : "")).append("\n");

		for (Iterator i = headers.entrySet().iterator(); i.hasNext(); )
		{
			Map.Entry entry = (Map.Entry) i.next();
			String name = (String) entry.getKey();
			if (name.startsWith("x-amz-"))
			{
				buf.append(name).append(':').append(entry.getValue()).append("\n");
			}
		}

		int query = resource.indexOf('?');
		if (query < 0)
		{
			buf.append(resource);
		}
		else
		{
			buf.append(resource.substring(0, query));
			String separator = "?";
			String[] params = resource.substring(query + 1).split("&");
			for (int i = 0; i < params.length; i++)
			{
				String name = params[i].contains("=") ? params[i].substring(0, params[i].indexOf('=')) : params[i];
				for (int j = 0; j < SUB_RESOURCES.length; j++)
				{
					if (SUB_RESOURCES[j].equals(name))
					{
						buf.append(separator).append(params[i]);
						separator = "&";
					}
				}
			}
		}
		return buf.toString();
	}
}
