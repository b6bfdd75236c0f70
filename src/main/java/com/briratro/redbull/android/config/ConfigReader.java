/*
 * Typed lookups of named configuration values; AssetConfig implements it.
 */
package com.briratro.redbull.android.config;

public interface ConfigReader 
{
	boolean getBoolean(String paramName);
	int getInt(String paramName);
	String getString(String paramName);
}
