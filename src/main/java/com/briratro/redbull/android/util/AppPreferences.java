/*
 * Stores and reads a few app settings (the existing app version, a nearest radius, and the
 * do-not-disturb and notification switches) in a private SharedPreferences file named
 * PreferenceConfig. The synchronized getInstance creates one instance on first use and keeps the
 * Context it was first given. Each setter writes one key with a synchronous commit and logs any
 * exception through AppLogger instead of throwing. Each getter returns a fixed default when its
 * key has never been written.
 */
package com.briratro.redbull.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.briratro.redbull.android.util.logging.AppLogger;

/** Wraps the shared preferences system on Android allowing us to define variable in a central location. */
public final class AppPreferences {

	private static AppPreferences instance = null;
	private SharedPreferences preferences = null;
	private Context context = null;
	
	private AppPreferences(Context context) {

		preferences = context.getSharedPreferences("PreferenceConfig", Context.MODE_PRIVATE);
		this.context = context;
	}

	public static synchronized AppPreferences getInstance(Context context) {
		
		// Only the first caller's context is kept; contexts passed on later calls are ignored.
		if (instance == null) {
            instance = new AppPreferences(context);
        }
		
		return instance;
	}
	
	public String getExistingAppVersion() {
		// Returns null until setExistingAppVersion has stored a value.
		return preferences.getString("PREFERENCE_EXISTING_APP_VERSION", null);
	}
	
	public void setNearestRadius(int radius) {
		try {
			final SharedPreferences.Editor edit = preferences.edit();
			edit.putInt("PREFERENCE_NEAREST_RADIUS", radius);
			// commit writes to storage before returning; any exception is logged below and not
			// passed to the caller.
			edit.commit();
		} catch (Exception e) {
			AppLogger logger = AppLogger.getInstance(this.context);
			logger.error("setNearestRadius " + e.getMessage());
		}
	}
	
	public void setExistingAppVersion(String existingAppVersion) {
		try {
			final SharedPreferences.Editor edit = preferences.edit();
			edit.putString("PREFERENCE_EXISTING_APP_VERSION", existingAppVersion);
			edit.commit();
		} catch (Exception e) {
			AppLogger logger = AppLogger.getInstance(this.context);
			logger.error("setExistingApplicationVersion " + e.getMessage());
		}
	}
	
	public void setDoNotDisturb(boolean doNotDisturb) {
		try {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("PREFERENCE_DONOTDISTURB_SWITCH", doNotDisturb);
			edit.commit();
		} catch (Exception e) {
			AppLogger logger = AppLogger.getInstance(this.context);
			logger.error("setDonotDisturbSwitch " + e.getMessage());
		}
	}
	
	public void setNotificationEnabled(boolean enable) {
		try {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("PREFERENCE_NOTIFICATION_SWITCH", enable);
			edit.commit();
		} catch (Exception e) {
			AppLogger logger = AppLogger.getInstance(this.context);
			logger.error("setNotificationSwitch " + e.getMessage());
		}
	}
	
	public boolean isDoNotDisturb() {
		// Do not disturb defaults to off when never set.
		return preferences.getBoolean("PREFERENCE_DONOTDISTURB_SWITCH", false);
	}
	
	public boolean isNotificationEnabled() {
		// Notifications default to on when never set, unlike do not disturb.
		return preferences.getBoolean("PREFERENCE_NOTIFICATION_SWITCH", true);
	}

	public int getNearestRadius() {
		// Falls back to 100 when no radius has been stored.
		return preferences.getInt("PREFERENCE_NEAREST_RADIUS", 100);
	}
}
