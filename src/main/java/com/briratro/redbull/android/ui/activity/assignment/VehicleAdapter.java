/*
 * Feeds AtvAssignmentVehicle's list view straight from the activity's assignedVehicles list, one
 * row per EventUploader. Each row shows the item's device id as the label and its token as the
 * registration. The row matching the session's current vehicle and trailer ids gets a highlight
 * color.
 */
package com.briratro.redbull.android.ui.activity.assignment;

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

final class VehicleAdapter extends BaseAdapter
{

  final AtvAssignmentVehicle vehicle;

  public VehicleAdapter(final AtvAssignmentVehicle vehicle)
  {
    this.vehicle = vehicle;
  }

  public final int getCount()
  {
    return vehicle.assignedVehicles.size();
  }

  public final Object getItem(final int position)
  {
    return vehicle.assignedVehicles.get(position);
  }

  public final long getItemId(final int position)
  {
    // The position serves as the row id.
    return position;
  }

  public final View getView(final int index, final View view, final ViewGroup newView)
  {
    View rowView = view;

    // Recycled rows are reused, and a new row is inflated only when none is passed in. If
    // inflating fails, the error is logged and rowView, still null, is returned.
    if (rowView == null)
    {
      try
      {
        final LayoutInflater inflater = (LayoutInflater) vehicle.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = (LinearLayout) inflater.inflate(R.layout.page_assignment_vehicle_item, null);
      }
      catch (Exception e)
      {
        AppLogger.getInstance(vehicle.getApplicationContext());
        AppLogger.errorWithThrowable("Exception caught", e);
        AppUtils.broadcastException(vehicle.getApplicationContext(), getClass().getName());
        return rowView;
      }
    }

    try
    {
      final EventUploader assignmentItem = (EventUploader) vehicle.assignedVehicles.get(index);
      // The default background is set before the match test because a recycled row may still carry
      // the highlight from an earlier position.
      rowView.setBackgroundColor(0xfff1f1f1);

      // A highlight needs both session ids set, the token equal to the vehicle id and the device
      // id equal to the trailer id.
      if ((vehicle.driverSession.getVehicleId() != null) && (vehicle.driverSession.getTrailerId() != null))
      {
        final String vehicleId = assignmentItem.getToken();
        final String vehicleName = assignmentItem.getDeviceId();
        if ((vehicleId != null) && vehicleId.equals(vehicle.driverSession.getVehicleId()) &&
            vehicleName.equals(vehicle.driverSession.getTrailerId()))
        {
          rowView.setBackgroundColor(0xff8ed2d0);
        }
      }

      TextView itemLabel = (TextView) rowView.findViewById(R.id.page_assignment_vehicle_item_label);
      itemLabel.setText(assignmentItem.getDeviceId());

      TextView itemRegistration = (TextView) rowView.findViewById(R.id.page_assignment_vehicle_item_registration);
      itemRegistration.setText(assignmentItem.getToken());
    }
    catch (Exception e)
    {
      AppLogger.getInstance(vehicle.getApplicationContext());
      AppLogger.errorWithThrowable("Exception caught", e);
      AppUtils.broadcastException(vehicle.getApplicationContext(), getClass().getName());
    }

    return rowView;
  }

}
