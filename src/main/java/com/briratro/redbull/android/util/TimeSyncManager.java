package com.briratro.redbull.android.util;

import android.content.Context;

import com.briratro.redbull.android.service.DriverAppServiceClient;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The app's clock: the device clock corrected by the web service's time (GET /dbtime through
 * DriverAppServiceClient.getServerTime). The offset is fetched in the background once the
 * instance has a context, and again on a later getInstance while no fetch has succeeded
 * (e.g. the device was offline), at most once a minute.
 */
public final class TimeSyncManager
{
	private static TimeSyncManager instance = null;
	private static final long RETRY_MILLIS = 60000L;

	private Context context = null;
	// server time - device time
	private volatile long offsetMillis = 0L;
	private volatile boolean synced = false;
	private boolean syncRunning = false;
	private long lastAttempt = 0L;

	private TimeSyncManager()
	{
	}

	// A null context (a StatusUpdate made without one) is accepted: the clock then runs uncorrected until a
	// caller brings a context.
	public static synchronized TimeSyncManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new TimeSyncManager();
		}
		if (context != null && instance.context == null)
		{
			instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		instance.startSyncIfDue();
		return instance;
	}

	// a fresh UTC Calendar for "now" on each call; callers may change it
	public final Calendar getCurrentTime()
	{
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		now.setTimeInMillis(System.currentTimeMillis() + offsetMillis);
		return now;
	}

	// Fetches the server time and keeps its offset from the device clock. Returns false (offset
	// unchanged) when the server cannot be reached.
	public final boolean sync()
	{
		if (context == null)
		{
			return false;
		}
		long before = System.currentTimeMillis();
		Calendar server = DriverAppServiceClient.getInstance(context).getServerTime();
		long after = System.currentTimeMillis();
		if (server == null)
		{
			return false;
		}
		// The reply stands for the middle of the round trip. It carries whole seconds, so a
		// difference under a second is within its precision and the device clock is kept.
		long offset = server.getTimeInMillis() - (before + (after - before) / 2);
		offsetMillis = Math.abs(offset) < 1000L ? 0L : offset;
		synced = true;
		return true;
	}

	private synchronized void startSyncIfDue()
	{
		long now = System.currentTimeMillis();
		if (context == null || synced || syncRunning || (lastAttempt != 0L && now - lastAttempt < RETRY_MILLIS))
		{
			return;
		}
		syncRunning = true;
		lastAttempt = now;
		Thread worker = new Thread(new Runnable() {
			public void run()
			{
				try
				{
					sync();
				}
				catch (Exception e)
				{
					// the clock stays uncorrected; a later getInstance retries
				}
				finally
				{
					synchronized (TimeSyncManager.this)
					{
						syncRunning = false;
					}
				}
			}
		}, "TimeSync");
		worker.setDaemon(true);
		worker.start();
	}
}
