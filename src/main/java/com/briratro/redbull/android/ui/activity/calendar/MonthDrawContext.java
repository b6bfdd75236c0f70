package com.briratro.redbull.android.ui.activity.calendar;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.Calendar;

/**
 * The state the cell painters of one FlingableMonthView draw with: paints, colours, the cell size
 * and a scratch calendar. Cell backgrounds and lines pick their colour by row state (first row,
 * odd row, pressed) from the state lists.
 */
final class MonthDrawContext
{

	private static final int STATE_FIRST_ROW = android.R.attr.state_first;
	private static final int STATE_ODD_ROW = android.R.attr.state_checked;
	private static final int STATE_PRESSED = android.R.attr.state_pressed;

	final FlingableMonthView view;
	boolean showBadges;

	final Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
	final Paint topPaint = new Paint();
	final Paint bottomPaint = new Paint();

	int badgeColorEvents = Color.WHITE;
	int badgeColorReminders = Color.WHITE;
	int defaultTextColor = Color.WHITE;
	int currentMonthTextColor = Color.WHITE;
	int otherMonthTextColor = Color.rgb( 0x80, 0x80, 0x80 );
	int pressColor = Color.rgb( 0xff, 0x8c, 0x00 );

	final Calendar tempCal = Calendar.getInstance();
	final PointF cellSize = new PointF();
	Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

	final ColorStateList backgroundColors = new ColorStateList(
			new int[][] { { STATE_PRESSED }, { STATE_FIRST_ROW }, { STATE_ODD_ROW }, {} },
			new int[] { Color.rgb( 0x5a, 0x5a, 0x5a ), Color.rgb( 0x30, 0x30, 0x30 ), Color.rgb( 0x28, 0x28, 0x28 ), Color.rgb( 0x30, 0x30, 0x30 ) } );
	final ColorStateList topLineColors = new ColorStateList(
			new int[][] { {} }, new int[] { Color.rgb( 0x10, 0x10, 0x10 ) } );
	final ColorStateList bottomLineColors = new ColorStateList(
			new int[][] { {} }, new int[] { Color.rgb( 0x48, 0x48, 0x48 ) } );

	MonthDrawContext( FlingableMonthView view )
	{
		this.view = view;
	}

	/**
	 * Sizes the cells for a view of the given size and takes the metrics of the day number text.
	 */
	final void setViewSize( float width, float height, int columns, int rows )
	{
		cellSize.set( width / columns, height / rows );
		paint.setTextSize( Math.min( cellSize.x, cellSize.y ) / 2 * 1.6f * 0.5f );
		fontMetrics = paint.getFontMetrics();
	}

	static int[] getStateSet( boolean first, boolean odd, boolean pressed )
	{
		int[] states = new int[3];
		int n = 0;
		if ( pressed )
		{
			states[n++] = STATE_PRESSED;
		}
		if ( first )
		{
			states[n++] = STATE_FIRST_ROW;
		}
		if ( odd )
		{
			states[n++] = STATE_ODD_ROW;
		}
		int[] result = new int[n];
		System.arraycopy( states, 0, result, 0, n );
		return result;
	}

}
