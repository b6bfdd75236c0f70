/*
 * Draws an EditText as ruled notebook paper: a vertical margin line at x=20, a horizontal rule
 * under each text line and ten more rules below the text, with the text painted on top by the
 * superclass.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class CtrlLinedEditText extends EditText 
{
    private Rect textBounds = new Rect();
    private Paint rulePaint = new Paint();
    private Paint marginPaint;

	public CtrlLinedEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		marginPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    marginPaint.setColor(Color.rgb(153, 102, 51));
	    
	    // Initialize text rule paint properties
        rulePaint.setStyle(Paint.Style.STROKE);
        rulePaint.setColor(Color.rgb(195, 201, 170));
	}
	
	@Override 
    protected void onDraw(Canvas canvas) 
    {
		int count = this.getLineCount();
        Rect r = this.textBounds;
        Paint paint = this.rulePaint;
    	
        float baseline;
        
        canvas.drawLine(20, -20, 20, this.getMeasuredHeight(), marginPaint);
        for (int i = 0; i < count; i++) 
        {
            // getLineBounds fills r and returns the line's baseline; each rule sits 4 pixels below
            // it and runs from 20 left of the bounds to 10 past the right edge.
            int baseline2 = getLineBounds(i, r);

            canvas.drawLine(20, baseline2 - 40, 20, baseline2 + 4, marginPaint);
            canvas.drawLine(r.left - 20, baseline2 + 4, r.right + 10, baseline2 + 4, paint);
        }
        
    	// Draw ten more ruled lines below the text
        baseline = getLineBounds(count - 1, r);

    	for(int i = 0; i < 10; i++)
    	{
            // The extra rules keep getLineHeight spacing, counting from the last text line's
            // baseline.
            baseline += getLineHeight();
            canvas.drawLine(r.left - 20, baseline + 4, r.right + 10, baseline + 4, paint);
    	}

        // Called last, so the text is drawn over the rules.
        super.onDraw(canvas);
    }
}
