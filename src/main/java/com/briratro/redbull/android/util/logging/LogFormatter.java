/*
 * Turns each log record into one timestamped line with a short level label, followed by the
 * throwable's stack trace when there is one.
 */
package com.briratro.redbull.android.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public final class LogFormatter extends SimpleFormatter 
{
	public final String format( LogRecord aRecord) 
	{
		Date d = new Date( aRecord.getMillis());
		// Built on each call, so the formatter is not shared between threads; hours are 24-hour,
		// with dots between time fields.
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy/MM/dd - HH.mm.ss");
		String dstring = sdf.format( d );
		String mLevel = null;
		
		if (aRecord.getLevel() == Level.SEVERE)
		{
			mLevel = "ERROR";
		}
		else if (aRecord.getLevel() == Level.WARNING)
		{
			// WARNING gets the same ERROR label as SEVERE.
			mLevel = "ERROR";
		}
		else if (aRecord.getLevel() == Level.INFO)
		{
			mLevel = "INFO";
		}
		else if (aRecord.getLevel() == Level.CONFIG)
		{
			mLevel = "CONFIG";
		}
		else if (aRecord.getLevel() == Level.FINE)
		{
			mLevel = "DEBUG";
		}
		else if (aRecord.getLevel() == Level.FINER)
		{
			mLevel = "DEBUG";
		}
		else if (aRecord.getLevel() == Level.FINEST)
		{
			mLevel = "DEBUG";
		}
		
		// Any other level, such as ALL or a custom one, leaves mLevel null, which prints as
		// "null".
		String resultString = null;

		if (aRecord.getThrown() != null)
		{
			String message = aRecord.getMessage();
			Throwable throwable = aRecord.getThrown();
			StringWriter w = new StringWriter();
			PrintWriter printWriter = new PrintWriter(w);
			throwable.printStackTrace(printWriter);			
			
			resultString = dstring + " " + mLevel + " " + message + "\n" + w.toString();
		}
		else
		{
			// Uses the raw message with no parameter substitution, so the value from
			// infoWithParams never appears.
			resultString = dstring + " " + mLevel + " " + aRecord.getMessage() + "\n";
		}

		return resultString;
	}
}
