/*
 * Map view for AtvNearVehicleList that tracks dragging: a move sets the flag and a release clears
 * it. A release also dismisses the vehicle overlay's balloon if one is showing, and then the event
 * goes to MapView. An exception is logged and broadcast, and the event is reported as unhandled.
 * pressed and locked are public flags this class only sets to false.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.content.Context;
import android.view.MotionEvent;

import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.android.maps.MapView;

public final class NearVehicleMapView extends MapView {
	public NearVehicleMapView(AtvNearVehicleList atv, Context context,
			String apiKey) {
		super(context, apiKey);

		dragging = false;
		pressed = false;
		locked = false;

		list = atv;
	}

	final AtvNearVehicleList list;
	public boolean dragging;
	public boolean pressed;
	public boolean locked;

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		try {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				dragging = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (dragging) {
					dragging = false;
				}
			}

			// The balloon is dismissed on every release, whether or not the touch was a drag.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if ((list.vehicleOverlay != null) && list.vehicleOverlay.isBalloonShowing()) {
					list.vehicleOverlay.dismissBalloon();
				}
			}

			handled = super.onTouchEvent(event);
		} catch (Exception e1) {
			AppLogger.getInstance(list.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e1);
			AppUtils.broadcastException(list.getApplicationContext(),
					getClass().getName());
		}

		return handled;
	}
}
