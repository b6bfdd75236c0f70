package com.briratro.redbull.android.data;

import com.briratro.redbull.android.data.database.RedbullDao;

import java.lang.reflect.Field;

/**
 * Test set-up: drops the data layer's singletons, as a process restart does, so each test starts
 * them again on its own application.
 */
public final class Singletons {

	private Singletons() {
	}

	public static void reset() throws Exception {
		clear(DataManager.class);
		clear(StatusMachine.class);
		clear(RedbullDao.class);
	}

	private static void clear(Class<?> type) throws Exception {
		Field field = type.getDeclaredField("instance");
		field.setAccessible(true);
		field.set(null, null);
	}
}
