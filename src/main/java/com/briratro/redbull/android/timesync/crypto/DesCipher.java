package com.briratro.redbull.android.timesync.crypto;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decrypts the encrypted config asset (RedBull.config.enc). This build carries no key for it: the
 * app ships the plain RedBull.config, which AssetConfig reads first, so this is reached only when
 * that file is missing, and then it refuses.
 */
public final class DesCipher
{
	public DesCipher()
	{
	}

	public final InputStream decryptStream(InputStream encrypted) throws IOException
	{
		throw new IOException("Encrypted config is not supported in this build: ship assets/RedBull.config");
	}
}
