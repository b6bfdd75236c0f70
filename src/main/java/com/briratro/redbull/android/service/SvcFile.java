/*
 * Works through a persisted queue of TripSummary items that describe file transfers, one head item
 * per sync run. start appends an item, saves the queue and starts the service; the inherited
 * onStart then starts the sync thread when the network is connected. runSync reuses TripSummary
 * fields: distance selects download (0) or upload (1), driver name is the transfer key, location
 * is the remote path and duration counts failed attempts. After 10 failures an item is dropped and
 * an error is logged.
 */
package com.briratro.redbull.android.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.briratro.redbull.android.data.model.TripSummary;
import com.briratro.redbull.android.util.FilePermissions;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.briratro.redbull.android.presign.TransferManager;

import java.io.File;

public class SvcFile extends ASyncService { 
	
	/**
	 * Static, so the start method and every service instance share the same queue object.
	 */
	protected static FileBackedList sessionStore = new FileBackedList("filesession.dat", "filesession.dat.bk", "filesession.dat.bk.tmp");
	
	public static void start(final Context context, final Object session) {
		sessionStore.addItem(session);
		sessionStore.save(context);
		context.startService(new Intent(context, SvcFile.class));
	}
	
	@Override
	protected final void onSyncFinished(final boolean contactedServer) {
	}

	@Override
	protected final boolean hasPendingData() {
		return sessionStore.isEmpty();
	}

	@Override
	protected final void runSync() {
		TripSummary tripSummary;
        String fullPath;
        String key;
        String localDir;

        if (!sessionStore.isEmpty()) {
			// Get the top item and check it's type
			Object obj = sessionStore.peek();
			if (obj instanceof TripSummary) {
				tripSummary = (TripSummary)obj;
                // The local directory joins the vehicle and driver names with no separator: a
                // files dir of /f, vehicle V1 and driver D2 give /f/V1D2.
                localDir = getApplicationContext().getFilesDir()+"/"+tripSummary.getVehicleName()+tripSummary.getDriverName();



                // Use the Distance as the Action Flag
                switch(tripSummary.getDistance())
                {
                    case 0: // Download
                        key = tripSummary.getDriverName();
                        fullPath = tripSummary.getLocation();
                        TransferManager tmDownload = new TransferManager(getApplicationContext());
                        if(tmDownload.download(fullPath,key,localDir))
                        {
                            // Download Successfully
                            // Remove session in the queue
                            sessionStore.removeItem(tripSummary);
                            sessionStore.save(getApplicationContext());
                            // Owner-only access is set only after a successful download and after
                            // the queue is saved.
                            new File(localDir).setReadable(true, true);
                            new File(localDir).setWritable(true, true);
                        }
                        else
                        {

                            // Download Fail
                            // Put session back to the queue
                            // and update the retry counter in duration
                            tripSummary.setDuration(tripSummary.getDuration()+1);
                            // Counter example: an item whose duration starts at 0 is kept after
                            // failures 1 to 9, and the 10th failure raises duration to 10 and
                            // drops it.
                            if(tripSummary.getDuration() >= 10)
                            {
                                // Remove session from the queue
                                sessionStore.removeItem(tripSummary);
                                sessionStore.save(getApplicationContext());
                                logger.error("SvcFile.downloadSingleFile Fail Over retry limit:"+localDir);
                            }
                            else {
								// Removing the item, adding it again and then saving writes the
								// incremented counter to the queue file.
								sessionStore.removeItem(tripSummary);
								sessionStore.addItem(tripSummary);
								sessionStore.save(getApplicationContext());

							}

                        }

                        break;
                    // Upload uses the same key and remote path as download, but passes localDir as
                    // a File.
                    case 1: // Upload
                        key = tripSummary.getDriverName();
                        fullPath = tripSummary.getLocation();
                        TransferManager tmUpload = new TransferManager(getApplicationContext());
                        if(tmUpload.upload(fullPath,key,new File(localDir)))
                        {
                            // Upload Successfully
                            // Remove session in the queue
                            sessionStore.removeItem(tripSummary);
                            sessionStore.save(getApplicationContext());
                            // After a successful upload, the local copy at localDir is deleted.
                            new File(localDir).delete();
                        }
                        else
                        {
                            // Upload Fail
                            // Put session back to the queue
                            // and update the retry counter in duration
                            tripSummary.setDuration(tripSummary.getDuration()+1);
                            if(tripSummary.getDuration() >= 10)
                            {
                                // Remove session from the queue
                                sessionStore.removeItem(tripSummary);
                                sessionStore.save(getApplicationContext());
                                logger.error("SvcFile.uploadSingleFile Fail Over retry limit:"+localDir);
                            }
                            else {
								sessionStore.removeItem(tripSummary);
								sessionStore.addItem(tripSummary);
								sessionStore.save(getApplicationContext());

							}

                        }

                        break;
                    // Any distance other than 0 or 1 drops the item at once, with no transfer.
                    default:
                        // SHOULD NOT hit
                        sessionStore.removeItem(tripSummary);
                        sessionStore.save(getApplicationContext());
                        logger.error("SvcFile.handleFileSession Unknow Action!");
                        break;
                }
				// Reset after every TripSummary run, whether the transfer succeeded or failed.
				failureCount = 0;
			} else {
				// A head item of another type stays in the queue, so the next run peeks the same
				// item again.
				logger.error("SvcFile Unknow Sync Data Type!");
			}
		} else {
			logger.debug("SvcFile no File Sesstion.");
		}
	}
	
	@Override
	protected final boolean canSync() {
		return false;
	}

	@Override
	protected final boolean shouldRetry() {
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Repeats the reset already done in ASyncService.onCreate.
		failureCount = 0;
		logger.debug("Created");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		logger.debug("Destroyed");
	}

	/**
	 * Only delegates, so the inherited network check and startSync apply.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// if App task is removed stop the service
		AppLogger logger = AppLogger.getInstance(getApplicationContext());
		logger.info("Stopping service as the app has been swiped to close");
		stopSelf();
	}	
}
