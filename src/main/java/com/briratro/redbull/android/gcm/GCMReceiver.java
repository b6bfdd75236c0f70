package com.briratro.redbull.android.gcm;

import android.content.Context;

import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Class that receives messages from GCM (Google Cloud Messaging)
 *
 */
public class GCMReceiver extends GCMBroadcastReceiver {

	/**
	 * Gets the string associated with the GCMService.
	 *
	 * @param context	context associated with the GCMService
	 * @return String	the name of the GCMService
	 */
	@Override
    protected final String a(Context context) {
		// Logs every request, then returns the fully qualified name of GCMService, so renaming or
		// moving that class changes the value returned.
		AppLogger.getInstance(context);
		AppLogger.info("GCM Receiver Get Request");
	    return GCMService.class.getName();		
    }		
}
