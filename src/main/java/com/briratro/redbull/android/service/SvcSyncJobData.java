/*
 * Uploads queued driver assignments (SyncRequest) and job status changes (StatusUpdate) to the
 * server through settingsStore, one head item of the persisted jobstatus queue per sync run. For a
 * SyncRequest with no status code but a registration payload, the registration is checked first.
 * If the current driver's last update and last seen times both precede the request start, the item
 * is dropped and a broadcast reports either a failed assignment or a choice of vehicles. Otherwise
 * the payload is cleared and the assignment is posted. Server result codes decide whether the item
 * is removed, kept or counted toward a retry limit held in the shared failureCount.
 */
package com.briratro.redbull.android.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.briratro.redbull.android.data.database.RedbullDao;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.model.SyncRequest;
import com.briratro.redbull.android.data.dutystatus.StatusUpdate;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.Serializable;
import java.util.List;

public class SvcSyncJobData extends ASyncService {
	
	/**
	 * Static, so start and every service instance share the queue. Items stay until a branch below
	 * removes them and saves.
	 */
	protected static FileBackedList jobSessionStore = new FileBackedList("jobstatus.dat", "jobstatus.dat.bk", "jobstatus.dat.bk.tmp");
	
	/**
	 * Queues and saves the item, then starts the service, like SvcFile.start.
	 */
	public static void start(final Context context, final Object statusUpdate) {
		jobSessionStore.addItem(statusUpdate);
		jobSessionStore.save(context);
		context.startService(new Intent(context, SvcSyncJobData.class));
	}
	
	@Override
	protected final void onSyncFinished(final boolean contactedServer) {
		// Tells listeners through the Success extra whether the server was contacted.
		final Intent update = new Intent("com.briratro.redbull.android.service.SvcUpdateJobs");
		update.putExtra("com.briratro.redbull.android.service.SvcUpdateJobs.Success", contactedServer);
		sendBroadcast(update);
	}

	@Override
	protected final boolean hasPendingData() {
		return jobSessionStore.isEmpty();
	}

