/*
 * Paints the foreground of one day cell: optional event and reminder count badges in the cell's
 * right-hand corners, then the day-of-month number. Every step shares monthState.paint, so each
 * sets its own color, text size, alignment and shadow instead of relying on what an earlier cell
 * left behind. Canvas transforms are nested with save and restore, so each cell starts from the
 * caller's origin.
 */
package com.briratro.redbull.android.ui.activity.calendar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.briratro.redbull.android.R;

import java.util.Calendar;

final class DayLabelPainter extends CellPainter
{

    final MonthDrawContext monthState;
    
    DayLabelPainter( MonthDrawContext monthState )
    {
        super( monthState.view );
        this.monthState = monthState;
    }

    @Override
    public final void drawCell( RectF cellRect, DayInfo dayInfo )
    {
        // This outer save is balanced by the final restore; after the translate, (0,0) is the
        // cell's top-left corner.
        canvas.save();
        canvas.translate( cellRect.left, cellRect.top );
        
        // Draw badges
        MonthDrawContext monthState = this.monthState;
        Canvas canvas = this.canvas;
        final float badgeOffsetScale = 3.0f;
        final float badgeSizeScale = 5.0f;
        int badgeCount;
        String badgeText;
        float baseline;
        
        // Badge and text sizes derive from the shorter cell side, so a wide or tall cell does not
        // stretch them.
        final float cellSize = Math.min( cellRect.width(), cellRect.height() );
        
        if ( monthState.showBadges )
        {
            
            canvas.save();
            // The origin moves to the top-right corner, so badge x coordinates below are negative
            // distances left of the right edge.
            canvas.translate( cellRect.width(), 0 );
            
            // Draw event badge
            
            badgeCount = dayInfo.getEventCount();
            if ( badgeCount > 0 )
            {
                // With cellSize 100: x1 = -33.3 - 20 = -53.3, x2 = -3.3, y1 = 100/15 = 6.7 and y2
                // = 6.7 + 45 = 51.7, giving a 50 by 45 badge near the top-right corner.
                float badgeX1 = -cellSize / badgeOffsetScale - cellSize / badgeSizeScale;
                float badgeX2 = badgeX1 + cellSize / 2;
                float badgeY1 = cellSize / ( badgeOffsetScale * badgeSizeScale );
                float badgeY2 = badgeY1 + 0.45f * cellSize;
                
                // Get the badge bitmap and stretch it
                Bitmap badgeBmp = BitmapFactory.decodeResource( monthState.view.getResources(), R.drawable.bg_calendar_badge );
                // The shadow is cleared with a transparent color before the bitmap is drawn; the
                // text step below turns a black shadow back on.
                monthState.paint.setShadowLayer( 1.0f, 0, 0, Color.TRANSPARENT );
                canvas.drawBitmap( badgeBmp, null, new RectF( badgeX1, badgeY1, badgeX2, badgeY2 ), monthState.paint );
                
                // Draw the badge text
                monthState.paint.setTextSize( cellSize / 2 * 0.6f );
                monthState.paint.setColor( monthState.badgeColorEvents );
                
                // Counts above 99 are shown as an asterisk
                badgeText = ( badgeCount > 99 ? "*" : Integer.toString( badgeCount ) );
                monthState.paint.setTextAlign( Paint.Align.CENTER );
                monthState.paint.setShadowLayer( 1.0f, 0, 2.0f, Color.BLACK );
                
                // This simplifies to y2 minus a fifth of the badge height: with the numbers above,
                // 51.7 - 9 = 42.7. The x position is the badge center minus one pixel.
                baseline = ( badgeY2 - badgeY1 ) + badgeY1 - ( badgeY2 - badgeY1 ) / 5;
                canvas.drawText( badgeText, badgeX1 + ( badgeX2 - badgeX1 ) / 2 - 1.0f, baseline, monthState.paint );
                
            }
            
            // Draw reminder badge
            
            badgeCount = dayInfo.getReminderCount();
            if ( badgeCount > 0 )
            {
                float badgeX1 = -cellSize / badgeOffsetScale - cellSize / badgeSizeScale;
                float badgeX2 = badgeX1 + cellSize / 2;
                // The reminder badge hangs from the bottom instead: with height and cellSize 100,
                // y2 = 100 - 4 = 96 and y1 = 96 - 45 = 51, over the same x span.
                float badgeY2 = cellRect.height() - cellSize / 25;
                float badgeY1 = badgeY2 - 0.45f * cellSize;
                
                // Get the badge bitmap and stretch it
                Bitmap badgeBmp = BitmapFactory.decodeResource( monthState.view.getResources(), R.drawable.bg_calendar_badge );
                monthState.paint.setShadowLayer( 1.0f, 0, 0, Color.TRANSPARENT );
                canvas.drawBitmap( badgeBmp, null, new RectF( badgeX1, badgeY1, badgeX2, badgeY2 ), monthState.paint );
                
                // Draw the badge text
                monthState.paint.setTextSize( cellSize / 2 * 0.6f );
                monthState.paint.setColor( monthState.badgeColorReminders );
                
                // Counts above 99 are shown as an asterisk
                badgeText = badgeCount > 99 ? "*" : Integer.toString( badgeCount );
                monthState.paint.setTextAlign( Paint.Align.CENTER );
                monthState.paint.setShadowLayer( 1.0f, 0, 2.0f, Color.BLACK );
                
                baseline = ( badgeY2 - badgeY1 ) + badgeY1 - ( badgeY2 - badgeY1 ) / 5;
                canvas.drawText( badgeText, badgeX1 + ( badgeX2 - badgeX1 ) / 2 - 1.0f, baseline, monthState.paint );
            }
            
            canvas.restore();
        }
        
        // Draw the date
        // Figure out the color
        monthState.tempCal.setTime( dayInfo.getDate() );
        
        int month = monthState.tempCal.get( Calendar.MONTH );
        // Only Calendar.MONTH is compared with the view's currentMonth; days outside it get
        // otherMonthTextColor.
        boolean currentMonth = ( monthState.view.currentMonth.get( Calendar.MONTH ) == month );
        
        // This uses monthState.cellSize rather than cellRect and takes half the shorter side as
        // both offsets: a 100 by 80 cell anchors the number at (40, 40), with text size 32.
        float cellCenterX = Math.min( monthState.cellSize.x, monthState.cellSize.y ) / 2;
        float cellCenterY = cellCenterX;
        
        monthState.paint.setColor( monthState.defaultTextColor );
        
        // Go to the center
        canvas.save();
        canvas.translate( cellCenterX, cellCenterY );
        
        // Day number
        monthState.tempCal.setTime( dayInfo.getDate() );
        String val = Integer.toString( monthState.tempCal.get( Calendar.DAY_OF_MONTH ) );
        
        // Center the text's baseline
        baseline = monthState.fontMetrics.ascent + monthState.fontMetrics.descent;
        int color = ( ( currentMonth ) ? monthState.currentMonthTextColor : monthState.otherMonthTextColor );
        monthState.paint.setColor( color );
        
        // Draw the number
        monthState.paint.setTextSize( ( cellCenterX * 1.6f ) * 0.5f );
        monthState.paint.setTextAlign( Paint.Align.CENTER );
        monthState.paint.setShadowLayer( 1.0f, 0, 2.0f, Color.BLACK );
        
        // The text is drawn at y = -(ascent + descent) from monthState.fontMetrics, a downward
        // shift whenever the ascent's magnitude exceeds the descent.
        canvas.drawText( val, 0, -baseline, monthState.paint );
        canvas.restore();
        
        
        canvas.restore();
    }
    
}
