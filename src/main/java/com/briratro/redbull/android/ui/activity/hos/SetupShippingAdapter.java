/*
 * Supplies the setup screen's shipping list from the periods in dailyLog's breaks. Each row shows
 * a period's description and its start and end, formatted in a zone looked up from dailyLog's
 * reset hours. The row's remove button carries the Period as its tag. Every method reads dailyLog
 * on each call, so code that replaces dailyLog must call notifyDataSetChanged for the list to
 * update.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.hos.Period;
import com.briratro.redbull.android.data.hos.RuleEntry;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class SetupShippingAdapter extends BaseAdapter {
	/**
	 * One listener is shared by every row; the tag on the button, not the listener, tells it which
	 * period was tapped.
	 */
	SetupRemoveClickListener removeListener;
	final AtvSetup activity;

	private SetupShippingAdapter(AtvSetup atvsetup) {
		super();
		activity = atvsetup;
		removeListener = new SetupRemoveClickListener(activity, (byte) 0);
	}

	SetupShippingAdapter(AtvSetup atvsetup, byte unused) {
		this(atvsetup);
	}

	@Override
	public final int getCount() {
		// A null dailyLog counts as an empty list, so the list shows no rows until dailyLog is
		// loaded.
		return activity.dailyLog != null ? activity.dailyLog.getBreaks().getPeriods()
				.size() : 0;
	}

	@Override
	public final Object getItem(int i) {
		return activity.dailyLog != null ? activity.dailyLog.getBreaks().getPeriods()
				.get(i) : null;
	}

	@Override
	public final long getItemId(int i) {
		// The position is used as the id, so an id names a row only until the list changes.
		return i;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup) {
		View view1 = view;
		try {
			// A recycled row is reused and refilled below; only a missing one is inflated, and it
			// is inflated with no parent.
			if (view == null) {
				view1 = (RelativeLayout) ((LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.page_hos_shipping_item, null);
			}
			if (activity.dailyLog != null) {
				Period period = (Period)activity.
						dailyLog.getBreaks().getPeriods().get(i);
				// The zone is found from the numeric reset-hours value of dailyLog, and that
				// single zone formats both ends of the period.
				RuleEntry ruleentry = DateTimeUtils
						.findZoneByIdOrDefault(
								activity.getApplicationContext(),
								activity.dailyLog.getResetHours()
										.intValue());
				String s = DateTimeUtils.formatNumericDateInZone(
						period.getStart(), ruleentry);
				String s1 = DateTimeUtils.formatNumericDateInZone(period.getEnd(),
						ruleentry);
				((TextView) view1
						.findViewById(R.id.page_hos_shipping_item_docid)).setText(period
						.getDescription());
				((TextView) view1.findViewById(R.id.page_hos_shipping_item_date))
						.setText((new StringBuilder()).append(s).append(" - ")
								.append(s1).toString());
				// The tag is set again on every bind, because a recycled row still carries the
				// Period of the row it last showed.
				view1.findViewById(R.id.page_hos_shipping_item_remove).setTag(period);
				view1.findViewById(R.id.page_hos_shipping_item_remove).setOnClickListener(removeListener);
			}
			return view1;
		} catch (Exception exception) {
			AppLogger.getInstance(activity.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", exception);
			AppUtils.broadcastException(activity.getApplicationContext(),
					getClass().getName());
		}
		return view1;
	}
	
}
