/*
 * Feeds the shipping screen's list from the activity's shippingDocs list, which ShippingLoadTask
 * refills after each successful save. Each row shows a period's description and its start–end
 * range. The range is formatted in a zone looked up from the reset hours of the driver's current
 * rule. The remove button carries the Period as its tag and the single shared
 * ShippingRemoveClickListener.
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

final class ShippingAdapter extends BaseAdapter
{

    /**
     * One listener is shared by every row; the button's tag tells it which period to remove.
     */
    ShippingRemoveClickListener removeListener;
    final AtvShipping activity;

    public ShippingAdapter(AtvShipping atvshipping)
    {
        super();
        activity = atvshipping;
        removeListener = new ShippingRemoveClickListener(activity, (byte) 0);
    }

    @Override
    public final int getCount()
    {
        // The count is the size of shippingDocs, so the list shows only what was last copied into
        // it, not the rule itself.
        return activity.shippingDocs.size();
    }

    @Override
    public final Object getItem(int i)
    {
        return activity.shippingDocs.get(i);
    }

    @Override
    public final long getItemId(int i)
    {
        // The position is used as the id, so an id names a row only until the list changes.
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        View view1 = view;
        try
        {
            // Only a missing row is inflated; a recycled one is overwritten field by field below.
            if(view == null)
                view1 = (RelativeLayout)((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.page_hos_shipping_item, null);
            Period period = (Period)activity.shippingDocs.get(i);
            ((TextView)view1.findViewById(R.id.page_hos_shipping_item_docid)).setText(period.getDescription());
            // The zone is looked up from the driver's current rule each time a row is bound. Rows
            // bound after the reset hours change use the new zone.
            RuleEntry ruleentry = DateTimeUtils.findZoneByIdOrDefault(activity.getApplicationContext(), activity.driver.getCurrentRule()
                    .getResetHours().intValue());
            String s = DateTimeUtils.formatNumericDateInZone(period.getStart(), ruleentry);
            String s1 = DateTimeUtils.formatNumericDateInZone(period.getEnd(), ruleentry);
            ((TextView)view1.findViewById(R.id.page_hos_shipping_item_date)).setText((new StringBuilder()).append(s).append(" - ").append(s1).toString());
            // The tag is set again on every bind, because a recycled row still carries the Period
            // of its previous position.
            view1.findViewById(R.id.page_hos_shipping_item_remove).setTag(period);
            view1.findViewById(R.id.page_hos_shipping_item_remove).setOnClickListener(removeListener);
            return view1;
        }
        catch(Exception exception)
        {
            // On an error the row is logged and broadcast, then returned, possibly only partly
            // refilled.
            AppLogger.getInstance(activity.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", exception);
            AppUtils.broadcastException(activity.getApplicationContext(), getClass().getName());
            return view1;
        }
    }

}
