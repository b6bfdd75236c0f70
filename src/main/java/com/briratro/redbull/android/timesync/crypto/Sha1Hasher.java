package com.briratro.redbull.android.timesync.crypto;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex SHA-1 of a string, used to sign web-service calls (the cs parameter).
 */
public final class Sha1Hasher
{
	public Sha1Hasher(Context context)
	{
	}

	// lower-case hex digest of the UTF-8 bytes of the text
	public final String sha1Hex(String text)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest)
			{
				sb.append(Character.forDigit((b >> 4) & 0xF, 16));
				sb.append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException("SHA-1 not available", e);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException("UTF-8 not available", e);
		}
	}
}
