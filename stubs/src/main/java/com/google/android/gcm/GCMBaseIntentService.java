/*
 * Stand-in for com.google.android.gcm.GCMBaseIntentService of the GCM helper jar (its members
 * under the short names the app overrides). The service the GCM receiver starts: it hands a
 * registration or a message to the app's callbacks (the stand-in sends no other intents).
 * Push delivery itself (a sign-in-bound outside service) is not rebuilt; see GCMRegistrar.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	public GCMBaseIntentService(String senderId) {
		super("GCMIntentService-" + senderId);
	}

	/** Registered with the given registration id. */
	protected abstract void a(Context context, String registrationId);

	/** A message arrived. */
	protected abstract void a(Context context, Intent intent);

	/** Unregistered. */
	protected abstract void a();

	/** An error that can't be recovered from. */
	protected abstract void b(Context context, String errorId);

	/** A recoverable error; true lets the helper retry. */
	protected boolean c(Context context, String errorId) {
		return true;
	}

	/** The server deleted that many pending messages. */
	protected void a(int count) {
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(context, registrationId);
				a(context, registrationId);
			}
		} else if (GCMRegistrar.ACTION_MESSAGE.equals(action)) {
			a(context, intent);
		}
	}
}
