/*
 * Mirrors touches on the three action areas of the job detail screen onto their buttons' pressed
 * state, so a touch anywhere in an area shows its button pressed until the finger lifts or the
 * gesture is cancelled.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.view.MotionEvent;
import android.view.View;

final class DetailButtonTouchListener implements View.OnTouchListener {
		final AtvJobDetail detail;
		
	 DetailButtonTouchListener(AtvJobDetail atvJobDetail) {
		this.detail = atvJobDetail;
	}

	public final boolean onTouch(View v, MotionEvent event) {
			// View equals is identity, so only the exact area views match; any other view passes
			// through untouched.
			if (v.equals(detail.firstActionArea)) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					detail.firstActionButton.setPressed(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					detail.firstActionButton.setPressed(false);
				}
			} else if (v.equals(detail.secondActionArea)) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					detail.secondActionButton.setPressed(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					detail.secondActionButton.setPressed(false);
				}
			} else if (v.equals(detail.thirdActionArea)) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					detail.thirdActionButton.setPressed(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					detail.thirdActionButton.setPressed(false);
				}
			}

			// Returning false leaves the event unconsumed, so the area's own click handling still
			// runs.
			return false;
		}

	}