	@Override
	protected final void runSync() {
		
		if (!jobSessionStore.isEmpty()) {
			
			// Get the top item and check it's type
			Object obj = jobSessionStore.peek();
			if (obj instanceof SyncRequest) {
				
				SyncRequest co = (SyncRequest)obj; 
				// Only requests with a null status code and a payload are validated. Others go
				// straight to the post below with their fields unchanged.
				if (co.getStatusCode() == null && co.getPayload() != null) {
					// Firstly validate the registration number
					boolean svcFail = false;
					
					final List vehicles = settingsStore.validateRegistration(co.getSequenceNumber(), co.getPayload());
					// A null or empty vehicle list is treated as a rejected registration.
					if(vehicles == null || vehicles.size() == 0) {
						svcFail = true;
					}
						
					// With no vehicles, the item is dropped with an Assignment.Fail broadcast only
					// when both driver timestamps precede the request start. Last update and last
					// seen at 1000 with a start of 2000 do so, while a last seen time of 3000
					// posts the request without a registration.
					if (svcFail) {
						// No vehicles were returned for the registration
						
						if (dataStore.getCurrentDriver() != null
								&& dataStore.getCurrentDriver().getLastUpdateTime() < co.getStartTime().getTimeInMillis() 
								&& dataStore.getCurrentDriver().getLastSeenTime() < co.getStartTime().getTimeInMillis() ) {

							// The item is removed and saved before the broadcast, and the early
							// return skips posting it.
							jobSessionStore.removeItem(co);
							jobSessionStore.save(getApplicationContext());
							// inform the user that the assignment failed
							final Intent update = new Intent("com.briratro.redbull.android.service.Assignment.Fail");
							update.putExtra("com.briratro.redbull.android.service.Assignment.StartTime", co.getStartTime().getTimeInMillis());
							update.putExtra("com.briratro.redbull.android.service.Assignment.Registration", co.getPayload());
							sendBroadcast(update);
							return;
						}
						
						// send the assignment without a registration
						co.setStatusCode(null);
						co.setPayload(null);
						
					} else {
						
						// Same timestamp test. When it holds, the vehicle list goes to the user in
						// an Assignment.Vehicle broadcast instead of to the server.
						if (dataStore.getCurrentDriver() != null
								&& dataStore.getCurrentDriver().getLastUpdateTime() < co.getStartTime().getTimeInMillis() 
								&& dataStore.getCurrentDriver().getLastSeenTime() < co.getStartTime().getTimeInMillis() ) {
							
							jobSessionStore.removeItem(co);
							jobSessionStore.save(getApplicationContext());
							
							final Intent update = new Intent("com.briratro.redbull.android.service.Assignment.Vehicle");
							update.putExtra("com.briratro.redbull.android.service.Assignment.StartTime", co.getStartTime().getTimeInMillis());
							update.putExtra("com.briratro.redbull.android.service.Assignment.Registration", co.getPayload());
							// The cast needs the list returned by validateRegistration to be
							// Serializable at run time; otherwise it throws ClassCastException.
							update.putExtra("com.briratro.redbull.android.service.Assignment.Vehicles", (Serializable)vehicles);
							sendBroadcast(update);
							return;
						}
						
						// send the assignment without a registration
						co.setStatusCode(null);
						co.setPayload(null);
					}
				}
				
				// Result codes are 0 success, -1 call failure, 1 permanent data error, 2 temporary
				// error and 99 read-only. Any other code is logged and leaves the item and the
				// counter as they are.
				switch (settingsStore.postDriverAssignment(co)) {
					case 0:
						// Success
						jobSessionStore.removeItem(co);
						jobSessionStore.save(getApplicationContext());
						failureCount = 0;
						final DriverSession session = dataStore.getCurrentDriver();
						if (session != null) {
							session.setLastSeenTime(co.getStartTime().getTimeInMillis());
							session.setOffline(false);
							
							// updateDriver runs only when a payload is still set, which excludes
							// requests whose payload was cleared above.
							if (co.getPayload() != null) {
								RedbullDao.getInstance(getApplicationContext()).updateDriver(session, DateTimeUtils.getUserTimeMillis(getApplicationContext()));
							}
							getApplicationContext().sendBroadcast(new Intent("com.briratro.redbull.android.AssignmentComplete"));
						}
						logger.info("SvcSyncJobData.callInsertAssignment Svc Success, Drop the Item!");
						break;
					case -1:
						// Call Server side Fail
						failureCount++;
						// failureCount is shared by every item and result code. After three 99
						// results it is 3; a -1 then makes it 4 and keeps the item, and the next
						// -1 makes it 5 and drops the item.
						if (failureCount > 4) { // drop the item on the 5th failure
							jobSessionStore.removeItem(co);
							jobSessionStore.save(getApplicationContext());
							failureCount = 0;
							logger.error("SvcSyncJobData.callInsertAssignment Svc Call Fail, Drop the Item!");
						} else {
							logger.error("SvcSyncJobData.callInsertAssignment Svc Call Fail, Count++!");
						}
						break;
					case 1:
						// Server Side Data Error
						jobSessionStore.removeItem(co);
						jobSessionStore.save(getApplicationContext());
						failureCount = 0;
						logger.error("SvcSyncJobData.callInsertAssignment Svc Perm Error, Drop the Item!");
						break;
					case 2:
						// Server Side Temp Fail
						failureCount++;
						// Temporary errors allow one more failure: the item is dropped when the
						// count reaches 6.
						if (failureCount > 5) {
							jobSessionStore.removeItem(co);
							jobSessionStore.save(getApplicationContext());
							failureCount = 0;
							logger.error("SvcSyncJobData.callInsertAssignment Svc Temp Error, Drop the Item!");
						} else {
							logger.error("SvcSyncJobData.callInsertAssignment Svc Temp Error, Count++!");
						}
						break;
					case 99:
						// Server read-only, the item is kept
						failureCount++;
						// Read-only results never drop the item; the counter is reset to 0 when it
						// reaches 5.
						if (failureCount > 4) {
							failureCount = 0;
						} 
						logger.info("SvcSyncJobData.callInsertAssignment Svc Readonly, Count++!");
						break;
					default:
						logger.error("SvcSyncJobData.callInsertAssignment Unknow Respone Status Code!");
						break;
				}
				
			} else if (obj instanceof StatusUpdate) {
				
				StatusUpdate jc = (StatusUpdate)obj;
				// Job updates follow the same result rules as assignments, without the driver
				// session update and the completion broadcast.
				switch (settingsStore.postJobUpdate(jc)) {
					case 0:
						// Success
						jobSessionStore.removeItem(jc);
						jobSessionStore.save(getApplicationContext());
						failureCount = 0;
						logger.info("SvcSyncJobData.uploadJobDataChange Svc Success, Drop the Item!");
						break;
					case -1:
						// Call Server side Fail
						failureCount++;
						if (failureCount > 4) { // drop the item on the 5th failure
							jobSessionStore.removeItem(jc);
							jobSessionStore.save(getApplicationContext());
							failureCount = 0;
							logger.error("SvcSyncJobData.uploadJobDataChange Svc Call Fail, Drop the Item!");
						} else {
							logger.error("SvcSyncJobData.uploadJobDataChange Svc Call Fail, Count++!");
						}
						break;
					case 1:
						// Server Side Data Error
						jobSessionStore.removeItem(jc);
						jobSessionStore.save(getApplicationContext());
						failureCount = 0;
						logger.error("SvcSyncJobData.uploadJobDataChange Svc Perm Error, Drop the Item!");
						
						break;
					case 2:
						// Server Side Temp Fail
						failureCount++;
						if (failureCount > 5) {
							jobSessionStore.removeItem(jc);
							jobSessionStore.save(getApplicationContext());
							failureCount = 0;
							logger.error("SvcSyncJobData.uploadJobDataChange Svc Temp Error, Drop the Item!");
						} else {
							logger.error("SvcSyncJobData.uploadJobDataChange Svc Temp Error, Count++!");
						}
						break;
					case 99:
						// Server read-only, the item is kept
						failureCount++;
						if (failureCount > 4) {
							failureCount = 0;
						}
						logger.info("SvcSyncJobData.uploadJobDataChange Svc Readonly, Count++!");
						break;
					default:
						logger.error("SvcSyncJobData.uploadJobDataChange Unknow Respone Status Code!");
						break;
				}
				
			} else {
				// should not be able to get here; the item is removed from the queue

				jobSessionStore.removeItem(obj);
				jobSessionStore.save(getApplicationContext());
				logger.error("SvcSyncJobData Unknow Sync Data Type!!!!!!!!!!!!!!XXXX!!!!!!!!!!!!!!!!!!!!!!!!!XXXX!!!!!!!!!!!!!!!!!!!!");
			}
		} else {
			logger.debug("SvcSyncJobData no Job Sync Data.");
		}
	}
	
	/**
	 * Fetches the active jobs for the current dispatching driver since the last job sync and
	 * returns whether saving them succeeded. With no session, no dispatch or a null list, it
	 * returns false without saving.
	 */
	@Override
	protected final boolean canSync() {
		final DriverSession session = dataStore.getCurrentDriver();
		if (session != null && session.hasDispatch()) {
			final List driverLoads = settingsStore.getActiveJobs(session.getDriverId(), session.getLastJobSync());
			if (driverLoads != null) {
				return session.saveJobChanges(getApplicationContext(), driverLoads);
			}
		}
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

		logger.debug("Created");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		logger.debug("Destroyed");
	}

	/**
	 * Only delegates, so the network check and startSync of ASyncService apply.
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
