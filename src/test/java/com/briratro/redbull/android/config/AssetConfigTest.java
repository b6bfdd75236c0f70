/*
 * Loads the configuration shipped with the app under Robolectric with a plain Application, checks
 * that each typed getter reads its keys, and checks what each getter does for a missing key.
 */
package com.briratro.redbull.android.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AssetConfigTest {

	@Test
	public void readsEachTypeFromTheShippedFile() {
		AssetConfig config = AssetConfig.getInstance(RuntimeEnvironment.getApplication());

		// the service base has no trailing slash: callers append "/path"
		String base = config.getString("driver_app_service_url");
		// The message is the URL itself, so a failure shows the value that was read.
		assertTrue(base, base.startsWith("http://127.0.0.1:"));
		assertFalse(base.endsWith("/"));
		assertEquals(60000L, config.getLong("ONE_MIN_IN_MILLSECONDS"));
		assertTrue(config.getInt("QTY_MIN_TO_SYNC") > 0);
		assertTrue(config.getBoolean("log_debug"));
		assertFalse(config.getBoolean("EXCLUDE_GENX"));

		// every key the app reads is there (getInt throws and getString gives null for a missing one)
		for (String key : new String[] { "driver_app_auth_service_url", "google_distance_matrix_url", "map_api_key",
				"log_bucket", "privacy_url", "privacy_policy_url" }) {
			assertNotNull(key, config.getString(key));
		}
		for (String key : new String[] { "log_max_file_size_bytes", "log_max_num_files", "QTY_SEC_TO_GET_PVT",
				"QTY_SEC_AUTO_DRIVING", "QTY_MINS_AUTO_ON_DUTY", "QTY_MIN_TC_HISTORY_UPDATE", "QTY_DAY_TC_HISTORY_RANGE",
				"COMPLETE_JOB_KEEPING_DAYS" }) {
			// The result is unused: the call only has to not throw, which shows that the key is
			// present and parses as an integer.
			config.getInt(key);
		}
		assertTrue(config.getBoolean("BLN_ENABLE_AUTO_ON_DUTY"));

		// a missing key: false, null, NumberFormatException
		assertFalse(config.getBoolean("no_such_key"));
		assertEquals(null, config.getString("no_such_key"));
		try {
			// getInt throws NumberFormatException instead of returning a default, so fail() is
			// reached only if no exception is thrown.
			config.getInt("no_such_key");
			fail();
		} catch (NumberFormatException expected) {
		}
	}
}
