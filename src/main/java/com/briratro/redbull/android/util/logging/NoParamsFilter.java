/*
 * Passes only records with a null or empty parameter array; AppLogger attaches it to the main rb
 * log files.
 */
package com.briratro.redbull.android.util.logging;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

final class NoParamsFilter implements Filter 
{
	public final boolean isLoggable(LogRecord r)
	{
		boolean returnVal = true;
		
		Object[] params = r.getParameters();
		
		if (params != null && params.length > 0)
		{
			returnVal = false;
		}
		
		return returnVal;
	}
}
