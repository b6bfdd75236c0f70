/*
 * Binds the activity's logs list to list rows, reading the list through the activity on every
 * call, so replacing log.logs and calling notifyDataSetChanged refreshes the view. Each row shows
 * the record's time in the driver's zone, its status text with a reset marker, a location text and
 * a comment icon. Rows whose status code is 1 with a waiting time of 1 are drawn with an orange
 * background. Exceptions during binding are logged, and the view is returned as it stands.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.hos.RuleEntry;
import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class LogStatusAdapter extends BaseAdapter {

    final AtvHosLog log;

    public LogStatusAdapter(AtvHosLog log) {
        this.log = log;
    }

    @Override
    public final int getCount() {
        // Size and items are read from log.logs at call time, never from a copy held by the
        // adapter.
        return this.log.logs.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.log.logs.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids name slots and not records, and they change when
        // the list is reloaded.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            // A recycled convertView is reused as is; a new row is inflated only when none is
            // given.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) this.log.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = (RelativeLayout) vi.inflate(R.layout.page_hos_log_status_item, null);
            }

            StatusRecord status = (StatusRecord) this.log.logs.get(position);
            // The zone is looked up once per row using the same rule-based lookup as the other
            // classes.
            RuleEntry driverZone = DateTimeUtils.findZoneByIdOrDefault(
                    this.log.getApplicationContext(), this.log.driver.getCurrentRule().getResetHours());
            Calendar statusTimeCal = status.getStatusTime();
            Calendar shiftedStatusTimeCal = DateTimeUtils.shiftToZoneTime(statusTimeCal, driverZone);

            String sTime = DateTimeUtils.formatTimeInZone(shiftedStatusTimeCal, driverZone);
            ((TextView) view.findViewById(R.id.page_dot_log_status_time)).setText(sTime);
            // A cycle limit of 2040 or more marks the row with " [Reset]", the same threshold at
            // which LogLoadTask restarts its duty sums.
            if (status.getCycleLimit() >= 2040) {
                String sType = AppUtils.getDriverStatusText(
                        this.log.getApplicationContext(), status.getStatusCode()) + " [Reset]";
                ((TextView) view.findViewById(R.id.page_dot_log_status_type)).setText(sType);
            } else {
                String sType = AppUtils.getDriverStatusText(
                        this.log.getApplicationContext(), status.getStatusCode());
                ((TextView) view.findViewById(R.id.page_dot_log_status_type)).setText(sType);
            }
            TextView txtAddress = (TextView) view.findViewById(R.id.page_dot_log_status_address);
            // The address falls back in order: the not-available text only when both coordinates
            // are exactly 0, then "latitude, longitude" when getVehicleId is null or empty,
            // otherwise the getVehicleId text.
            if (status.getLatitude() == 0 && status.getLongitude() == 0) {
                txtAddress.setText(this.log.getString(R.string.page_hos_log_address_not_available));
            } else if (status.getVehicleId() == null || status.getVehicleId().equals("")) {
                txtAddress.setText(String.valueOf(status.getLatitude()) + ", "
                        + String.valueOf(status.getLongitude()));
            } else {
                txtAddress.setText(status.getVehicleId());
            }
            // The filled comment icon shows when the row has remark text or carries the
            // waiting-time flag tested in LogItemClickListener.
            if ((status.getDriverName() != null && !status.getDriverName().equals(""))
                    || (status.getStatusCode() == 1 && status.getWaitingTime() == 1)) {
                view.findViewById(R.id.page_dot_log_status_comment)
                        .setBackgroundResource(R.drawable.ico_comment_a);
            } else {
                view.findViewById(R.id.page_dot_log_status_comment)
                        .setBackgroundResource(R.drawable.ico_comment_b);
            }

            // Both branches set the background and all three text colours because recycled rows
            // keep their earlier look; without the else, a reused highlighted row would stay
            // orange.
            if (status.getStatusCode() == 1
                    && status.getWaitingTime() == 1) {
                view.setBackgroundResource(R.color.hos_log_status_item_orange);
                ((TextView) view.findViewById(R.id.page_dot_log_status_time))
                        .setTextColor(Color.rgb(51, 51, 51));
                ((TextView) view.findViewById(R.id.page_dot_log_status_type))
                        .setTextColor(Color.rgb(51, 51, 51));
                ((TextView) view.findViewById(R.id.page_dot_log_status_address))
                        .setTextColor(Color.rgb(51, 51, 51));
            } else {
                view.setBackgroundResource(R.color.hos_log_status_item_transparent);
                ((TextView) view.findViewById(R.id.page_dot_log_status_time))
                        .setTextColor(Color.rgb(102, 102, 102));
                ((TextView) view.findViewById(R.id.page_dot_log_status_type))
                        .setTextColor(Color.rgb(153, 153, 153));
                ((TextView) view.findViewById(R.id.page_dot_log_status_address))
                        .setTextColor(Color.rgb(153, 153, 153));
            }
        } catch (Exception e) {
            AppLogger.getInstance(this.log.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
        }
        return view;
    }

}
