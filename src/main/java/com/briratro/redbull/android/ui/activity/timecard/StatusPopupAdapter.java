/*
 * Supplies the rows of the status popup's list: each row shows one integer action code from the
 * popup's items list as a text label and a color swatch, both looked up through AppUtils. Count,
 * item and row content all read that same list by position.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class StatusPopupAdapter extends BaseAdapter {
	final AtvTimecardStatusPopup popup;
	
	public StatusPopupAdapter(AtvTimecardStatusPopup atvtspTimecardStatusPopup)
	{
		popup = atvtspTimecardStatusPopup;
	}

	public final int getCount() {
		return popup.items.size();
	}

	public final Object getItem(int position) {
		return popup.items.get(position);
	}

	public final long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		
		View itemView = convertView;		
		int action = 0;
		
		try{		
			// Reuses a recycled row when the list supplies one and inflates the item layout only
			// otherwise.
			if (itemView == null) {
				LayoutInflater inflater = (LayoutInflater)popup.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				itemView = (LinearLayout) inflater.inflate(R.layout.page_timecard_status_popup_item, null);
			}

			// Unboxing assumes each entry is a non-null Integer.
			action = (Integer) popup.items.get(position);

			TextView  label = (TextView) itemView.findViewById(R.id.page_timecard_status_popup_item_label);
			label.setText(AppUtils.getTimecardActionText(popup.getApplicationContext(), action));
			
			View color = itemView.findViewById(R.id.page_timecard_status_popup_item_color);
			color.setBackgroundResource(AppUtils.getTimecardColor(action));
		}
		catch(Exception e)
		{
			// On failure the row is returned partly filled, or null if inflation itself failed,
			// after the exception is logged and broadcast.
			AppLogger.getInstance(popup.getApplicationContext());
			AppLogger.debugWithThrowable("Exception caught",e);
			AppUtils.broadcastException(popup.getApplicationContext(), getClass().getName());
		}

		return itemView;
	}
}
