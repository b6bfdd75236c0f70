package com.briratro.redbull.android.service;

/**
 * Test access to the HOS sync queue (package-protected in SvcSyncHosData): a fresh, empty queue
 * for a test, and the item at its head, the next one the sync sends.
 */
public final class HosSyncQueue {

	private HosSyncQueue() {
	}

	public static void clear() {
		SvcSyncHosData.driverStatusQueue = new FileBackedList("driverstatus.dat", "driverstatus.dat.bk", "driverstatus.dat.bk.tmp");
	}

	public static Object head() {
		return SvcSyncHosData.driverStatusQueue.peek();
	}

	public static int size() {
		return SvcSyncHosData.driverStatusQueue.size();
	}
}
