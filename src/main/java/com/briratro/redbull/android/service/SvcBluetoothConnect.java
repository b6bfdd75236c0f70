/*
 * Runs at most one Bluetooth connection thread for the app and picks the task by platform level.
 * Below API 18 (JELLY_BEAN_MR2) it uses BluetoothConnectLoopTask, and from API 18 on it uses
 * InsecureBluetoothConnectTask. Both tasks are built with this service in the constructor. Both
 * start paths share the static connectThread, so a running thread of either kind blocks a new one.
 * onDestroy interrupts and clears the thread, and removing the app task stops the service.
 */
package com.briratro.redbull.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.briratro.redbull.android.data.AppState;
import com.briratro.redbull.android.data.AssignmentDatabase;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.UUID;

public class SvcBluetoothConnect extends Service {
	/**
	 * Static, so the running thread outlives a single service instance. The synchronized start and
	 * stop methods lock the instance, not the class.
	 */
	private static Thread connectThread = null;
	public SvcBluetoothConnect() {
		maxRetries = 10;
		legacyRunnable = new BluetoothConnectLoopTask(this);
		connectRunnable = new InsecureBluetoothConnectTask(this);
	}
	
	private final int maxRetries;
	private Runnable legacyRunnable;
	private Runnable connectRunnable;

	private synchronized void startLegacyThread() {
		
		if (connectThread == null) {
			connectThread = new Thread(legacyRunnable);
			connectThread.start();
			logger.debug("New Legacy thread.");
		} else {
			logger.debug("Legacy Thread is still Running");
		}
	}

	private synchronized void startConnectThread() {
		
		if (connectThread == null) {
			connectThread = new Thread(connectRunnable);
			connectThread.start();
			logger.debug("New thread.");
		} else {
			logger.debug("Thread is still Running");
		}
	}
	
	/**
	 * Clearing the field first lets the next onStart create a new thread even if the old one has
	 * not yet stopped.
	 */
	private synchronized void stopConnectThread() {
		if (connectThread != null) {
			final Thread thread = connectThread;
	
			connectThread = null;
			thread.interrupt();
		}
	}
	
	// Bluetooth Connect
	
	/**
	 * Standard SPP bluetooth UUID
	 */
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	AssignmentDatabase dataStore = null;
	AppLogger logger = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		dataStore = AppState.getDatabase();
		logger = AppLogger.getInstance(getApplicationContext());
		logger.debug("Created");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopConnectThread();
		logger.debug("Destroyed");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			startLegacyThread();
		} else {
			startConnectThread();
		}
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// if App task is removed stop the service
		stopSelf();
		AppLogger logger = AppLogger.getInstance(getApplicationContext());
		logger.info("Stopping service as the app has been swiped to close");
	}
}
