/*
 * Orders EventRecord objects by ascending odometer reading, comparing their double values with
 * Double.compare, which also gives NaN and negative zero a fixed order.
 */
package com.briratro.redbull.android.service;

import java.util.Comparator;

import com.briratro.redbull.android.data.model.EventRecord;

@SuppressWarnings("deprecation")
final class DoubleValueComparator implements Comparator {
	final DriverAppServiceClient outer;

	DoubleValueComparator(DriverAppServiceClient paramDriverAppServiceClient) {
		this.outer = paramDriverAppServiceClient;
	}

	@Override
	public final int compare(Object paramT1, Object paramT2) {
		return Double.compare(((EventRecord) paramT1).getOdometer().doubleValue(), ((EventRecord) paramT2).getOdometer()
				.doubleValue());
	}
}
