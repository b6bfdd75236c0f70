package com.briratro.redbull.android.di.app;

import android.content.Context;

import com.briratro.redbull.android.data.model.DriverSession;

/**
 * <p>FMDriverAssignment is the default Driver Assignment;
 * it leaves the session unchanged.</p>
 */
public class FMDriverAssignment implements IDriverAssignment {
	/**
	 * Leaves the session untouched. It is the default assignment when no other class is
	 * configured.
	 */
	@Override
	public final void assign(DriverSession session,Context context) {
		// no-op
	}
}
