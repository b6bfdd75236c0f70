/*
 * Opposite of NoParamsFilter: passes only records with parameters, so AppLogger sends them to the
 * rb.hos files.
 */
package com.briratro.redbull.android.util.logging;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

final class ParamsFilter implements Filter 
{
	public final boolean isLoggable(LogRecord r)
	{
		boolean returnVal = false;
		
		Object[] params = r.getParameters();
		
		if (params != null && params.length > 0)
		{
			returnVal = true;
		}
		
		return returnVal;
	}
}
