/*
 * Persists upgrade state, namely the version being upgraded from and whether an upgrade is
 * required, in its own private SharedPreferences file named UpgradeVersionData. A synchronized
 * singleton created on first use keeps the first Context it receives. Setters commit synchronously
 * and log exceptions instead of throwing.
 */
package com.briratro.redbull.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.briratro.redbull.android.util.logging.AppLogger;

/** Wraps the shared preferences system on Android allowing us to define variable in a central location. */
public final class UpgradeVersionPrefs {

	private static UpgradeVersionPrefs instance = null;
	private SharedPreferences preferences = null;
	private Context context;

	private UpgradeVersionPrefs(Context context) {

		preferences = context.getSharedPreferences("UpgradeVersionData", Context.MODE_PRIVATE);
		this.context = context;
	}

	public static synchronized UpgradeVersionPrefs getInstance(Context context) {
		
		// Only the first caller's context is kept.
		if (instance == null) {
            instance = new UpgradeVersionPrefs(context);
        }
		
		return instance;
	}

	public void setUpgradeFromVersion(String upgradeFromVersion) {
		try {
			final SharedPreferences.Editor edit = preferences.edit();
			edit.putString("UPGRADE_FROM_VERSION", upgradeFromVersion);
			edit.commit();
		} catch (Exception e) {
			AppLogger logger = AppLogger.getInstance(this.context);
			logger.error("setUpgradeVersion " + e.getMessage());
		}
	}

	public void setUpgradeRequired(boolean required) {
		try {
			final SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("UPGRADE_REQUIRED", required);
			edit.commit();
		} catch (Exception e) {
			AppLogger logger = AppLogger.getInstance(this.context);
			logger.error("setUpgradeRequired " + e.getMessage());
		}
	}

	public boolean isUpgradeRequired() {
		// Defaults to false when never set.
		return preferences.getBoolean("UPGRADE_REQUIRED", false);
	}

	public String getUpgradeFromVersion() {
		// Returns the string "0" rather than null when no version has been stored.
		return preferences.getString("UPGRADE_FROM_VERSION", "0");
	}
}
