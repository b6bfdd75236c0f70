/*
 * List adapter for the search result screen. It reads rows straight from the activity's results
 * list and shows each Address formatted by the activity's validation, with the unknown-address
 * text as the fallback.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class SearchResultAdapter extends BaseAdapter {
    
    public SearchResultAdapter(AtvPOISearchResult activity) {
        this.activity = activity;
    }

    final AtvPOISearchResult activity;

    @Override
    public final int getCount() {
        // Requires results to be non-null whenever the list asks for its count.
        return activity.results.size();
    }

    @Override
    public final Object getItem(int position) {
        return activity.results.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View tmpConvertView = convertView;
        try {
            // A row layout is inflated only when no recycled view is given. A recycled view is
            // reused and its label is overwritten.
            if (tmpConvertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                tmpConvertView = (LinearLayout) inflater.inflate(R.layout.page_poi_search_result_item, null);
            }
            Address address = (Address) activity.results.get(position);
            ((TextView) tmpConvertView.findViewById(R.id.page_poi_search_result_item_label)).setText(activity.validation.formatAddress(address,
                    activity.getString(R.string.address_unknow)));
        } catch (Exception e) {
            AppLogger.getInstance(activity.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(activity.getApplicationContext(), getClass().getName());
        }
        // On an exception the view is returned as it stood, which may be a recycled row still
        // showing an older address.
        return tmpConvertView;
    }
}
