/*
 * Builds a balloon that shows caller-supplied text. It uses the same balloon layout as
 * AddressBalloonView, keeps the text view in a field and adds the inner container at wrap-content
 * size. Any setup exception is logged and broadcast instead of being thrown from the constructor.
 */
package com.briratro.redbull.android.ui.control;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

public final class TextBalloonView extends FrameLayout {
	// ================================================================================
	// Visual Members
	// ================================================================================

    private LinearLayout container;
    private TextView text;

    /**
     * Constructor
     */
    public TextBalloonView(Context context, String textValue) {
        super(context);

        // Try to create balloon view
        try {
            // 10 raw pixels on the left and right, not scaled by density.
            this.setPadding(10, 0, 10, 0);

            this.container = new LinearLayout(context);
            this.container.setVisibility(VISIBLE);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With the container as root, the inflater attaches the layout and returns the
            // container, so the text view is found inside it.
            View v = inflater.inflate(R.layout.control_address_balloon, this.container);

            // Set text
            this.text = (TextView) v.findViewById(R.id.control_address_balloon_text);
            // A null textValue reaches TextView.setText unchanged.
            this.text.setText(textValue);

            // Lay out the balloon
            LayoutParams params = new android.widget.FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.NO_GRAVITY;
            this.addView(this.container, params);
        } catch (Exception ex) {
            AppLogger.getInstance(context);
            AppLogger.errorWithThrowable("Exception caught", ex);
            // The logger is obtained for this context before the static error call, then this
            // class's name is broadcast.
            AppUtils.broadcastException(context, getClass().getName());
        }
    }
}
