/*
 * Feeds the timecard history's list with one row per event in history.timecards. Each row shows a
 * sync icon, the event's time of day in the default time zone, and the action text for the event's
 * type. The count and items are read from the history's list on every call, so a caller replaces
 * that list and then calls notifyDataSetChanged.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.timecard.TimecardEvent;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.Calendar;

final class HistoryAdapter extends BaseAdapter {
    final AtvTimecardHistory history;
    private LayoutInflater inflater;

    HistoryAdapter(AtvTimecardHistory history)
    {
        this.history = history;

        this.inflater = ((LayoutInflater)history.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public final int getCount()
    {
        int count;

        // A null list gives zero rows.
        if (this.history.timecards != null)
            count = this.history.timecards.size();
        else {
            count = 0;
        }
        return count;
    }

    @Override
    public final Object getItem(int position)
    {
        TimecardEvent event = null;

        // A position at or beyond the list size returns null.
        if (this.history.timecards.size() > position) event = (TimecardEvent)this.history.timecards.get(position);

        return event;
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent)
    {
        try
        {
            TimecardEvent event = (TimecardEvent)this.history.adapter.getItem(position);
            // With no event, the incoming view is returned unchanged, which may be null.
            if (event != null) {
                if (view == null) {
                    LayoutInflater layoutInflater = this.inflater;
                    // With a null root the inflated layout is not attached to the list, and
                    // inflate returns the layout itself.
                    parent = null;
                    view = (RelativeLayout)layoutInflater.inflate(R.layout.page_timecard_summary_item, parent);
                }

                // A recycled row is reused as it is; only these three child views are refreshed.
                TextView timeView = (TextView)view.findViewById(R.id.page_timecard_summary_item_time);
                TextView actionView = (TextView)view.findViewById(R.id.page_timecard_summary_item_action);
                ImageView iconView = (ImageView)view.findViewById(R.id.page_timecard_summary_item_icon);

                // The icon resource depends on the event's sync flag.
                int iconRes = AppUtils.getDeviceIconRes(event.getSynced());
                iconView.setImageResource(iconRes);

                Calendar eventTime = event.getTime();
                // The time is converted to the default zone before formatting, so rows show
                // device-local times.
                Calendar localTime = DateTimeUtils.toDefaultZone(eventTime);
                String timeText = DateTimeUtils.formatTimeOfDay(localTime);
                timeView.setText(timeText);

                Context context = this.history.getApplicationContext();
                int type = event.getType();
                String actionText = AppUtils.getTimecardActionText(context, type);
                actionView.setText(actionText);
            }
        } catch (Exception ex) {
            AppLogger.getInstance(this.history.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", ex);

            Context errorContext = this.history.getApplicationContext();
            String className = getClass().getName();
            AppUtils.broadcastException(errorContext, className);
        }

        return view;
    }
}
