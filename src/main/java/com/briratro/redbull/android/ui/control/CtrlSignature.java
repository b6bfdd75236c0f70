/*
 * Captures a hand-drawn signature. Touch points are joined with black lines drawn into an
 * off-screen bitmap, and onDraw copies that bitmap to the screen. onSizeChanged creates the bitmap
 * and its canvas, optionally starting from the image file given to setFile, so setFile must come
 * before the first size change for that image to load. clear and touch drawing need the bitmap and
 * canvas, so they must follow that first size change. saveToFile writes the current bitmap as a
 * PNG to a path.
 */
package com.briratro.redbull.android.ui.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CtrlSignature extends View {
	// ================================================================================
	// Dependencies
	// ================================================================================

	private Bitmap bitmap;
	private Canvas canvas;
	private File file;

	/**
	 * One black paint with a 5 px stroke is reused for every line segment.
	 */
	private final Paint paint;

	public CtrlSignature(Context context, AttributeSet attrs) {
		super(context, attrs);

		setBackgroundColor(Color.TRANSPARENT);

		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(5);

		// Reset last event
		lastX = -1;
	}

	// ================================================================================
	// Operations
	// ================================================================================

	public final void clear() {
		// Replaces the drawing with a new transparent bitmap of the same size and points the
		// existing canvas at it, so later strokes go into the new bitmap. Requires that
		// onSizeChanged has already run.
		bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Config.ARGB_8888);
		canvas.setBitmap(bitmap);
		canvas.drawColor(Color.TRANSPARENT);

		invalidate();
	}

	// ================================================================================
	// Accessors
	// ================================================================================

	public final void setFile(File file) {
		this.file = file;
	}

	/**
	 * Returns true only when compression succeeded and the stream flushed and closed without
	 * error. Any failure, including a false result from compress, is logged and returns false. The
	 * path comes from the argument, not from the file set by setFile.
	 */
	public final boolean saveToFile(String fileName) {
		boolean ret = false;

		// Try to save the file
		try {
			FileOutputStream out = new FileOutputStream(fileName, false);
			try {
				// PNG is lossless, so the quality value 100 has no effect on the output.
				if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					throw new IOException("PNG compression failed");
				}
				out.flush();
			} finally {
				// Closed in finally so the stream is released even when compression throws.
				out.close();
			}

			ret = true;
		} catch (Exception ex) {
			AppLogger.getInstance(getContext());
			AppLogger.error("CtrlSignature.Save " + ex.getMessage());
		}

		return ret;
	}

	// ================================================================================
	// Drawing
	// ================================================================================

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldW, int oldH) {
		Bitmap oldBitmap = null;

		// Load file if there is one
		if (file != null) {
			// decodeFile returns null when the file cannot be decoded, and the new bitmap then
			// starts out transparent.
			oldBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}

		// A new bitmap of the new size is built from the file alone, so strokes drawn before a
		// resize are not carried into it.
		Bitmap newBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas newCanvas = new Canvas();
		newCanvas.setBitmap(newBitmap);

		if (oldBitmap != null) {
			// Drawn at the top-left corner without scaling, so any part of a larger image beyond
			// the view's size is cut off.
			newCanvas.drawBitmap(oldBitmap, 0, 0, null);
		} else {
			newCanvas.drawColor(Color.TRANSPARENT);
		}

		bitmap = newBitmap;
		canvas = newCanvas;
	}

	// ================================================================================
	// User input
	// ================================================================================

	// Last signature point
	private int lastX;
	/**
	 * lastX == -1 means there is no previous point. lastY is read only while lastX is not -1.
	 */
	private int lastY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		switch (action) {
		// A down event draws a line from a stored point only when no UP or CANCEL came in between,
		// since both of those reset lastX.
		case MotionEvent.ACTION_DOWN:
			// Draw new point if exists last point
			if (lastX != -1) {
				// Only x is compared, so a down at the same x as the last point draws nothing even
				// when y differs.
				if ((int) event.getX() != lastX)
					canvas.drawLine(lastX, lastY, x, y, paint);
			}

			// Save last point
			lastX = (int) event.getX();
			lastY = (int) event.getY();
			break;
		// Lifting or cancelling ends the stroke, so the next touch does not connect to it.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastX = -1;
			break;
		// Each move adds a straight line from the previous sample, so a stroke is a polyline
		// through the sampled positions.
		case MotionEvent.ACTION_MOVE:
			if (lastX != -1) {
				canvas.drawLine(lastX, lastY, x, y, paint);
			}

			// Save last point
			lastX = (int) event.getX();
			lastY = (int) event.getY();
			break;
		}

		// Redraw
		invalidate();

		// Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
		return true;
	}
}
