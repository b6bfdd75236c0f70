/*
 * A map pop-up for one vehicle's EventRecord, showing its name, its status notes colored by
 * status, the relative event time, the odometer distance with its unit, and an address. The
 * constructor inflates the layout into an inner container and wires the detail button to
 * VehicleBalloonClickListener. bindVehicle fills the views. When the record has no address text,
 * bindVehicle shows a placeholder and starts an AddressResolveTask, which writes the resolved
 * address back to the record and then into addressText. isShowing and hide act on the container's
 * visibility, and bindVehicle makes the container visible again. The package-private fields are
 * shared with those two helper classes.
 */
package com.briratro.redbull.android.ui.control;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.EventRecord;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.android.maps.MapView;

public final class VehicleBalloon extends FrameLayout 
{
	/**
	 * Kept for string lookups and read by AddressResolveTask.
	 */
	Context                        context                                        ;
	DataManager                    dataManager                                   = null;
	/**
	 * The record bound last; the click listener reads it, and so does AddressResolveTask once it
	 * finishes.
	 */
	EventRecord                    vehicle                                        ;
	
	private float                  latitude                                       ;
	private float                  longitude                                      ;
	private TextView               vehicleNameText                                ;
	private TextView               statusText                                     ;
	/**
	 * Package-private so that AddressResolveTask can set the resolved text.
	 */
	TextView                       addressText                                    ;
	private TextView               timeText                                       ;
	private TextView               distanceText                                   ;
	private LinearLayout           container                                      ;
	private ViewGroup              frame                                          ;
	private View                   detailButton                                   ;

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * detail button is wired.
	 */
	private OnClickListener        clickListener                                  = new VehicleBalloonClickListener(this)         ;
	
	public VehicleBalloon(MapView mapView, float longitude, float latitude) 
	{
		super(mapView.getContext());

		try
		{
			this.context      = mapView.getContext()              ;
			this.dataManager = DataManager.getInstance(context);
			this.latitude      = latitude                                                        ;
			this.longitude     = longitude                                                       ;
			// The bottom padding is 5.33 dp in pixels: density 1.5 gives (int) 7.995, which is 7
			// px. The side paddings are 10 raw pixels.
			setPadding(10, 0, 10, (int)(5.33 * getResources().getDisplayMetrics().density))  ;
			container = new LinearLayout(mapView.getContext())                               ;
			container.setVisibility(View.VISIBLE)                                            ;

			LayoutInflater layoutInflater = (LayoutInflater)mapView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
			// inflate attaches the layout to container and returns container, so the lookups below
			// search within it.
			View view = layoutInflater.inflate(R.layout.control_map_vehicle_balloon, container);

			vehicleNameText = (TextView) view.findViewById(R.id.control_map_vehicle_balloon_vehicle_name);
			statusText      = (TextView) view.findViewById(R.id.control_map_vehicle_balloon_status      );
			addressText     = (TextView) view.findViewById(R.id.control_map_vehicle_balloon_address     );
		    detailButton    =            view.findViewById(R.id.control_map_vehicle_balloon_button      );
		    detailButton.setOnClickListener(this.clickListener);
		    timeText        = (TextView) view.findViewById(R.id.control_map_vehicle_balloon_time        );
			distanceText    = (TextView) view.findViewById(R.id.control_map_vehicle_balloon_distance_value);
		    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    params.gravity = Gravity.NO_GRAVITY;
		    addView(container, params)         ;

			this.frame = (ViewGroup)view.findViewById(R.id.control_map_vehicle_balloon_frame);
			this.frame.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		}	
		catch (Exception e)
		{
			AppLogger.getInstance(this.getContext());
			AppLogger.errorWithThrowable("Exception caught",e);
			AppUtils.broadcastException(getContext(),this.getClass().getName()) ;
		}

	}

	/**
	 * A null vehicle or null odometer throws here; the catch logs and broadcasts it, and the views
	 * after that point keep their old content.
	 */
	public final void bindVehicle(EventRecord vehicle, String unit) 
	{
		try
		{
			this.vehicle = vehicle;
			
			this.latitude       = vehicle.getLatitude() ;
			this.longitude      = vehicle.getLongitude();
			
			container.setVisibility(VISIBLE)                         ;
			vehicleNameText.setText(vehicle.getVehicleId())          ;
			statusText.setText     (vehicle.getNotes())              ;
			statusText.setTextColor(AppUtils.getStatusColor(this.context, vehicle.getNotes()));
			timeText.setText(DateTimeUtils.formatRelativeDate(getContext(),vehicle.getEventTime()));
			
			// The unit string picks both the number formatting and the unit label below.
			double distance = vehicle.getOdometer().doubleValue(); 
			distanceText.setText(AppUtils.formatDistance(unit, distance)
					 + " " + AppUtils.getDistanceUnit(getContext(), unit));
			
			
			String address = null                                    ;
			
			// A truck number made only of whitespace counts as missing, so it triggers a lookup.
			if (vehicle.getTruckNumber() != null && vehicle.getTruckNumber().trim().equals("")==false)
			{
				address = vehicle.getTruckNumber() ;
			}
			else
			{
				// show a placeholder until the address is resolved in the background
				address = this.context.getString(R.string.address_resolving);
				    
				// A new task is created for each bind. It writes into the record itself, so
				// binding the same record again later skips the lookup.
				AddressResolveTask addrTask = new AddressResolveTask(this);
				
			    addrTask.execute(vehicle);
			}
			addressText.setText(address);
		}
		catch (Exception e)
		{
			AppLogger.getInstance(this.getContext());
			AppLogger.errorWithThrowable("Exception caught",e);
			AppUtils.broadcastException(getContext(),this.getClass().getName()) ;
		}
	}

	/**
	 * Visibility is checked on the inner container, because hide and bindVehicle toggle the
	 * container rather than this view.
	 */
	public final boolean isShowing() 
	{
		return this.container.getVisibility() == View.VISIBLE;
	}

	public final void hide() 
	{
		// GONE also frees the container's layout space.
		this.container.setVisibility(View.GONE);
	}

}
