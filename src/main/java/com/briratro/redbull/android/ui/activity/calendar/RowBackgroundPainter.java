/*
 * Paints one day cell's background: a fill colored by row position and press state, then two
 * one-pixel lines across the top. Colors come from three state lists in monthState, each looked up
 * with the same state set built from first row, odd row and whether the cell is the view's
 * pressedDate. While the view is pressed on this date, the fill fades toward pressColor as the
 * press lasts.
 */
package com.briratro.redbull.android.ui.activity.calendar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.ViewConfiguration;

final class RowBackgroundPainter extends CellPainter
{

    final MonthDrawContext monthState;
    
    RowBackgroundPainter( MonthDrawContext monthState )
    {
        super( monthState.view );
        this.monthState = monthState;
    }

    @Override
    public final void drawCell( RectF cellRect, DayInfo dayInfo )
    {
        canvas.save();
        canvas.translate( cellRect.left, cellRect.top );
        
        // Draw background
        MonthDrawContext monthState = this.monthState;
        Canvas canvas = this.canvas;

        
        // Figure out the color
        monthState.tempCal.setTime( dayInfo.getDate() );
        int row = FlingableMonthView.getRowIndex( monthState.view.currentMonth, monthState.tempCal );
        // indicate first week row
        boolean first = ( row == 0 );
        
        boolean odd = ( row % 2 != 0 );
        boolean pressed = dayInfo.getDate().equals( monthState.view.pressedDate );
        
        // Color.YELLOW is only what comes back when a list has no entry matching the state set.
        int dayColor = monthState.backgroundColors.getColorForState( MonthDrawContext.getStateSet( first, odd, pressed ), Color.YELLOW );
        int linebottomColor = monthState.bottomLineColors.getColorForState( MonthDrawContext.getStateSet( first, odd, pressed ), Color.YELLOW );
        int linetopColor = monthState.topLineColors.getColorForState( MonthDrawContext.getStateSet( first, odd, pressed ), Color.YELLOW );
        
        // Check if we should animate the press highlight, and if so, 
        // blend in the press color
        if ( ( monthState.view.pressed )
                && ( dayInfo.getDate().equals( monthState.view.pressedDate ) ) )
        {
            long eventTime = SystemClock.uptimeMillis();
            long deltaT = eventTime - monthState.view.pressTime;
            if ( deltaT > ViewConfiguration.getTapTimeout() )
            {
                // Blending starts after the tap timeout and reaches full strength one long-press
                // timeout later: with timeouts of 100 and 500 ms, a press held 350 ms gives alpha
                // (350 - 100) / 500 = 0.5.
                float alpha = Math.min( 1.0f, 
                        (float) ( deltaT - ViewConfiguration.getTapTimeout() ) / ViewConfiguration.getLongPressTimeout() );
                
                dayColor = FlingableMonthView.blendColor( dayColor, monthState.pressColor, alpha );
            }
            
        }
        
        monthState.paint.setColor( dayColor );
        
        // fill the row with color
        canvas.drawRect( 0, 2, cellRect.width(), cellRect.height(), monthState.paint );
        
        
        // The fill starts at y=2, leaving 0 to 1 for the top line and 1 to 2 for the bottom line.
        monthState.topPaint.setColor( linetopColor );
        monthState.bottomPaint.setColor( linebottomColor );
        // draw line at the first of each row
        canvas.drawRect( 0, 0, cellRect.width(), 1, monthState.topPaint );
        // draw the second line just below it
        canvas.drawRect( 0, 1, cellRect.width(), 2, monthState.bottomPaint );
       
        canvas.restore();
    }
    
}
