package com.briratro.redbull.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.briratro.redbull.android.service.DriverAppServiceClient;
import com.briratro.redbull.android.ui.activity.setting.LogUploadTask;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * Class that helps to process the messages from GCM (Google Cloud Messaging)
 */
public class GCMService extends GCMBaseIntentService {

	/**
	 * The GCM sender ID.
	 */
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Default constructor.
	 */
	public GCMService() {
		super(SENDER_ID);
	}

	/**
	 * Method that registers the registration id of the device for push notifications.
	 * 
	 * @param context 		context associated with the GCMService
	 * @param registrationId  Id obtained after the first reg request
	 */
	@Override
	protected final void a(Context context, String registrationId) {
		// Reports the registration id to the app's service client. A failure is only logged as an
		// error and is not retried here.
		if(!DriverAppServiceClient.getInstance(context).registerForPushNotifications(registrationId)) {
			AppLogger.getInstance(context);
			AppLogger.error("Failed to register for gcm push with device id="+registrationId);
		}else {
			AppLogger.getInstance(context);
			AppLogger.info("Registered for push with device id="+registrationId);
		}
	}

	/**
	 * Method called on device "unregistered"   in the Google Cloud
	 */
	@Override
	protected final void a() {
		Log.i("GCMService", "Device unregistered");
	}

	/**
	 * Method called from the GCM when there is a message
	 * 
	 * @param context 		context associated with the GCMService
	 * @param intent		intent carrying the message extras
	 */
	@Override
	protected final void a(Context context, Intent intent) {
		AppLogger.getInstance(context);
		AppLogger.info("GCM: Push Message Arrived.");

		Bundle extras = intent.getExtras();
		// Only a cmd of exactly "log" is acted on. A missing or different cmd is ignored after the
		// arrival is logged.
		String cmd = extras.getString("cmd");
		if ( cmd != null && cmd.equals("log") ){
			AppLogger.getInstance(context);
			AppLogger.debug("GCM : Log Request!");
			LogUploadTask logUpload = new LogUploadTask();
			// The context is the only argument given to the upload task.
			logUpload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[]{context});
		}
	}

	/**
	 * Method called from the GCM when there is an error related with the Google Cloud Server. 
	 * 
	 * @param context 		context associated with the GCMService
	 * @param errorId		received error ID
	 */
	@Override
	public final void b(Context context, String errorId) {
		AppLogger.getInstance(context);
		// The error id is appended directly after the text, with no separator.
		AppLogger.error("GCM : An error has occured!" + errorId);
	}

	/**
	 * Method called from the GCM when there is a recoverable error
	 * 
	 * @param context 		context associated with the GCMService
	 * @param errorId		recovered error id
	 * 
	 * @return boolean the result of the default handling
	 */
	@Override
	protected final boolean c(Context context, String errorId) {
		Log.i("GCMService", "Received recoverable error: " + errorId);
		// Logs the error, then returns the superclass result unchanged.
		return super.c(context, errorId);
	}

	/**
	 * Method called from the GCM to notify if there are deleted messages from the device
	 * 
	 * @param count		No of messages that were removed from the device
	 */
	@Override
	protected final void a(int count) {
		Log.i("GCMService", "Received deleted messages notification, count: " + count);
	}
}
