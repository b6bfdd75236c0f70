package com.briratro.redbull.android.ui.activity.login;

import com.briratro.redbull.android.R;

/**
 * Toggles the pairing light icon and reposts itself while blinking is enabled.
 */
final class IconBlinker implements Runnable {
	private IconBlinker(AtvDevicePair atvdevicepair) {
		pair=atvdevicepair;
	}

	@Override
	public final void run() {
		if (pair.isBlinking) {
			if (pair.lightIcon.getTag() == null) {
				pair.lightIcon.setTag(pair.blinkTag);
				pair.lightIcon.setBackgroundResource(R.drawable.ico_light_off_dark);
				pair.lightIcon
						.postDelayed(
								pair.blinker,
								200L);
			} else {
				pair.lightIcon.setTag(null);
				pair.lightIcon.setBackgroundResource(R.drawable.ico_light_green_dark);
				pair.lightIcon
						.postDelayed(
								pair.blinker,
								800L);
			}
		}
	}

	final AtvDevicePair pair;

    IconBlinker(AtvDevicePair atvdevicepair, byte byte0) {
        this(atvdevicepair);
    }
}
