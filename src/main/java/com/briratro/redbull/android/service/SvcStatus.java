/*
 * Polls status on a configurable period. An alarm broadcasts this service's own action to the
 * registered StatusReceiver, and startStatusThread runs a StatusCheckTask on a new thread. The
 * period is the QTY_SEC_TO_GET_PVT setting, in seconds. onDestroy detaches statusListener from the
 * assignment database, stops that database, interrupts the thread, unregisters the receiver and
 * cancels the alarm. If setStatusActive(true) was the last call, onDestroy then starts the service
 * again.
 */
package com.briratro.redbull.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;

import com.briratro.redbull.android.data.AppState;
import com.briratro.redbull.android.data.AssignmentDatabase;
import com.briratro.redbull.android.data.DataCallback;
import com.briratro.redbull.android.data.JobDatabase;
import com.briratro.redbull.android.data.StatusMachine;
import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.util.logging.AppLogger;

public class SvcStatus extends Service {

	/**
	 * Controls whether onDestroy restarts the service. It is volatile, so a value set on one
	 * thread is seen by the thread running onDestroy.
	 */
	public static void setStatusActive(final boolean active) {
		statusActive = active;
	}

	static volatile boolean statusEnabled = false;
	private static volatile boolean statusActive = false;
	
	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;

	AssignmentDatabase assignmentDatabase = null;
	JobDatabase jobDatabase = null;
	
	private Thread statusThread = null;
	/**
	 * Does not check for a running thread, so each call replaces the reference and
	 * stopStatusThread interrupts only the newest thread.
	 */
	final synchronized void startStatusThread() {
		statusThread = new Thread(statusRunnable);
		statusThread.start();
	}
	private synchronized void stopStatusThread() {
		if (statusThread != null) {
			final Thread thread = statusThread;

			statusThread = null;
			thread.interrupt();
		}
	}

	AppLogger logger = null;
	private IntentFilter statusFilter = new IntentFilter("com.briratro.redbull.android.service.SvcStatus");
	private final BroadcastReceiver statusReceiver = new StatusReceiver(this);
	
	private Runnable statusRunnable = new StatusCheckTask(this);

	DataCallback statusListener = new StatusDataCallback(this);
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		assignmentDatabase = AppState.getDatabase();
		jobDatabase = StatusMachine.getInstance(getApplicationContext());
		logger = AppLogger.getInstance(getApplicationContext());

		registerReceiver(statusReceiver, statusFilter);

		int interval = AssetConfig.getInstance(getApplicationContext()).getInt("QTY_SEC_TO_GET_PVT");	
		
		alarmManager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.briratro.redbull.android.service.SvcStatus");
        alarmIntent = PendingIntent.getBroadcast(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        // interval * 1000 is int arithmetic: a setting of 30 gives 30,000 ms, and settings above
        // 2,147,483 seconds overflow.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), interval * 1000, alarmIntent);
		
		logger.debug("Created");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		assignmentDatabase.removeCallback(statusListener);
		assignmentDatabase.stop();
		stopStatusThread();
		unregisterReceiver(statusReceiver);
		alarmManager.cancel(alarmIntent);
		
		logger.debug("Destroyed. " + statusActive);
		// The restart is requested after cleanup, so the new instance runs onCreate and registers
		// its own receiver and alarm.
		if (statusActive) {
			getApplicationContext().startService(new Intent(getApplicationContext(), SvcStatus.class));
		}
	}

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
