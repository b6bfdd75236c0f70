/*
 * Policy hook that applies a driver assignment to a DriverSession, given an Android Context.
 */
package com.briratro.redbull.android.di.app;

import android.content.Context;

import com.briratro.redbull.android.data.model.DriverSession;

/**
 * <p>IDriverAssignment provides Driver Assignment Policy.</p>
 */
public interface IDriverAssignment {
	public void assign(DriverSession session, Context context);
}
