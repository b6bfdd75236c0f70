/*
 * Base for painters that draw one day cell; the caller must set canvas before each drawCell call.
 */
package com.briratro.redbull.android.ui.activity.calendar;

import android.graphics.Canvas;
import android.graphics.RectF;

abstract class CellPainter
{

    final FlingableMonthView monthView;
    
    CellPainter( FlingableMonthView view )
    {
        monthView = view;
    }
    
    Canvas canvas;
    
    abstract void drawCell( RectF cellRect, DayInfo dayInfo );

}
