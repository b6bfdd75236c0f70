package com.briratro.redbull.android.config;

import android.content.Context;
import android.content.res.AssetManager;

import com.briratro.redbull.android.timesync.crypto.DesCipher;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Singleton configuration loaded once from the app's assets. A plain config file takes precedence
 * over the encrypted one.
 */
public final class AssetConfig implements ConfigReader
{
	// the only instance of this class
	private static AssetConfig _instance = null;
	// the path and name of the config file
	private static String CONFIG_FILE = "RedBull.config";
	private static String ENCRYPTED_CONFIG_FILE = "RedBull.config.enc";
	
	// the internal set of properties
	private Properties properties = null;

	// the one and only constructor is private so we can ensure there
	// is only one instance of this class
	private AssetConfig(Context ctx)
	{
		InputStream is = null;
		
		try
		{
			// get the asset manager so we can open the config file
			AssetManager assetMgr = ctx.getResources().getAssets(); 
			
			// try to open the plain text file - if not found we will open the encrypted config file
			try
			{
				is = assetMgr.open(CONFIG_FILE);
			}
			catch (IOException e)
			{
			}
			
			// if not found, open the encrypted file and decrypt it
			if (is == null)
			{
				// Reached only when the plain file could not be opened. The decrypted stream then
				// feeds the same load below.
				InputStream encIs = assetMgr.open(ENCRYPTED_CONFIG_FILE);
				
				DesCipher cp = new DesCipher();
				is = cp.decryptStream(encIs);
			}
						
			// load properties
			properties = new Properties();
			properties.load(is);
		}
		catch (Exception e)
		{
			// Load errors are only printed, so construction still completes.
			System.err.println("Exception loading properties - " + e);
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (Exception e)
			{
				System.err.println("Exception closing stream - " + e);
			}
		}
	}
	
	// public static method that gets the only instance of the class
	// or creates one if no instance has been created
	public static synchronized AssetConfig getInstance(Context ctx) 
	{
		// Only the first caller's Context is used; contexts passed later are ignored.
		if (_instance == null)
		{
			_instance = new AssetConfig(ctx);
		}

		return _instance;
	}
	
	// getter for all types of properties
	public final boolean getBoolean(String paramName) 
	{
		// Boolean.valueOf yields false for a missing key or any text other than "true", ignoring
		// case.
		String s = (String)properties.get(paramName);
		return Boolean.valueOf(s);
	}

	public final int getInt(String paramName) 
	{
		String s = (String)properties.get(paramName);
		// Integer.valueOf throws NumberFormatException when the value is missing or not numeric.
		return Integer.valueOf(s);
	}

	public final long getLong(String paramName) 
	{
		String s = (String)properties.get(paramName);
		// Long.valueOf throws NumberFormatException when the value is missing or not numeric.
		return Long.valueOf(s);
	}

	public final String getString(String paramName) 
	{
		return (String)properties.get(paramName);
	}
}
