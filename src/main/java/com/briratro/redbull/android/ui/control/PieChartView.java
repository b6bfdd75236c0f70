/*
 * Draws a pie chart as filled wedges, one for each PieSlice in the list given at construction. The
 * first wedge begins at a start angle, which defaults to -90 degrees. Each slice's fraction is
 * scaled to degrees, and a running start angle advances by that sweep from one wedge to the next.
 * After the loop, the running angle is reset to the base angle so the next draw begins from the
 * same place. Exceptions during setup or drawing are logged and broadcast through AppUtils instead
 * of propagating.
 */
package com.briratro.redbull.android.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.List;

public final class PieChartView extends View 
{
	/**
	 * Start angle remembered at construction; onDraw restores startAngle from it after each pass.
	 */
	private float      baseAngle         ;
	/**
	 * Canvas angles run clockwise from 3 o'clock, so -90 puts the first wedge's edge at 12
	 * o'clock.
	 */
	private float      startAngle        = -90.0F;
	private float      sweepAngle        ;
	/**
	 * Untyped list; onDraw casts each element to PieSlice.
	 */
	private List       slices            ;
	private Paint      fillPaint         ;
	private RectF      bounds            ;
	private Paint      strokePaint       ;

	public PieChartView (Context context, List slices) 
	{
		super(context)                                  ;
		
		try
		{
			this.baseAngle = this.startAngle                ;
			this.slices    = slices                         ;
			this.fillPaint = new Paint()                    ;
			this.fillPaint.setAntiAlias(true)               ;
			this.fillPaint.setStyle (Paint.Style.FILL)      ;
			// onDraw overwrites this color with each slice's own color before drawing it.
			this.fillPaint.setColor(-1996554240)            ;
			this.strokePaint = new Paint()                  ;
			this.strokePaint.setAntiAlias(true)             ;
			this.strokePaint.setStyle(Paint.Style.STROKE)   ;
			this.strokePaint.setColor(-16777216)            ;
			this.strokePaint.setStrokeWidth (0.5F)          ;
		}
		catch (Exception e)
		{
			AppLogger.getInstance(getContext());
			AppLogger.errorWithThrowable("Exception caught",e);
			AppUtils.broadcastException(getContext(),this.getClass().getName()) ;
		}		
	}

	/**
	 * Same setup as the two-argument constructor, but the caller picks the start angle, which also
	 * becomes the base angle.
	 */
	public PieChartView (Context context, List slices, float startAngle) 
	{
		 super(context)                               ;
		try
		{
			this.startAngle = startAngle                 ;
			this.baseAngle  = this.startAngle            ;
			this.slices     = slices                     ;
			this.fillPaint = new Paint()                 ;
			this.fillPaint.setAntiAlias(true)            ;
			this.fillPaint.setStyle(Paint.Style.FILL)    ;
			this.fillPaint.setColor(-1996554240)         ;
			this.strokePaint = new Paint()               ;
			this.strokePaint.setAntiAlias (true)         ;
			this.strokePaint.setStyle(Paint.Style.STROKE);
			this.strokePaint.setColor(-16777216)         ;
			this.strokePaint.setStrokeWidth(0.5F)        ;
		}
		catch (Exception e)
		{
			AppLogger.getInstance(getContext());
			AppLogger.errorWithThrowable("Exception caught",e);
			AppUtils.broadcastException(getContext(),this.getClass().getName()) ;
		}
	}

	protected final void onDraw(Canvas canvas) 
	{
		try
		{
			
			// The box is square, with its side equal to the width inside the horizontal padding:
			// width 200 and padding 10 on every side give (10, 10, 190, 190).
			this.bounds = new RectF(this.getPaddingLeft(),this.getPaddingTop(),this.getWidth() - this.getPaddingRight(),this.getWidth()- this.getPaddingRight() - this.getPaddingLeft() + this.getPaddingTop());
	
			for (int index = 0; index < this.slices.size(); index++) 
			{
				PieSlice piceSlice = (PieSlice)this.slices.get(index);
	
				this.fillPaint.setColor(piceSlice.color);
				// A fraction of 0.25 gives a 90 degree sweep; fractions that sum to 1 fill the
				// full circle.
				this.sweepAngle = piceSlice.fraction * 360.0F;
				canvas.drawArc(this.bounds, this.startAngle, this.sweepAngle, true,this.fillPaint);
	
				// With the default -90 and slices 0.25 then 0.5, the wedges start at -90 and 0,
				// and the angle ends at 180.
				this.startAngle = this.startAngle + this.sweepAngle;
			}
	
			this.startAngle = this.baseAngle;
		}
		catch (Exception e)
		{
			AppLogger.getInstance(getContext());
			AppLogger.errorWithThrowable("Exception caught",e);
			AppUtils.broadcastException(getContext(),this.getClass().getName()) ;
		}
	}
}
