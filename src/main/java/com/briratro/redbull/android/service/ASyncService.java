/*
 * Gives queue-syncing services a shared lifecycle in which the work runs on one background thread.
 * onCreate looks up the data, settings and logging singletons and builds a partial wake lock.
 * onStart starts the thread only while the network is connected, and onDestroy interrupts it. The
 * thread runs the ServiceStopTask created for this service, and subclasses supply the sync hooks.
 * If a start arrives while the thread still exists and the static lastSuccessTime is more than 80
 * minutes old, the service stops itself.
 */
package com.briratro.redbull.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.DeviceInfoManager;
import com.briratro.redbull.android.util.logging.AppLogger;

public abstract class ASyncService extends Service {
	
	/**
	 * Delays in milliseconds: 10 s, then 5, 10, 20, 40, 80 and 160 minutes.
	 */
	protected static final long[] retryDelays = new long[] { 10000L, 300000L, 600000L, 1200000L, 2400000L, 4800000L, 9600000L };

	// Logging
	protected AppLogger logger = null;

	/**
	 * Static, so every subclass shares one value. It is set from the user-time clock when a new
	 * sync thread starts.
	 */
	protected static long lastSuccessTime;
	
	// partial wake lock used while syncing data
	PowerManager.WakeLock wakeLock;
	
	protected int failureCount;	
	protected abstract void onSyncFinished(final boolean contactedServer);
	protected abstract boolean hasPendingData();
	protected abstract void runSync();
	protected abstract boolean canSync();
	protected abstract boolean shouldRetry();
	
	protected Thread syncThread = null;

	/**
	 * Valid indexes are 0 to 6; any other index throws ArrayIndexOutOfBoundsException.
	 */
	static long getRetryDelay(int index) {
		return retryDelays[index];
	}

	/**
	 * A failure to acquire is logged rather than thrown, so the caller carries on without the
	 * lock.
	 */
	static void acquireWakeLock(ASyncService service) {
		try {
			service.wakeLock.acquire();
		} catch (Exception e) {
			service.logger.errorWithThrowable("Exception caught", e);
		}
	}

	static void releaseWakeLock(ASyncService service) {
		if (service.wakeLock.isHeld()) {
			service.wakeLock.release();
		}
	}

	/**
	 * The field is cleared before the interrupt, so a later startSync creates a fresh thread. The
	 * old thread ends only if its task reacts to the interrupt.
	 */
	private synchronized void stopSync() {
		if (syncThread != null) {
			final Thread thread = syncThread;
			
			syncThread = null;
			thread.interrupt();
		}
	}

	private Runnable r = new ServiceStopTask(this);
	
	protected synchronized final void startSync() {
		if (syncThread == null) {
			syncThread = new Thread(r);
			syncThread.start();
			logger.debug(getClass().getSimpleName() + ": New thread.");
			lastSuccessTime = DateTimeUtils.getUserTimeMillis(getApplicationContext());
		} else {
			logger.debug(getClass().getSimpleName() + ": Thread is still Running");
			// retryDelays[5] is 4,800,000 ms. A thread started at time T that is still present
			// after T + 4,800,000 ms makes this call stop the service.
			if (lastSuccessTime+retryDelays[5] < DateTimeUtils.getUserTimeMillis(getApplicationContext())){
				logger.info(getClass().getSimpleName() + ": No Success Data Uploaded in 80 mins => Restarted the service");
				stopSelf();
			}
		}
	}

	protected DataManager dataStore = null;

	protected DriverAppServiceClient settingsStore = null;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		dataStore = DataManager.getInstance(getApplicationContext());
		settingsStore = DriverAppServiceClient.getInstance(getApplicationContext());
		logger = AppLogger.getInstance(getApplicationContext());
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.briratro.redbull.android.service.ASyncService.Static");
		failureCount = 0;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopSync();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		DeviceInfoManager.getInstance(getApplicationContext());
		if(DeviceInfoManager.isNetworkConnected()) {
			startSync();
		}
	}

}
