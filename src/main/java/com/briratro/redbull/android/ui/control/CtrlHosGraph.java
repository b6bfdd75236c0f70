/*
 * Draws a 24-hour grid of four rows with hour labels underneath, and plots a list of GraphEntry
 * segments as horizontal bars on it. Segments are laid left to right in list order from the left
 * border. Each bar's width is its duration in milliseconds scaled to the hour width, and getRow
 * picks its row. A vertical connector joins each bar to the row of the next one. The list is set
 * with setSegments and read only in onDraw. Every size is recomputed from the display density and
 * padding on each draw, and any exception while drawing is logged and broadcast rather than
 * thrown.
 */
package com.briratro.redbull.android.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.List;

public class CtrlHosGraph extends View {
	// ================================================================================
	// Dependencies
	// ================================================================================

	private List segments;

	// ================================================================================
	// Creation
	// ================================================================================

	public CtrlHosGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// ================================================================================
	// Accessors
	// ================================================================================

	public final void setSegments(List value) {
		// Stores the reference without requesting a redraw, so a new list appears only on the next
		// onDraw. The items must be GraphEntry instances, because onDraw casts each one.
		this.segments = value;
	}

	// ================================================================================
	// Draw helpers
	// ================================================================================

	@Override
	protected void onDraw(Canvas canvas) {
		try {

			// Pixels per density-independent pixel. Each size below is dp times density plus 0.5:
			// for example, 4 dp at density 2 gives an 8.5 px bar stroke.
			float pixelDensity = this.getResources().getDisplayMetrics().density;

			// ----------------------------
			// Dimensions
			// ----------------------------

			float BORDER_STROKE_W = 0.5f * pixelDensity + 0.5f;
			float SYMBOL_STROKE_W = 1.0f * pixelDensity + 0.5f;
			float LINE_STROKE_W = 4.0f * pixelDensity + 0.5f;

			float BORDER_TOP = this.getPaddingTop();
			float BORDER_LEFT = this.getPaddingLeft();
			// The bottom and right edges are inset by padding and also by the border stroke width.
			// For example, a view 300 px high with no padding at density 1 gives 300 - 0 - 1.0 =
			// 299.
			float BORDER_BOTTOM = this.getHeight() - this
					.getPaddingBottom()
					- BORDER_STROKE_W;
			float BORDER_RIGHT = this.getWidth() - this.getPaddingRight()
					- BORDER_STROKE_W;

			// Twenty-five labels, one per hour line from index 0 to 24. Indices 0, 12 and 24 are
			// drawn with the darker hourLabels paint.
			String[] HOUR_LABELS = { "M", "1", "2", "3", "4", "5", "6", "7",
					"8", "9", "10", "11", "N", "1", "2", "3", "4", "5", "6",
					"7", "8", "9", "10", "11", "M" };

			// Labels for midnight and noon below the graph
			TextPaint hourLabels = new TextPaint();
			hourLabels.setColor(0xFF999999);
			hourLabels.setTextSize(12.0f * pixelDensity + 0.5f);

			// Labels for the other hours below the graph
			TextPaint quarterLabels = new TextPaint();
			quarterLabels.setColor(0xFFCCCCCC);
			quarterLabels.setTextSize(12.0f * pixelDensity + 0.5f);

			// Height of the hour label row below the graph
			float LABEL_HEIGHT = 16.0f * pixelDensity + 0.5f;

			// Graph to pixels
			float HOUR_W = 1.0f * (BORDER_RIGHT - BORDER_LEFT - 0.0f) / 24.0f;
			// The drawing width is split into 24 hours, then each hour into quarters. For example,
			// 480 px gives HOUR_W 20 and QUARTER_W 5.
			float QUARTER_W = HOUR_W / 4.0f;
			float GRAPH_H = BORDER_BOTTOM - BORDER_TOP - LABEL_HEIGHT;
			// The grid takes the height above the label row and splits into four rows, each with
			// four tick units. For example, GRAPH_H 200 gives rows of 50 px and ticks of 12.5 px.
			float GRAPH_ROW_SPACING = GRAPH_H / 4.0f;
			float QUARTER_SPACING = GRAPH_ROW_SPACING / 4.0f;

			// Paints
			Paint frame = new Paint();
			frame.setAntiAlias(true);
			frame.setStyle(Paint.Style.STROKE);
			frame.setColor(0xFF5F5F5F);
			frame.setStrokeWidth(BORDER_STROKE_W);

			Paint solidColor = new Paint();
			solidColor.setAntiAlias(true);
			solidColor.setStyle(Paint.Style.STROKE);
			solidColor.setStrokeWidth(LINE_STROKE_W);

			Paint symbolColor = new Paint();
			symbolColor.setAntiAlias(true);
			symbolColor.setStyle(Paint.Style.STROKE);
			symbolColor.setColor(0xFF00FFFF);
			symbolColor.setStrokeWidth(SYMBOL_STROKE_W);

			// Draw horizontal line above hour labels
			canvas.drawLine(0.0f + BORDER_LEFT, BORDER_BOTTOM - LABEL_HEIGHT,
					BORDER_RIGHT, BORDER_BOTTOM - LABEL_HEIGHT, frame);

			// Draw vertical hour lines
			for (int i = 0; i <= 24; ++i) {
				// The loop draws 25 lines, from i = 0 to 24, so the left and right edges both get
				// an hour line. Each line runs from 1 px below the label line up to the top
				// border.
				float x = 0.0f + i * HOUR_W;
				canvas.drawLine(0.0f + x + BORDER_LEFT, 0.0f + BORDER_BOTTOM
						- LABEL_HEIGHT + 1.0f, 0.0f + x + BORDER_LEFT,
						0.0f + BORDER_TOP, frame);
			}

			// Draw quarter hour ticks, the half hour tick twice as long
			for (int j = 0; j < 24; ++j) {
				for (int i = 1; i <= 3; ++i) {
					// i = 1, 2 and 3 are the quarter, half and three-quarter marks of hour j. Tick
					// length is ((i+1)%2+1) units: 1 for i = 1 and i = 3, and 2 for i = 2, so the
					// half-hour tick is twice as long.
					float x = j * HOUR_W + i * QUARTER_W;

					// Ticks rising from the bottom line
					float yBottom = BORDER_BOTTOM - LABEL_HEIGHT - 0.0f
							* GRAPH_ROW_SPACING;
					canvas.drawLine(0.0f + x + BORDER_LEFT, yBottom, x + 0.0f
							+ BORDER_LEFT, yBottom - ((i + 1) % 2 + 1)
							* QUARTER_SPACING, frame);

					// Ticks rising from the first row line
					float yRow1 = BORDER_BOTTOM - LABEL_HEIGHT - 1.0f
							* GRAPH_ROW_SPACING;
					canvas.drawLine(0.0f + x + BORDER_LEFT, yRow1, x + 0.0f
							+ BORDER_LEFT, yRow1 - ((i + 1) % 2 + 1)
							* QUARTER_SPACING, frame);

					// Ticks hanging from the third row line
					float yRow3 = BORDER_BOTTOM - LABEL_HEIGHT - 3.0f
							* GRAPH_ROW_SPACING;
					// Upward ticks sit on the bottom line and on the first row line. Downward
					// ticks sit on the third row line and on the top line. The middle line, two
					// rows up, gets no ticks.
					canvas.drawLine(0.0f + x + BORDER_LEFT, yRow3, x + 0.0f
							+ BORDER_LEFT, yRow3 + ((i + 1) % 2 + 1)
							* QUARTER_SPACING, frame);

					// Ticks hanging from the top line
					float yTop = BORDER_BOTTOM - LABEL_HEIGHT - 4.0f
							* GRAPH_ROW_SPACING;
					canvas.drawLine(0.0f + x + BORDER_LEFT, yTop, x + 0.0f
							+ BORDER_LEFT, yTop + ((i + 1) % 2 + 1)
							* QUARTER_SPACING, frame);
				}
			}

			// Draw border
			canvas.drawLine(0.0f + BORDER_LEFT, 0.0f + BORDER_TOP, 0.0f
					+ BORDER_LEFT, 0.0f + BORDER_BOTTOM - LABEL_HEIGHT, frame);
			canvas.drawLine(0.0f + BORDER_RIGHT, 0.0f + BORDER_TOP, 0.0f
					+ BORDER_RIGHT, 0.0f + BORDER_BOTTOM - LABEL_HEIGHT, frame);
			// Five lines at 0 to 4 row spacings below the top. The last one lands on the label
			// line, because BORDER_TOP + 4 * GRAPH_ROW_SPACING equals BORDER_BOTTOM -
			// LABEL_HEIGHT.
			for (int i = 0; i <= 4; ++i) {
				float y = i * GRAPH_ROW_SPACING;
				canvas.drawLine(0.0f + BORDER_LEFT, 0.0f + BORDER_TOP + y,
						0.0f + BORDER_RIGHT, 0.0f + BORDER_TOP + y, frame);
			}

			// Draw numbers
			for (int i = 0; i <= 24; ++i) {
				// The shift left depends on the index i, not on the label text: 2 px for i up to 9
				// and 4 px from 10 on. These are raw pixels, not scaled by density. The text
				// baseline is BORDER_BOTTOM.
				float x = 0.0f + i * HOUR_W - (i > 9 ? 4 : 2);

				if ((i == 0) || (i == 12) || (i == 24))
					canvas.drawText(HOUR_LABELS[i], 0.0f + x + BORDER_LEFT,
							0.0f + BORDER_BOTTOM, hourLabels);
				else
					canvas.drawText(HOUR_LABELS[i], 0.0f + x + BORDER_LEFT,
							0.0f + BORDER_BOTTOM, quarterLabels);
			}

			// Draw hour segments
			float x = 0.0f + BORDER_LEFT;
			// baseY is the vertical middle of the bottom row. Row r is drawn r row spacings above
			// it, so row 0 is the bottom row and row 3 the top row.
			float baseY = BORDER_BOTTOM - LABEL_HEIGHT - GRAPH_ROW_SPACING / 2.0f;

			if (segments != null) {
				for (int i = 0; i < segments.size(); i++) {
					GraphEntry curEntry = (GraphEntry) segments.get(i);

					// Converts milliseconds to hours by dividing by 1000, 60 and 60. For example,
					// 5,400,000 ms is 1.5 hours, which is 30 px when HOUR_W is 20.
					float w = 1.0f * curEntry.getDuration() * HOUR_W / 1000.0f
							/ 60.0f / 60.0f;
					float y = baseY - curEntry.getRow() * GRAPH_ROW_SPACING;

					float x2 = x + w;

					// An entry in row -1 draws no bar and no connector. Its width is still added
					// to x below, which leaves a gap of that length.
					if (curEntry.getRow() != -1) {
						if (curEntry.isHighlighted()) {
							solidColor.setColor(0xFFff9900);
						} else {
							solidColor.setColor(0xFF00FFFF);
						}
						// Draw main segment
						canvas.drawLine(x, y, x2 + .5f, y, solidColor);
					}

					// The connector runs vertically from the end of this bar to the next entry's
					// row. No connector follows the last entry.
					if (i < segments.size() - 1) {
						// Get row of next segment
						float y2 = baseY
								- ((GraphEntry) segments.get(i + 1)).getRow()
										* GRAPH_ROW_SPACING;

						// Draw connector if current status is one of the known
						// status
						if (curEntry.getRow() != -1)
							canvas.drawLine(x2, y, x2, y2, symbolColor);
					}
					// x is not clamped, so the bars cover the grid exactly only when the durations
					// add up to at most 24 hours.
					x += w;
				}
			}

		} catch (Exception ex) {
			// Any failure ends the rest of this frame's drawing. The error is reported here
			// instead of leaving onDraw.
			AppLogger.getInstance(getContext());
			AppLogger.errorWithThrowable("Exception caught", ex);
			AppUtils.broadcastException(getContext(), getClass().getName());
		}

	}
}
