package com.briratro.redbull.android.service;

import android.content.Intent;

import org.robolectric.Robolectric;

/**
 * Test access to the job sync and file services: their queues' sizes, and one pass of
 * a started service as its worker thread (ServiceStopTask) makes it, without the waits between
 * items: the queued items are sent, then the jobs fetched and the result broadcast.
 */
public final class JobSyncPass {

	private JobSyncPass() {
	}

	public static int jobQueueSize() {
		return SvcSyncJobData.jobSessionStore.size();
	}

	public static int fileQueueSize() {
		return SvcFile.sessionStore.size();
	}

	/** One pass of the job sync service started by the intent. */
	public static void runJobSync(Intent started) {
		run(Robolectric.buildService(SvcSyncJobData.class, started).create().get());
	}

	/** One pass of the file service started by the intent. */
	public static void runFileSync(Intent started) {
		run(Robolectric.buildService(SvcFile.class, started).create().get());
	}

	private static void run(ASyncService service) {
		// hasPendingData() is true once the queue is empty; each item gets a few tries
		for (int i = 0; i < 20 && !service.hasPendingData(); i++) {
			service.runSync();
		}
		service.onSyncFinished(service.canSync());
	}
}
