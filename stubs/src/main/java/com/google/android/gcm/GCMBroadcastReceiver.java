/*
 * Stand-in for com.google.android.gcm.GCMBroadcastReceiver of the GCM helper jar (its members
 * under the short names the app overrides): receives the GCM registration and message
 * broadcasts and passes them on to the app's GCM intent service.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setComponent(new ComponentName(context.getPackageName(), a(context)));
		context.startService(service);
		setResult(-1, null, null);
	}

	/** Class name of the intent service to start. */
	protected String a(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
