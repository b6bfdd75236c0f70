/*
 * Changes Unix permission bits on files by calling android.os.FileUtils.setPermissions through
 * reflection. Two public methods accept a File and two accept a path string, and they pass either
 * octal 0777 or octal 0666. Every lookup or invocation error is caught and logged through
 * AppLogger, so callers get no sign of failure.
 */
package com.briratro.redbull.android.util;

import android.content.Context;

import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class FilePermissions {

	/** Sets raw file permissions. */
	private static int setFilePermissions(final File f, final int mode)
			throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

		// The class is resolved by name at run time; if it cannot be found, ClassNotFoundException
		// reaches the caller's catch.
		Class<?> c = Class.forName("android.os.FileUtils");
		Method set = c.getMethod("setPermissions", String.class, int.class, int.class, int.class);
		// The first argument is null because the method is invoked statically, and the two
		// trailing int arguments are passed as -1.
		return (Integer) set.invoke(null, f.getAbsolutePath(), mode, -1, -1);
	}

	/** Grants 777 access for given file. */
	public static void grantFullAccess(Context context, final File f) {
		// Octal literal: 0777 is 511 decimal, read, write and execute for owner, group and others.
		final int mode = 0777;

		try {
			setFilePermissions(f, mode);
		} catch (final Exception e) {

			AppLogger logger = AppLogger.getInstance(context);
			logger.error(e.getMessage());
		}
	}

	/** Grants 777 access for given file. */
	public static void grantFullAccess(Context context, final String name) {
		final int mode = 0777;

		try {
			// Building a File from the name does not check that the path exists.
			final File f = new File(name);
			setFilePermissions(f, mode);
		} catch (final Exception e) {
			AppLogger logger = AppLogger.getInstance(context);
			logger.error(e.getMessage());
		}
	}

	/** Grants 666 access for given file. */
	public static void grantReadWriteAccess(Context context, final File f) {
		// Octal 0666 is 438 decimal, read and write for all with no execute bit.
		final int mode = 0666;

		try {
			setFilePermissions(f, mode);
		} catch (final Exception e) {
			AppLogger logger = AppLogger.getInstance(context);
			logger.error(e.getMessage());
		}
	}

	/** Grants 666 access for given file. */
	public static void grantReadWriteAccess(Context context, final String name) {
		final int mode = 0666;

		try {
			final File f = new File(name);
			setFilePermissions(f, mode);
		} catch (final Exception e) {
			AppLogger logger = AppLogger.getInstance(context);
			logger.error(e.getMessage());
		}
	}
}
