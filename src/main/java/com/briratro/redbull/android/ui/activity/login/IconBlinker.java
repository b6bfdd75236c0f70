/*
 * Blinks the pairing light by flipping its icon on each run and reposting itself; once the
 * screen's blinking flag is cleared, nothing is reposted and the blinking stops.
 */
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
		if (pair.blinking) {
			// The tag holds the on/off state: a null tag sets the tag and shows the off icon for
			// 200 ms, and a non-null tag clears it and shows green for 800 ms, giving one blink
			// per second.
			if (pair.blinkingLight.getTag() == null) {
				pair.blinkingLight.setTag(pair.sessionId);
				pair.blinkingLight.setBackgroundResource(R.drawable.ico_light_off_dark);
				pair.blinkingLight
						.postDelayed(
								pair.blinker,
								200L);
			} else {
				pair.blinkingLight.setTag(null);
				pair.blinkingLight.setBackgroundResource(R.drawable.ico_light_green_dark);
				pair.blinkingLight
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
