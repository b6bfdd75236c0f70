/*
 * A map balloon showing an address text and one button, inflated from a layout into an inner
 * LinearLayout. That LinearLayout is then added to this FrameLayout at wrap-content size with no
 * gravity. The caller supplies the button's click listener, the button label and the initial
 * address. setAddress replaces the text later. Errors while building the views are logged and
 * broadcast rather than thrown.
 */
package com.briratro.redbull.android.ui.control;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

public final class PoiLocationBalloon extends FrameLayout {

	private LinearLayout container;
	private TextView  addressText;
	
	
	public PoiLocationBalloon(Context context,OnClickListener buttonClick,String address,String buttonText) {
		super(context);
        try
        {
			LinearLayout linearLayout  = new LinearLayout(context);
			container = linearLayout                              ;
			
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
			// With a non-null root, inflate attaches the layout to container and returns
			// container, so the findViewById lookups below search inside it.
			View view = layoutInflater.inflate(R.layout.control_poi_location_balloon, this.container);
			Button buttonOccur = (Button) view.findViewById(R.id.ctrl_poi_location_balloon_button);
			buttonOccur.setOnClickListener(buttonClick);
			buttonOccur.setText(buttonText);
			addressText = (TextView) view.findViewById(R.id.ctrl_poi_location_balloon_address);
			addressText.setText(address);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	
			layoutParams.gravity = Gravity.NO_GRAVITY;
			addView(this.container, layoutParams) ;
        }
        catch (Exception e)
        {
            AppLogger.getInstance(context);
            AppLogger.errorWithThrowable("Exception caught",e);
            AppUtils.broadcastException(context,this.getClass().getName()) ;
        }
	}

	
	/**
	 * Requires the constructor to have completed, because addressText is assigned only there.
	 */
	public final void setAddress(String address)
	{
		addressText.setText(address);
	}
	
}
