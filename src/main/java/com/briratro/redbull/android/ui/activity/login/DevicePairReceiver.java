package com.briratro.redbull.android.ui.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DevicePairReceiver extends BroadcastReceiver {
	DevicePairReceiver(AtvDevicePair atvdevicepair) {
		pair=atvdevicepair;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Only react when the broadcast is delivered to the pairing screen itself.
		if(context==pair){
			AtvDevicePair.markConnected(pair);
			pair.setLightGreen(pair.connectLight);
			AtvDevicePair.finishPairing(pair);
		}
	}

	final AtvDevicePair pair;
}
