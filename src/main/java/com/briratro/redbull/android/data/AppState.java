package com.briratro.redbull.android.data;

import android.content.Context;

/**
 * Holds the one AssignmentDatabase (the link to the in-vehicle unit) of the application; the
 * three getters give the same object.
 */
public final class AppState {
	private static AssignmentDatabase instance;

	private AppState() {
	}

	public static synchronized void initialize(Context context) {
		if (instance == null) {
			instance = new AssignmentDatabase(context.getApplicationContext());
		}
	}

	public static AssignmentDatabase getInstance() {
		return instance;
	}

	public static AssignmentDatabase getDatabase() {
		return instance;
	}

	public static AssignmentDatabase getAssignmentDatabase() {
		return instance;
	}
}
