/*
 * Sliding drawer layout that moves one content child into and out of view. The constructor reads
 * duration, mode, closeOnClick, weight and the required content id, then sets the orientation from
 * mode. onFinishInflate moves the content child to the end and hides it, and onLayout records the
 * content's size. open or prepareAnimation put the panel in ABOUT_TO_ANIMATE and set the opening
 * flag, and dispatchDraw offsets the canvas by that size or by the tracked translation while a
 * transition runs. The flag also decides which PanelListener callback notifyListener sends.
 */
package com.briratro.redbull.android.ui.nav;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.briratro.redbull.android.StyleableIds;

/**
 * A Panel is a sliding drawer that can be pulled in or out
 * to hide or show its content.
 *
 * The content view is referenced by the required content attribute
 * and is initially invisible.
 */
public class Panel extends LinearLayout {

	Interpolator interpolator;
	/**
	 * VERTICAL for modes 0 and 1, HORIZONTAL otherwise; it picks the axis for drawing offsets and
	 * weighted measuring.
	 */
	int orientationValue;
	private int contentId;
	
    /**
     * Starts READY; open and prepareAnimation only proceed from READY.
     */
    PanelState state;
    
    int mode;

    int duration;
    
	private float weight;
	boolean opening;
	boolean closeOnClick;
	View contentView;
	float offset;

    PanelListener panelListener; // attached external listener

    int contentHeight;
	int contentWidth;

	/**
	 * Set when the parent is a FrameLayout.
	 */
	boolean attachedToFrame;
	float translationX;
	float translationY;

	/**
	 * Public so hosting screens can route other views' gestures to this panel.
	 */
	public View.OnTouchListener touchListener = new PanelTouchListener(this);
	public View.OnClickListener clickListener = new PanelClickListener(this);
	
	Runnable animationRunnable = new PanelAnimationRunnable(this);
	Animation.AnimationListener animationListener = new PanelAnimationListener(this);
	
	/**
	 * Attributes:
	 * <ul>
	 *   <li>duration
	 *   <li>mode
	 *   <li>closeOnClick
	 *   <li>weight
	 *   <li>content resource view (required)
	 * </ul>
	 */
	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attributes are read by index: 0 duration (default 750), 1 mode (default 1), 3 content
		// id, 4 closeOnClick, 5 weight.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.hexAttrResId);
		duration = a.getInteger(0, 750);
		mode = a.getInteger(1, 1);
		closeOnClick = a.getBoolean(4, false);

		weight = a.getFraction(5, 0, 1, 0.0f);
		// A weight outside 0 to 1 is reset to 0, which turns off weighted sizing.
		if (weight < 0 || weight > 1) { // invalid weight?
			weight = 0.0f;
			Log.w("Panel", a.getPositionDescription() + ": weight must be > 0 and <= 1");
		}
		contentId = a.getResourceId(3, 0);
		IllegalArgumentException excVal = null;
		if (contentId == 0) {
			excVal = new IllegalArgumentException(a.getPositionDescription() + ": The content attribute is required and must refer to a valid child.");
		}
		// Recycled before the missing-content exception is thrown, so the TypedArray is released
		// on both paths.
		a.recycle();

		if (excVal != null) {
			throw excVal;
		}
		
		orientationValue = (mode == 0 || mode == 1) ? VERTICAL : HORIZONTAL;
		setOrientation(orientationValue);
		
		state = PanelState.READY;
		
