/*
 * Supplies the vehicle list view from the activity's vehicles list, showing each entry as a row
 * with a label and a registration text. Entries are looked up by position, and the position also
 * serves as the item id. Rows are inflated only when the list offers no recycled view to reuse.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.model.EventUploader;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class VehicleListAdapter
        extends BaseAdapter {

    private final AtvVehicle activity;

    public VehicleListAdapter( AtvVehicle atvVehicle ) {
        activity = atvVehicle;
    }

    public final int getCount() {
        return activity.vehicles.size();
    }

    public final Object getItem(int position) {
        return activity.vehicles.get( position );
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View linearLayout = convertView;

        try {
            // A recycled row is reused as is, so both texts are always overwritten below.
            if (linearLayout == null) {
                linearLayout = (LinearLayout) ((LayoutInflater) (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(
                        R.layout.page_hos_vehicle_item, null);
            }

            EventUploader session = (EventUploader) activity.vehicles.get( position );
            // An entry without a batch id shows its getTimeoutMillis value and a blank second
            // line; for example, 1234 and an empty string. Other entries show the device id and
            // the token. The blank is set explicitly so a reused row drops its previous
            // registration text.
            if (session.getBatchId() == null) {
                ((TextView)linearLayout.findViewById(R.id.page_hos_vehicle_item_label)).setText(String.valueOf(session.getTimeoutMillis()));
                ((TextView)linearLayout.findViewById(R.id.page_hos_vehicle_item_registration)).setText("");
            } else {
                ((TextView)linearLayout.findViewById(R.id.page_hos_vehicle_item_label)).setText(session.getDeviceId());
                ((TextView)linearLayout.findViewById(R.id.page_hos_vehicle_item_registration)).setText(session.getToken());
            }
        } catch (Exception e) {
            AppLogger.getInstance(activity.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(activity.getApplicationContext(), this.getClass().getName());
        }
        // After an exception the row is still returned, with whatever texts it held before the
        // failure.
        return linearLayout;
    }
}
