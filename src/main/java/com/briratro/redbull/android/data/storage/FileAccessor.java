/*
 * Stores Java objects as serialized files in the app's private internal storage and reads them
 * back, implementing ObjectStore. getInstance hands out one shared instance. On that instance,
 * save and delete are synchronized so those calls run one at a time, while loading is not
 * synchronized. Failures are logged through AppLogger and reported as false or a null result
 * rather than thrown.
 */
package com.briratro.redbull.android.data.storage;

import android.content.Context;

import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public final class FileAccessor implements ObjectStore {
	private static FileAccessor instance = null;
	  
	  /**
	   * Creates the shared instance lazily on first call; the method is synchronized on the class
	   * so two threads cannot each build one.
	   */
	  public static synchronized FileAccessor getInstance() {
	   if (instance == null) {
	    instance = new FileAccessor();
	   }
	   return instance;
	  }

	  /**
	   * Returns false only when Context.deleteFile throws; its own boolean result is not checked,
	   * so a path with no file still yields true.
	   */
	  public synchronized boolean deleteFile(Context activity, String path) {
	   try {
		   activity.deleteFile(path);
	   } catch (Exception e) {
		   AppLogger.getInstance(activity);
		   AppLogger.error("FileAccessor DeleteFile Failed:" + e.getLocalizedMessage());
	       return false;
	   }

	   return true;
	  }

	  public synchronized boolean saveObject(Context activity, String path, Object objectToWrite) {
	   ObjectOutput output = null;
	   try {
	    // to write the object
	    FileOutputStream file = activity.openFileOutput(path, Context.MODE_PRIVATE);
	    BufferedOutputStream buffer = new BufferedOutputStream(file);
	    output = new ObjectOutputStream(buffer);
	    output.writeObject(objectToWrite);
	    return true;
	   } catch (IOException e) {
		   AppLogger.getInstance(activity);
		   AppLogger.error("FileAccessor CreateFile failed:" +e.getLocalizedMessage());
	    return false;
	   } finally {
	    try {
	     if (output != null) {
	      output.flush();
	      output.close();
	     }
	    } catch (IOException e) {
	     return false;
	    }
	   }
	  }

	  /**
	   * Returns the deserialized object, or null when the file is missing, unreadable or names a
	   * class that cannot be resolved; callers must cast the result.
	   */
	  public Object loadObject(Context activity, String path){
	   ObjectInput input = null;
	   FileInputStream file = null;
	   Object returnObject = null;
	   // to read from the file
	   try {
	    file = activity.openFileInput(path);
	    BufferedInputStream buffer = new BufferedInputStream(file);
	    input = new ObjectInputStream(buffer);
		returnObject = input.readObject();
	   } catch (Exception e) {
		   AppLogger.getInstance(activity);
		   AppLogger.error("FileAccessor ReadObject Failed:" +e.getLocalizedMessage());
	   } finally{
	     try {
	        // Closing the object stream also closes the buffer and file beneath it, so the raw
	        // file is closed directly only when the object stream was never built.
	        if (input != null){
	         input.close();
	        } else if (file != null) {
	         file.close();
	        }
	        } catch (Exception ex){
	     }
	    }
	    return returnObject;
	  }
}
