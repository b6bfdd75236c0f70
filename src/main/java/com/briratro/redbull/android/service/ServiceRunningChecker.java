/*
 * Answers whether a given service class of this app currently runs, by scanning the
 * ActivityManager list of running services for a matching class name; the two public methods fix
 * which class is checked.
 */
package com.briratro.redbull.android.service;

import java.util.Iterator;
import java.util.List;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

public final class ServiceRunningChecker {

	public static boolean isHosDashboardRunning(Context context) {
		return isServiceRunning(SvcHosDashboardUpdate.class.getName(), context);
	}

	private static boolean isServiceRunning(String className, Context context) {
		boolean isRunning = false;
		// Integer.MAX_VALUE asks for the whole list, so no running service is cut off.
		List<ActivityManager.RunningServiceInfo> monitoredServiceProcInfos = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningServices(Integer.MAX_VALUE);
		Iterator<RunningServiceInfo> procInfoIterator = monitoredServiceProcInfos
				.iterator();
		while (procInfoIterator.hasNext()) {
			ActivityManager.RunningServiceInfo proc = procInfoIterator.next();
			// Compared by fully qualified class name; the first match ends the scan.
			if (className.equals(proc.service.getClassName())) {
				isRunning = true;
				break;
			}
		}

		return isRunning;
	}

	public static boolean isStatusServiceRunning(Context context) {
		return isServiceRunning(SvcStatus.class.getName(), context);
	}
}