		setBaselineAligned(false);
	}

	// reports the finished transition to the attached listener
	static void notifyListener(Panel panel) {
		// A set opening flag reports onPanelClosed and a clear flag reports onPanelOpened.
		if (panel.panelListener != null) {
			if (panel.opening) {
				panel.panelListener.onPanelClosed(panel);
			} else {
				panel.panelListener.onPanelOpened(panel);
			}
		}
	}
	
	public final void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}
	
	public final void setPanelListener(PanelListener panelListener) {
		this.panelListener = panelListener;
	}

	public final synchronized boolean open() {
		boolean result = false;
		// Nothing happens unless the panel is READY and its content is visible; the return value
		// says whether a transition was posted.
		if (state == PanelState.READY && isContentVisible()) {
			opening = true;
			state = PanelState.ABOUT_TO_ANIMATE;
			
			if (! opening) {
				contentView.setVisibility(View.VISIBLE);
			}
			post(animationRunnable);
			
			result = true;
		}
		return result;
	}

	public final boolean isContentVisible() {
		return contentView.getVisibility() == View.VISIBLE;
	}
	
	public final boolean prepareAnimation() {
		boolean result = false;
		
		boolean opened = contentView.getVisibility() == View.VISIBLE;
		
		if (state == PanelState.READY) {
			state = PanelState.ABOUT_TO_ANIMATE;
			
			// opening records whether the content was visible before the transition; hidden
			// content is made visible so it can be drawn while it moves.
			opening = opened;
			if (! opening) {
				contentView.setVisibility(View.VISIBLE);
			}
			result = true;
		}
		return result;
	}

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Before a reveal starts, the content is pushed out by its full size: vertical,
        // contentHeight 300, mode 1 gives translate(0, 300), while modes 0 and 2 give -300.
        if (state == PanelState.ABOUT_TO_ANIMATE && ! opening) {
            int delta = (orientationValue == VERTICAL ? contentHeight
            		     : contentWidth);
			
            if (mode == 2 || mode == 0) {
                delta = -delta;
            }
            if (orientationValue == VERTICAL) {
                canvas.translate(0, delta);
            } else {
                canvas.translate(delta, 0);
            }
        }

        // While tracking or flying, the live translation is applied before the children are drawn.
        if (state == PanelState.TRACKING || state == PanelState.FLYING) {
            canvas.translate(translationX, translationY);
        }

        super.dispatchDraw(canvas);
    }
    
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		ViewParent vp = getParent();
		if (vp != null && vp instanceof FrameLayout) {
			attachedToFrame = true;
		}
	}
   
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();

    	// Detached and re-added so the content becomes the panel's last child.
    	contentView = findViewById(contentId);
    	// remove it for later attaching to panel's body
    	removeView(contentView);
    	
    	// add content holder
    	if (mode == 0 || mode == 2) {
    		addView(contentView);
    	} else {
    		addView(contentView);
    	}
    	
    	// allow click events
    	contentView.setClickable(true);
    	// INVISIBLE rather than GONE keeps the content in layout, so onLayout still gets its real
    	// size.
    	contentView.setVisibility(View.INVISIBLE);
    	
        if (weight > 0.0f) {
        	// resize content area to fill the panel
        	ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        	if (orientationValue == VERTICAL) {
        		// With weighting on, the content fills the panel along the orientation axis.
        		lp.height = ViewGroup.LayoutParams.FILL_PARENT;
        	} else {
        		lp.width = ViewGroup.LayoutParams.FILL_PARENT;
        	}
        	contentView.setLayoutParams(lp);
        }
    }
    
	@Override
	protected void onLayout(boolean protect, int l, int t, int r, int b) {
    	super.onLayout(protect, l, t, r, b);
    	
    	contentWidth = contentView.getWidth();
    	// Cached for dispatchDraw's starting offset.
    	contentHeight = contentView.getHeight();
	}

	@Override
	protected void onMeasure(int w, int h) {
        // While content is visible, the panel is forced to weight times the parent's size: parent
        // height 800 and weight 0.5 give exactly 400.
        if (weight > 0.0f && contentView.getVisibility() == View.VISIBLE) {
        	
			View parent = (View) getParent();
			if (parent != null) {
				if (orientationValue == VERTICAL) {
					h = MeasureSpec.makeMeasureSpec((int) (parent.getHeight() * weight), MeasureSpec.EXACTLY);
				} else {
					w = MeasureSpec.makeMeasureSpec((int) (parent.getWidth() * weight), MeasureSpec.EXACTLY);
				}
			}
        }
    	super.onMeasure(w, h);
    }

}
