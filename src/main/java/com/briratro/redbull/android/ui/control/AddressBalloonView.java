/*
 * Builds a fixed balloon that shows the localized "you are here" string from resources. The
 * constructor inflates the balloon layout into an inner LinearLayout, fills its text view and adds
 * that container to this FrameLayout at wrap-content size. Any exception during setup is logged
 * and broadcast, so construction still returns, possibly with a partly built view.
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

public final class AddressBalloonView extends FrameLayout {
	// ================================================================================
	// Visual Members
	// ================================================================================

    private LinearLayout container;

    /**
     * Constructor
     */
    public AddressBalloonView(Context context) {
        super(context);

        // Try to create balloon view
        try {
            // Side padding is 10 raw pixels and is not scaled by screen density.
            this.setPadding(10,0,10,0);

            this.container = new LinearLayout(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a non-null root the inflater attaches the layout to the container and returns
            // the container, so v is the container and findViewById searches inside it.
            View v = inflater.inflate(R.layout.control_address_balloon, this.container);

            // Set text
            TextView txt = (TextView) v.findViewById(R.id.control_address_balloon_text);
            txt.setText(context.getString(R.string.ctrl_ballon_you_are_here));

            // Lay out the balloon
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.NO_GRAVITY;
            this.addView(this.container, params);
        } catch (Exception ex) {
            // The logger is obtained for this context before the static error call. The class name
            // is then broadcast.
            AppLogger.getInstance(context);
            AppLogger.errorWithThrowable("Exception caught", ex);
            AppUtils.broadcastException(context, this.getClass().getName());
        }
    }
}
