/*
 * Turns touch gestures on a FlingableMonthView into changes to that view's fields. A press records
 * pressedDate and pressTime and highlights the date, a confirmed single tap selects it, and a long
 * press opens the context menu. Vertical drags past touchSlop move scrollOffset and notify both
 * listeners. A fling either scrolls a whole month or stores its velocity and start time in
 * scrollState and invalidates the view.
 */
package com.briratro.redbull.android.ui.activity.calendar;

import android.graphics.PointF;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class MonthGestureListener extends GestureDetector.SimpleOnGestureListener
{
	
	final FlingableMonthView monthView;
	
	MonthGestureListener(FlingableMonthView monthView)
	{
		this.monthView = monthView;
	}
	
	@Override
	public final boolean onDown( MotionEvent e )
	{
		monthView.pressed = true;
		monthView.pressTime = SystemClock.uptimeMillis();
		
		// Zeroing the velocity at every touch-down discards any speed left by an earlier fling.
		monthView.scrollState.velocity = 0f;
		PointF p = new PointF( e.getX(), e.getY() );
		monthView.pressedDate = monthView.getDateAt( p );
		monthView.highlightDate( monthView.pressedDate );
		return true;
	}
	
	@Override 
	public final boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
	{
		
		// A mostly horizontal fling changes the month; a mostly vertical one
		// starts the scroll animation with the fling velocity.
		try {
			// Horizontal wins when vertical travel is at most 300: a drag from x=400 to x=250 (150
			// > 75) with |velocityX| 800 calls scrollMonth(true). The vertical branch runs only
			// when vertical travel exceeds 300 and horizontal travel does not.
			boolean checkHorizontal = Math.abs(e1.getY() - e2.getY()) > 300 ? false : true;
			boolean checkVertical = Math.abs(e1.getX() - e2.getX()) > 300 ? false : true;
			
			if ( checkHorizontal )
			{
	    		
	    		if ( e1.getX() - e2.getX() > 75 && Math.abs(velocityX) > 500 )  
	    		{
	    			monthView.scrollMonth( true );
	    		}  
	    		else if ( -(e1.getX() - e2.getX()) > 75 && Math.abs(velocityX) > 500 )
	    		{	
	    			monthView.scrollMonth( false );
	    		}  
	    		
			}
	    	else if ( checkVertical )
	    	{
	    		Log.i("FlingableMonthView", "Flung with vertical velocity: " + velocityY);  
	    		if  (e1.getY() - e2.getY() > 75 && Math.abs(velocityY) > 500)
	    		{  
	    			Log.d("FlingableMonthView", "Achieved vertical swipe DOWN");
	    			monthView.scrollState.velocity = velocityY;
	    			monthView.scrollState.startTime = SystemClock.uptimeMillis();
	    			monthView.invalidate();
	    		}  
	    		else if (-(e1.getY() - e2.getY()) > 75 && Math.abs(velocityY) > 500)
	    		{
	    			Log.d("FlingableMonthView", "Achieved vertical swipe UP");
	    			monthView.scrollState.velocity = velocityY;
	    			monthView.scrollState.startTime = SystemClock.uptimeMillis();
	    			monthView.invalidate();
    			}
	    	}
		} catch(Exception e) {
			e.printStackTrace();
		}  
		// Returns false in every case, including after a month change or a caught exception.
		return false;
	}
	
	@Override 
	public final void onLongPress( MotionEvent e )
	{
		// Set the flag to false so we don't animate the selection
		monthView.pressed = false;
		monthView.showContextMenu();
	}
	
	@Override
	public final boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
	{
		// The user is using their finger to scroll the view. Obey their wishes.
		monthView.pressed = false;
		
		// Slop is measured on the total vertical travel since the down event, while distanceY is
		// only the step since the previous callback; the event is reported as handled either way.
		if (Math.abs ( e2.getY() - e1.getY() ) >= monthView.touchSlop )
		{
			monthView.scrollOffset -= distanceY;
			
			if ( monthView.dateListener != null )
			{
				monthView.dateListener.onDateChanged( monthView.getSelectedDate() );
			}
			
			if ( monthView.calendarListener != null )
			{
				monthView.calendarListener.onCalendarChanged( monthView.getDisplayedCalendar() );
			}
			
			monthView.invalidate();
		}
		
		return true;
	}
	
	@Override
	public final boolean onSingleTapConfirmed( MotionEvent e )
	{
		PointF p = new PointF( e.getX(), e.getY() );
		monthView.pressedDate = monthView.getDateAt( p );
		monthView.selectDate( monthView.pressedDate );
		return true;
	}
	
}
