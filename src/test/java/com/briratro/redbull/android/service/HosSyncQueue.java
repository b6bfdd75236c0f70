package com.briratro.redbull.android.service;

/**
 * Test access to the HOS sync queue (package-protected in SvcSyncHosData): the item at its head,
 * the next one the sync sends, and its size.
 */
public final class HosSyncQueue {

	private HosSyncQueue() {
	}

	public static Object head() {
		return SvcSyncHosData.driverStatusQueue.peek();
	}

	public static int size() {
		return SvcSyncHosData.driverStatusQueue.size();
	}
}
