/*
 * Drives periodic dashboard updates through an alarm that broadcasts this service's own action
 * every 10,000 ms of elapsed real time. The alarm wakes the device and starts at creation. The
 * broadcast reaches DashboardUpdateReceiver, which onCreate registers with this service, and
 * startUpdateThread runs a DashboardUpdateTask on a new thread. onDestroy unregisters the
 * receiver, cancels the alarm and interrupts the thread. onStart only records the current user
 * time in lastUpdateTime.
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

import com.briratro.redbull.android.data.JobDatabase;
import com.briratro.redbull.android.data.StatusMachine;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

public class SvcHosDashboardUpdate extends Service {

	/**
	 * Package-private and volatile, so classes in this package can read and set it across threads.
	 * enableDashboard sets the separate dashboardActive flag instead.
	 */
	static volatile boolean dashboardEnabled = false;
	private static volatile boolean dashboardActive = false;
	public static void enableDashboard() {
		dashboardActive = true;
	}
	
	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;
	
	protected AppLogger logger = null;
	
	private Thread updateThread = null;
	/**
	 * Unlike stopUpdateThread, this does not check the field. A second call replaces the
	 * reference, and only the newest thread can be interrupted later.
	 */
	final synchronized void startUpdateThread() {
		updateThread = new Thread(updateRunnable);
		updateThread.start();
	}
	private synchronized void stopUpdateThread() {
		if (updateThread != null) {
			final Thread thread = updateThread;
	
			updateThread = null;
			thread.interrupt();
		}
	}

	JobDatabase jobDatabase = null;

	long lastUpdateTime = 0L;
	
	
	
	private IntentFilter updateFilter = new IntentFilter("com.briratro.redbull.android.service.SvcHosDashboardUpdate");
	private final BroadcastReceiver updateReceiver = new DashboardUpdateReceiver(this);	
	private Runnable updateRunnable = new DashboardUpdateTask(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		jobDatabase = StatusMachine.getInstance(getApplicationContext());
		logger = AppLogger.getInstance(getApplicationContext());
		
		registerReceiver(updateReceiver, updateFilter);

		alarmManager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.briratro.redbull.android.service.SvcHosDashboardUpdate");
        // Request code 0 with FLAG_UPDATE_CURRENT yields the PendingIntent that onDestroy passes
        // to cancel.
        alarmIntent = PendingIntent.getBroadcast(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 10000, alarmIntent);
 
		logger.debug("Created SvcHosDashoboardUpdate:");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(updateReceiver);
		alarmManager.cancel(alarmIntent);
		stopUpdateThread();
		
		logger.debug("Destroyed. " + dashboardActive);
		if (dashboardActive) {
			// the dashboard is not restarted here
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		lastUpdateTime = DateTimeUtils.getUserTimeMillis(getApplicationContext());
		
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// if App task is removed stop the service
		AppLogger logger = AppLogger.getInstance(getApplicationContext());
		logger.info("Stopping service as the app has been swiped to close");
		stopSelf();
	}	
}
