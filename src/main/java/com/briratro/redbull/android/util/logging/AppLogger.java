package com.briratro.redbull.android.util.logging;

import android.content.Context;
import android.util.Log;

import com.briratro.redbull.android.util.FilePermissions;
import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.config.ConfigReader;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static logging facade over one java.util.logging Logger writing to two rotating files under
 * files/log. getInstance must run before the static log methods, because they use _logger
 * directly.
 */
public final class AppLogger
{
	private static AppLogger _instance = null;
	private static Logger _logger = null;
	private static String _prefix = "";
	
	private AppLogger(Context ctx)
	{
		ConfigReader config = AssetConfig.getInstance(ctx);
		
		String directoryPath = ctx.getApplicationContext().getFilesDir().getAbsolutePath() + "/log";
		
        try
        {
        	File d = new File(directoryPath);
        	
        	if (!d.exists())
        	{
        	    try
        	    {
        	    	d.mkdir();
           	        d.setReadable(true, true);
           	        d.setWritable(true, true);
           	        d.setExecutable(true, true);
      	    	}
        	    catch (Exception e)
        	    {
        	    	System.err.println("Can't create directory " + directoryPath);
        	    	// Returning here leaves _logger unset.
        	    	return;
        	    }
        	}
        	
    		// getLogger returns the same named logger on every call, so handlers added to it stay
    		// attached for the whole process.
    		_logger = Logger.getLogger("com.briratro.android");
    		
            // A missing log_debug value, or any value other than "true", gives INFO, which drops
            // FINE output.
            if (config.getBoolean("log_debug") == true)
            {
                _logger.setLevel(Level.FINE);
            }
            else
            {
                _logger.setLevel(Level.INFO);
            }
                
            // Set up the main logging file path and parameters
            int maxFileSize = config.getInt("log_max_file_size_bytes");
            int maxNumFiles = config.getInt("log_max_num_files");
            // The file size limit is doubled, so a configured 100000 bytes allows 200000 per file.
            // The main log keeps twice the configured number of files and the HOS log keeps five
            // times as many.
            maxFileSize = maxFileSize * 2;
            // %g is the rotation generation number. append=true continues an existing file instead
            // of truncating it.
            FileHandler fs1 = new FileHandler(directoryPath + "/rb.%g.log", maxFileSize, maxNumFiles * 2, true);
            fs1.setFormatter(new LogFormatter());
            // Records without parameters go to this file and records with parameters go to the HOS
            // file, so each record lands in exactly one of them.
            fs1.setFilter(new NoParamsFilter());
    		_logger.addHandler(fs1);

            // Set up the HOS logging file path and parameters
            FileHandler fs2 = new FileHandler(directoryPath + "/rb.hos.%g.log", maxFileSize, maxNumFiles * 5, true);
            fs2.setFormatter(new LogFormatter());
            fs2.setFilter(new ParamsFilter());
    		_logger.addHandler(fs2);

    		for (int i = 0; i < maxNumFiles; i++)
    		{
    	        File f = new File(directoryPath + "/" + "rb." + i + ".log");
    	        f.setReadable(true, true);
    	        f.setWritable(true, true);
    		}

    		for (int i = 0; i < maxNumFiles; i++)
    		{
    	        File f = new File(directoryPath + "/" + "rb.hos." + i + ".log");
    	        f.setReadable(true, true);
    	        f.setWritable(true, true);
    		}
        }
        catch (Exception e)
        {
            System.err.println("Exception closing stream - " + e);
        }
	}
	
	// public static method that gets the only instance of the class
	// or creates one if no instance has been created
	public static synchronized AppLogger getInstance(Context ctx) 
	{
		if (_instance == null)
		{
			_instance = new AppLogger(ctx);
			// This prefix is stripped from caller class names in tags. For example,
			// com.briratro.redbull.android.data.Foo becomes .data.Foo.
			_prefix = "com.briratro.redbull.android";
		}

		return _instance;
	}
	
    public static void debug(String message)
    {
        // get the stack trace element of the caller of this method
        // get the class name so we can remove the package - the tag parameter is the caller's
        // class and method name
        StackTraceElement stackI[] = Thread.currentThread().getStackTrace();
        // Frame 3 is taken as the caller of this method. Adding another call level between the
        // caller and here would tag the wrong frame.
        String tag = stackI[3].getClassName().replace(_prefix, "") + "." + stackI[3].getMethodName() + "()";
        
        // Log the remaining parameters
        _logger.log(Level.FINE, tag + "  [" + message + "]");

        // Also send to ADB console
        Log.d(tag, message);
    }

    public static void debugWithThrowable(String message, Throwable thr)
    {
        // get the stack trace element of the caller of this method
        // get the class name so we can remove the package - the tag parameter is the caller's
        // class and method name
    	StackTraceElement stackI[] = Thread.currentThread().getStackTrace();
        String tag = stackI[3].getClassName().replace(_prefix, "") + "." + stackI[3].getMethodName() + "()";
        
        // Log the remaining parameters
        _logger.log(Level.FINE, tag + "  [" + message + "]", thr);
        
        // Also send to ADB console
        Log.d(tag, message);
    }

    public static void info(String message)
    {
        // get the stack trace element of the caller of this method
        // get the class name so we can remove the package - the tag parameter is the caller's
        // class and method name
    	StackTraceElement stackI[] = Thread.currentThread().getStackTrace();
        String tag = stackI[3].getClassName().replace(_prefix, "") + "." + stackI[3].getMethodName() + "()";
        
        // Unlike debug, info and error output goes only to the file, not to Logcat.
        _logger.log(Level.INFO, " " + tag + "  [" + message + "]");
    }

    public static void errorWithThrowable(String message, Throwable thr)
    {
        // get the stack trace element of the caller of this method
        // get the class name so we can remove the package - the tag parameter is the caller's
        // class and method name
    	StackTraceElement stackI[] = Thread.currentThread().getStackTrace();
        String tag = stackI[3].getClassName().replace(_prefix, "") + "." + stackI[3].getMethodName() + "()";
        
        // Log the remaining parameters
        _logger.log(Level.SEVERE, tag + "  [" + message + "]", thr);
    }

    public static void error(String message)
    {
        // get the stack trace element of the caller of this method
        // get the class name so we can remove the package - the tag parameter is the caller's
        // class and method name
    	StackTraceElement stackI[] = Thread.currentThread().getStackTrace();
        String tag = stackI[3].getClassName().replace(_prefix, "") + "." + stackI[3].getMethodName() + "()";
        
        // Log the remaining parameters
        _logger.log(Level.SEVERE, tag + "  [" + message + "]");
    }

    public static void infoWithParams(String message)
    {
        // get the stack trace element of the caller of this method
        // get the class name so we can remove the package - the tag parameter is the caller's
        // class and method name
    	StackTraceElement stackI[] = Thread.currentThread().getStackTrace();
        String tag = stackI[3].getClassName().replace(_prefix, "") + "." + stackI[3].getMethodName() + "()";
        
        // Log with a parameter so the record is routed to the HOS log file
        _logger.log(Level.INFO, tag + "  [" + message + "]", new Object[] {Long.valueOf(10L)});
    }
}
