/*
 * Backs a list of driver status codes held in AtvHosStatusCode's statusCodes list. Each Integer
 * code is shown as the text AppUtils.getDriverStatusText gives for it. Count and items come
 * straight from that list, and each item's id is its position.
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
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class StatusCodeAdapter extends BaseAdapter {
   final AtvHosStatusCode activity;

   public StatusCodeAdapter(AtvHosStatusCode activity) {
      this.activity = activity;
   }

   @Override
   public final int getCount() {
      return this.activity.statusCodes.size();
   }

   @Override
   public final Object getItem(int position) {
      return this.activity.statusCodes.get(position);
   }

   @Override
   public final long getItemId(int position) {
      return position;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      View itemView;
      if(convertView == null) {
         try {
            // The row is
            // inflated with no parent.
            itemView = (LinearLayout)((LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.page_driver_status_item, null);
         } catch (Exception e) {
            AppLogger.getInstance(this.activity.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(this.activity.getApplicationContext(), this.getClass().getName());
            // If inflation fails, convertView, which is null on this branch, is returned after the
            // error is logged and broadcast.
            return convertView;
         }
      } else {
         itemView = convertView;
      }

      try {
         // Entries must be Integer values. Another type or a null entry throws here, and the row
         // is then returned with its label unchanged after logging.
         Integer statusCode = (Integer)this.activity.statusCodes.get(position);
         ((TextView)itemView.findViewById(R.id.page_driver_status_item_label)).setText(AppUtils.getDriverStatusText(this.activity.getApplicationContext(), statusCode.intValue()));
         return itemView;
      } catch (Exception e) {
         AppLogger.getInstance(this.activity.getApplicationContext());
         AppLogger.errorWithThrowable("Exception caught", e);
         AppUtils.broadcastException(this.activity.getApplicationContext(), this.getClass().getName());
         return itemView;
      }
   }
}
