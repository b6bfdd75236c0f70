/*
 * Shows the current driver's nearby vehicles either as a list or on a map, with a two-sided switch
 * choosing which one is visible. onCreate looks up the driver and builds the list adapter, switch,
 * radius text and map view. It places a balloon view for the start address or the last GPS fix,
 * then starts LoadVehiclesTask with this activity. refreshOverlays turns the vehicles list into
 * map markers, adds a marker for the current point and fits the map around them. onResume asks for
 * GPS updates and onPause removes them. onConfigurationChanged rebuilds the layout while keeping
 * the existing map view. Fields without the private modifier can be read and written by
 * same-package classes such as the listeners and the task that receive this activity.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.model.EventRecord;
import com.briratro.redbull.android.data.model.LatLong;
import com.briratro.redbull.android.di.app.IAddPOIValidation;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.control.AddressBalloonView;
import com.briratro.redbull.android.ui.control.CtrlSwitch;
import com.briratro.redbull.android.ui.control.MapBalloonOverlay;
import com.briratro.redbull.android.ui.control.SwitchSelectListener;
import com.briratro.redbull.android.ui.control.TextBalloonView;
import com.briratro.redbull.android.ui.control.VehicleBalloon;
import com.briratro.redbull.android.ui.control.VehicleOverlay;
import com.briratro.redbull.android.ui.control.VehicleOverlayItem;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigationMap;
import com.briratro.redbull.android.util.AppPreferences;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AtvNearVehicleList extends AtvSliderNavigationMap {
	private ListView vehicleList;
	private CtrlSwitch distanceSwitch;
	private TextView topBarText;

	private NearVehicleMapView mapView;
	private LinearLayout mapContainer;
	private MapBalloonOverlay myLocationOverlay;
	/**
	 * Package-visible. refreshOverlays replaces it on every call and carries an open balloon over
	 * to the new overlay.
	 */
	VehicleOverlay vehicleOverlay;
	/**
	 * Rebuilt on each refreshOverlays call. Holds one GeoPoint in microdegrees per located
	 * vehicle, plus the current point, as input for zoomToPoints.
	 */
	private List mapPoints;

	/**
	 * Both lists start out empty in onCreate, before the load task runs. refreshOverlays casts
	 * every entry of vehicles to EventRecord.
	 */
	List searchResults;
	List vehicles;
	private LocationManager locationManager;
	EventRecord currentVehicle;
	private GeoPoint currentPoint;
	/**
	 * False means the list is shown first. updateViewMode reads this flag whenever the mode has to
	 * be applied.
	 */
	boolean showMap = false;
	NearVehicleListAdapter vehicleAdapter;
	DataManager sessionManager; // Used to check if there is still an active
								// session
	View progressBar;
	/**
	 * Read from preferences in onCreate only; onConfigurationChanged reuses the value already
	 * held. The top bar shows it cast to int, so 7.9 appears as 7.
	 */
	float searchRadius;

	/**
	 * Created during field initialisation, before onCreate has run, so the listeners hold this
	 * activity while most of its fields are still null.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new VehicleItemClickListener(
			this);

	private SwitchSelectListener switchListener = new SwitchSideListener(this);
	private LocationListener locationListener = new NearVehicleLocationListener(
			this);

	private LocationProvider gpsProvider;

	DriverSession userProfile;

	private View locationView;

	private IAddPOIValidation poiValidation;

	/**
	 * Fits the map to the bounding box of the GeoPoints and animates to the box's middle. An empty
	 * list zooms fully out to level 0. Example: latitudes 40000000 and 40010000 give a span of
	 * 10000 + 20000 = 30000 and a center latitude of 40005000.
	 */
	private void zoomToPoints(List list) {
		try {
			if (list.size() == 0) {

				mapView.getController().setZoom(0);

			} else {

				Iterator iterator = list.iterator();

				// These sentinels make the first point replace all four bounds.
				int minLatitude = Integer.MAX_VALUE;
				int maxLatitude = Integer.MIN_VALUE;
				int minLongitude = Integer.MAX_VALUE;
				int maxLongitude = Integer.MIN_VALUE;

				while (iterator.hasNext()) {
					GeoPoint point = (GeoPoint) iterator.next();

					minLatitude = Math.min(point.getLatitudeE6(), minLatitude);
					minLongitude = Math
							.min(point.getLongitudeE6(), minLongitude);
					maxLatitude = Math.max(point.getLatitudeE6(), maxLatitude);
					maxLongitude = Math
							.max(point.getLongitudeE6(), maxLongitude);
				}

				// The 20000 microdegree padding keeps the span above zero when there is only one
				// point, or when every point is the same: a span of 0 becomes 20000.
				mapView.getController().zoomToSpan(
						Math.abs(minLatitude - maxLatitude) + 20000,
						Math.abs(minLongitude - maxLongitude) + 20000);

				// The integer division truncates toward the lower bound, so min 3 and max 8 give a
				// center of 5.
				int nLatCenter = ((maxLatitude - minLatitude) / 2)
						+ minLatitude;
				int nLongCenter = ((maxLongitude - minLongitude) / 2)
						+ minLongitude;
				GeoPoint mapCenter = new GeoPoint(nLatCenter, nLongCenter);

				mapView.getController().animateTo(mapCenter);

			}
		} catch (Exception e) {
			// Failures are logged and broadcast but not rethrown, so the map keeps whatever zoom
			// and center it already had.
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(getApplicationContext(), this
					.getClass().getName());

		}
	}

	/**
	 * Returns the GPS provider's last known fix as a GeoPoint in microdegrees. It returns null
	 * when there is no fix or the lookup throws. The int cast truncates toward zero, so 12.3456789
	 * becomes 12345678.
	 */
	private GeoPoint getLastKnownPoint() {

		GeoPoint lastKnownPoint = null;

		try {
			Location location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				int latitude = (int) (location.getLatitude() * 1E6);
				int longitude = (int) (location.getLongitude() * 1E6);
				lastKnownPoint = new GeoPoint(latitude, longitude);

				LatLong point = new LatLong();
				point.setLatitude((float) (lastKnownPoint.getLatitudeE6() / 1E6));
				point.setLongitude((float) (lastKnownPoint.getLongitudeE6() / 1E6));

			} else {
				lastKnownPoint = null;
			}
		} catch (Exception e) {
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(getApplicationContext(), this
					.getClass().getName());

		}
		return lastKnownPoint;

	}

	/**
	 * Updates the screen elements to show either the table view or map view
	 * based on what is being requested
	 */
	final void updateViewMode() {
		// The side that is enabled is the mode the user can switch to. Map mode leaves the left
		// side enabled and list mode leaves the right side enabled.
		if (showMap) {
			mapContainer.setVisibility(View.VISIBLE);
			distanceSwitch.setRightEnabled(false);
			vehicleList.setVisibility(View.GONE);
			distanceSwitch.setLeftEnabled(true);
		} else {
			mapContainer.setVisibility(View.GONE);
			distanceSwitch.setRightEnabled(true);
			vehicleList.setVisibility(View.VISIBLE);
			distanceSwitch.setLeftEnabled(false);
		}
	}

	/**
	 * Updates the vehicles that are overlaid on the map.
	 */
	final void refreshOverlays() {

		// Fresh lists are built on each call, so vehicles that were dropped since the last call
		// lose their markers.
		List overlayItems = new ArrayList();
		mapPoints = new ArrayList();

		// When vehicles is null the whole refresh is skipped, including the current-location
		// marker.
		if (vehicles != null) {
			for (Iterator itr = vehicles.iterator(); itr.hasNext();) {
				EventRecord vehicle = (EventRecord) itr.next();
				// A vehicle without both coordinates gets no marker and does not count toward the
				// zoom box.
				if (vehicle.getLatitude() != null
						&& vehicle.getLongitude() != null) {

					GeoPoint point = new GeoPoint(
							(int) (vehicle.getLatitude() * 1E6),
							(int) (vehicle.getLongitude() * 1E6));
					mapPoints.add(point);
					VehicleOverlayItem overlayItem = new VehicleOverlayItem(
							point, vehicle);
					overlayItem.setMarker(getResources().getDrawable(
							R.drawable.ico_page_poi_my_location));
					overlayItems.add(overlayItem);
				}

			}

			// When a start address is set, it replaces currentPoint on every refresh, so the
			// address beats the GPS fix chosen in onCreate.
			Address address = ((AppUIShareData) getApplication())
					.getStartAddress();

			if (address != null) {
				currentPoint = new GeoPoint(
						(int) (address.getLatitude() * 1E6), (int) (address
								.getLongitude() * 1E6));
			}

			// Add my location point...
			if (currentPoint != null) {

				// The close zoom and centering here are overridden by zoomToPoints further down,
				// which fits the map around the vehicles as well.
				mapView.getController().setZoom(mapView.getMaxZoomLevel() - 1);

				mapView.getController().setCenter(currentPoint);
				// The old marker is removed first, so repeated refreshes do not stack
				// current-location overlays.
				if (myLocationOverlay != null) {
					mapView.getOverlays().remove(myLocationOverlay);
				}

				myLocationOverlay = new MapBalloonOverlay(
						currentPoint,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.ico_page_poi_my_location),
						locationView, getApplicationContext());
				mapView.getOverlays().add(myLocationOverlay);
				// The current point goes into the zoom box, so the user's position stays on screen
				// next to the vehicles.
				mapPoints.add(currentPoint);
			}

			zoomToPoints(mapPoints);

			// Keeps any open vehicle balloon across the overlay rebuild, so a popup the user
			// opened survives new data.
			VehicleBalloon balloon = null;
			if (vehicleOverlay != null) {
				// preserve the balloon if exists
				if (vehicleOverlay.getBalloon() != null) {
					balloon = vehicleOverlay.getBalloon();
				}
				mapView.getOverlays().remove(vehicleOverlay);
			}

			// The driver's dispatch note is passed in. The top bar uses the same value to choose
			// between km and miles.
			vehicleOverlay = new VehicleOverlay(mapView, overlayItems,
					userProfile.getDispatchNote(), getApplicationContext());
			if (balloon != null) {
				vehicleOverlay.attachBalloon(balloon);
			}
			mapView.getOverlays().add(vehicleOverlay);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected final Class getActivityClass() {
		// Returns the runtime class, so a subclass reports itself and not this class.
		return this.getClass();
	}

	/**
	 * Rebuilds the whole layout after a configuration change. The state held in fields is kept and
	 * reapplied to the new views.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);

			if (mapContainer != null) {
				// The map view is detached from the old container first, because Android refuses
				// to add a view that still has a parent to the new container.
				mapContainer.removeView(mapView);
			}
			setContentView(R.layout.page_misc_near_vehicle_list);
			setupNavigation();
			super.setTitle(getString(R.string.nav_menu_group_misc_near_vehicles));

			// Without a driver the activity finishes. The session check after this block still
			// runs in that case.
			userProfile = DataManager.getInstance(getApplicationContext()).getCurrentDriver();
			if (userProfile == null) {
				finish();
			} else {

				vehicleAdapter = new NearVehicleListAdapter(this, (byte) 0);

				vehicleList = (ListView) findViewById(R.id.page_misc_near_vehicle_list);
				vehicleList.setAdapter(vehicleAdapter);
				vehicleList.setOnItemClickListener(itemClickListener);

				distanceSwitch = (CtrlSwitch) findViewById(R.id.page_misc_near_vehicle_switch);
				distanceSwitch.setLeftText(getString(R.string.page_misc_near_vehicle_switch_left));
				distanceSwitch.setRightText(getString(R.string.page_misc_near_vehicle_switch_right));
				distanceSwitch.setListener(switchListener);

				// Resets the switch to its list-mode state. updateViewMode further down then
				// applies the real mode from showMap.
				distanceSwitch.setRightEnabled(true);
				distanceSwitch.setLeftEnabled(false);

				topBarText = (TextView) findViewById(R.id.page_misc_near_vehicle_top_bar_text);

				// A dispatch note equal to "kmph" chooses the km text. Any other value, including
				// null, chooses miles. The [DISTANCE_NUMBER] placeholder is then filled with the
				// truncated radius.
				String customText = userProfile.getDispatchNote() != null
						&& userProfile.getDispatchNote()
								.equals("kmph") ? getString(R.string.page_near_vehicle_top_bar_text_km)
						: getString(R.string.page_near_vehicle_top_bar_text_milies);
				topBarText.setText(customText.replace("[DISTANCE_NUMBER]",
						String.valueOf((int) searchRadius)));

				// The map view built in onCreate is reused, so the map keeps its overlays. A new
				// one is built only when none exists.
				if (mapView == null) {

					String mapProperty = AssetConfig.getInstance(
							getApplicationContext()).getString("map_api_key");
					mapView = new NearVehicleMapView(this, this, mapProperty);
					mapView.setEnabled(true);
					mapView.setClickable(true);
					mapView.setBuiltInZoomControls(true);
					mapView.setSatellite(false);

				}

				mapContainer = (LinearLayout) findViewById(R.id.page_misc_near_vehicle_map);
				mapContainer.addView(mapView);
				updateViewMode();

				progressBar = findViewById(R.id.control_action_bar_progress);

				// Get rid of progress bar
				progressBar.setVisibility(View.INVISIBLE);

				// Redraws the new list view from the adapter.
				vehicleAdapter.notifyDataSetChanged();

				// Redraws the markers on the reused map view with the current vehicle data.
				refreshOverlays();

			}

			// If no session was found, there has been an error, go to login
			// screen
			if (this.sessionManager.getCurrentDriver() == null) {
				Intent loginIntent = new Intent(this, AtvLogin.class);
				startActivity(loginIntent);
			}

		} catch (Exception e) {
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(getApplicationContext(), this
					.getClass().getName());

		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Loads the layout before super.onCreate runs, so the views exist when the base class is
		// set up.
		try {
			setContentView(R.layout.page_misc_near_vehicle_list);
			super.onCreate(savedInstanceState);

			super.setTitle(getString(R.string.nav_menu_group_misc_near_vehicles));
			userProfile = DataManager.getInstance(getApplicationContext()).getCurrentDriver();
			// Without a driver the user is sent to login and the activity closes. Returning here
			// skips all setup.
			if (userProfile == null) {
				Intent loginIntent = new Intent(this, AtvLogin.class);
				startActivity(loginIntent);
				finish();
				return;
			} else {
				// Resolved at run time. It is used below to format the start address into the
				// balloon text.
				this.poiValidation = (IAddPOIValidation) AppUtils.resolve(
						IAddPOIValidation.class, this);

				vehicleAdapter = new NearVehicleListAdapter(this, (byte) 0);

				vehicleList = (ListView) findViewById(R.id.page_misc_near_vehicle_list);
				vehicleList.setAdapter(vehicleAdapter);
				vehicleList.setOnItemClickListener(itemClickListener);

				distanceSwitch = (CtrlSwitch) findViewById(R.id.page_misc_near_vehicle_switch);
				distanceSwitch.setLeftText(getString(R.string.page_misc_near_vehicle_switch_left));
				distanceSwitch.setRightText(getString(R.string.page_misc_near_vehicle_switch_right));
				distanceSwitch.setListener(switchListener);

				distanceSwitch.setRightEnabled(true);
				distanceSwitch.setLeftEnabled(false);

				topBarText = (TextView) findViewById(R.id.page_misc_near_vehicle_top_bar_text);

				AppPreferences prefs = AppPreferences
						.getInstance(getApplicationContext());
				// The radius must be known before the top bar text below is built.
				searchRadius = prefs.getNearestRadius();

				String customText = userProfile.getDispatchNote() != null
						&& userProfile.getDispatchNote()
								.equals("kmph") ? getString(R.string.page_near_vehicle_top_bar_text_km)
						: getString(R.string.page_near_vehicle_top_bar_text_milies);
				topBarText.setText(customText.replace("[DISTANCE_NUMBER]",
						String.valueOf((int) searchRadius)));

				mapContainer = (LinearLayout) findViewById(R.id.page_misc_near_vehicle_map);

				// Set up the map and marker location
				String mapProperty = AssetConfig.getInstance(
						getApplicationContext()).getString("map_api_key");
				mapView = new NearVehicleMapView(this, this, mapProperty);
				mapView.setEnabled(true);
				mapView.setClickable(true);
				mapView.setBuiltInZoomControls(true);
				mapView.setSatellite(false);

				mapContainer.addView(mapView);

				// Needed by getLastKnownPoint below and later by onResume and onPause.
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				Address address = ((AppUIShareData) getApplication())
						.getStartAddress();

				// A stored start address is preferred and gets a text balloon. Otherwise the last
				// GPS fix is used with an address balloon, and currentPoint stays null when there
				// is no fix.
				if (address != null) {
					currentPoint = new GeoPoint(
							(int) (address.getLatitude() * 1E6),
							(int) (address.getLongitude() * 1E6));
					locationView = new TextBalloonView(
							getApplicationContext(),
							poiValidation.formatAddress(address,
									getString(R.string.address_unknow)));

				} else {
					currentPoint = getLastKnownPoint();
					locationView = new AddressBalloonView(
							getApplicationContext());
				}

				// The balloon view is added to the map hidden. MapBalloonOverlay receives the same
				// view in refreshOverlays.
				mapView.addView(locationView);
				locationView.setVisibility(View.INVISIBLE);

				updateViewMode();

				// Stored so that onConfigurationChanged can check the session later.
				sessionManager = DataManager.getInstance(this);

				// If no session was found, there has been an error, go to login
				// screen
				if (this.sessionManager.getCurrentDriver() == null) {
					Intent loginIntent = new Intent(this, AtvLogin.class);
					startActivity(loginIntent);
				}

				progressBar = findViewById(R.id.control_action_bar_progress);

				// Get rid of progress bar
				progressBar.setVisibility(View.INVISIBLE);

				// The lists start empty, so code that reads them before the task fills them finds
				// no vehicles.
				searchResults = new ArrayList();
				vehicles = new ArrayList();

				AppPreferences prefs2 = AppPreferences
						.getInstance(getApplicationContext());
				searchRadius = prefs2.getNearestRadius();

				// Fire off task to update list
				new LoadVehiclesTask(this, (byte) 0).execute();
			}
			// If no session was found, there has been an error, go to login
			// screen
			if (this.sessionManager.getCurrentDriver() == null) {
				Intent loginIntent = new Intent(this, AtvLogin.class);
				startActivity(loginIntent);
			}

		} catch (Exception e) {
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(getApplicationContext(), this
					.getClass().getName());

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/** {@inheritDoc} */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first Back press, with no repeat, is handled: it opens the slider when its
		// content is visible and consumes the key. Every other key returns false without reaching
		// the superclass.
		boolean isReturn = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (sliderPanel != null && sliderPanel.isContentVisible()) {
				sliderPanel.open();
				isReturn = true;
			} else {
				isReturn = super.onKeyDown(keyCode, event);
			}
		}

		return isReturn;
	}

	@Override
	protected void onPause() {
		try {
			// Removes the listener that onResume registered, so no GPS updates arrive while the
			// activity is paused.
			super.onPause();
			// Stops the GPS updates started in onResume.
			locationManager.removeUpdates(locationListener);
		} catch (Exception e) {
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(getApplicationContext(), this
					.getClass().getName());

		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Register up the onLocationChanged listener to receive location updates.
	 */
	@Override
	protected void onResume() {
		try {
			super.onResume();

			// Only the GPS provider is used; a device without it gets no updates. Updates arrive
			// at most every 60000 ms and only after moving 1000 m.
			gpsProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
			if (gpsProvider != null) {
				locationManager.requestLocationUpdates(gpsProvider.getName(),
						60000L, 1000,
						locationListener);
			}
		} catch (Exception e) {
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(getApplicationContext(), this
					.getClass().getName());

		}

	}

}
