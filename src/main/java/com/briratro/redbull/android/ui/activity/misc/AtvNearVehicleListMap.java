/*
 * Shows a title-less map of the vehicles kept in the application's shared alert list, together
 * with a marker for the start address or the last GPS fix. onCreate builds the map view, the
 * location balloon, the vehicle markers and the zoom. onResume registers GPS updates and replaces
 * the location marker. onPause removes those updates. mapPoints is filled in onCreate and extended
 * in each onResume, and zoomToPoints fits the map around whatever it holds.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.model.EventRecord;
import com.briratro.redbull.android.di.app.IAddPOIValidation;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.FmAbstractMapActivity;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.control.AddressBalloonView;
import com.briratro.redbull.android.ui.control.MapBalloonOverlay;
import com.briratro.redbull.android.ui.control.TextBalloonView;
import com.briratro.redbull.android.ui.control.VehicleBalloon;
import com.briratro.redbull.android.ui.control.VehicleOverlay;
import com.briratro.redbull.android.ui.control.VehicleOverlayItem;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows a map with various near by machines. Current Location is displayed as
 * well as tapping on machines shows further details.
 *
 */

public class AtvNearVehicleListMap extends FmAbstractMapActivity {

	/**
	 * A MapTouchView created in onCreate. All overlays are attached to it.
	 */
	private MapTouchView mapView;
	private LocationManager locationManager;
	VehicleOverlay vehicleOverlay;
	/**
	 * Filled in onCreate. Each onResume appends the current point again, so earlier positions stay
	 * in the zoom box.
	 */
	private List mapPoints;
	private IAddPOIValidation poiValidation;
	private MapBalloonOverlay myLocationOverlay;

	/**
	 * Created at field initialisation, holding this activity before onCreate has run.
	 */
	private LocationListener locationListener = new MapLocationListener(this);
	private LocationProvider gpsProvider;

	private DriverSession userProfile;

	private GeoPoint currentPoint;

	private View locationView;

	/**
	 * Returns the last GPS fix in truncated microdegrees, or null when there is no fix or the
	 * lookup throws.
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
			}
		} catch (Exception e) {
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());

		}

		return lastKnownPoint;

	}

	/**
	 * Fits the map around the points. Unlike the list screen, padding is added only when both
	 * spans are small, and an empty list zooms out to level 0.
	 */
	private void zoomToPoints(List list) {

		try {
			if (list.size() == 0) {

				mapView.getController().setZoom(0);

			} else {

				Iterator iterator = list.iterator();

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

				// Spans of 5000 and 8000 are both under 20000 and become 25000 and 28000. Spans of
				// 5000 and 30000 fail the test and are used as they are.
				if (Math.abs(minLatitude - maxLatitude) < 20000
						&& Math.abs(minLongitude - maxLongitude) < 20000) {
					mapView.getController().zoomToSpan(
							Math.abs(minLatitude - maxLatitude) + 20000,
							Math.abs(minLongitude - maxLongitude) + 20000);
				} else {
					mapView.getController().zoomToSpan(
							Math.abs(minLatitude - maxLatitude), // get largest
																	// latitude
																	// difference
							Math.abs(minLongitude - maxLongitude) // get largest
																	// longitude
																	// difference
					);
				}

				// The center is the midpoint of the box, truncated toward the lower bound by
				// integer division.
				int nLatCenter = ((maxLatitude - minLatitude) / 2)
						+ minLatitude;
				int nLongCenter = ((maxLongitude - minLongitude) / 2)
						+ minLongitude;
				GeoPoint mapCenter = new GeoPoint(nLatCenter, nLongCenter);

				mapView.getController().animateTo(mapCenter);

			}
		} catch (Exception e) {
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());

		}
	}

	/**
	 * Reports that this map shows no route.
	 */
	protected boolean isRouteDisplayed() {
		return false;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		{
			try {
				// Android requires requestWindowFeature to come before setContentView, so the
				// title bar is removed before the popup layout loads.
				super.onCreate(savedInstanceState);

				// remove title
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.page_misc_near_vehicle_list_popup);

				userProfile = DataManager.getInstance(getApplicationContext()).getCurrentDriver();
				// Without a driver the user is sent to login and the activity closes. Returning
				// here skips all map setup.
				if (userProfile == null) {
					Intent loginIntent = new Intent(this, AtvLogin.class);
					startActivity(loginIntent);
					finish();
					return;
				} else {
					this.poiValidation = (IAddPOIValidation) AppUtils.resolve(
							IAddPOIValidation.class, this);

					LinearLayout mapContainer = (LinearLayout) findViewById(R.id.page_misc_near_vehicle_popup_map);

					// Set up the map and marker location
					String mapProperty = AssetConfig.getInstance(
							getApplicationContext()).getString("map_api_key");
					mapView = new MapTouchView(this, this, mapProperty);
					mapView.setEnabled(true);
					mapView.setClickable(true);
					mapView.setBuiltInZoomControls(true);
					mapView.setSatellite(false);

					mapContainer.addView(mapView);

					locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					Address address = ((AppUIShareData) getApplication())
							.getStartAddress();

					// A stored start address is preferred and shown as formatted text. Otherwise
					// the last GPS fix is used, which may be null.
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

					// The balloon view is added here, and onResume hides it.
					mapView.addView(locationView);

					// Add the vehicles' markers...
					List overlayItems = new ArrayList();
					mapPoints = new ArrayList();

					// Vehicles come from the shared alerts the nearby flow stores. A null list gives no
					// markers, and vehicles missing a coordinate are skipped.
					if (((AppUIShareData) getApplication()).getAlerts() != null) {
						for (Iterator itr = ((AppUIShareData) getApplication())
								.getAlerts().iterator(); itr.hasNext();) {
							EventRecord vehicle = (EventRecord) itr.next();
							if (vehicle.getLatitude() != null
									&& vehicle.getLongitude() != null) {

								GeoPoint point = new GeoPoint(
										(int) (vehicle.getLatitude() * 1E6),
										(int) (vehicle.getLongitude() * 1E6));
								mapPoints.add(point);
								VehicleOverlayItem overlayItem = new VehicleOverlayItem(
										point, vehicle);
								overlayItem.setMarker(getResources()
										.getDrawable(
												R.drawable.ico_page_poi_my_location));
								overlayItems.add(overlayItem);
							}

						}
					}

					// Add my location point...
					if (currentPoint != null) {

						mapView.getController().setZoom(
								mapView.getMaxZoomLevel() - 1);

						mapView.getController().setCenter(currentPoint);
						if (myLocationOverlay != null) {
							mapView.getOverlays().remove(myLocationOverlay);
						}

						myLocationOverlay = new MapBalloonOverlay(
								currentPoint,
								BitmapFactory.decodeResource(getResources(),
										R.drawable.ico_page_poi_my_location),
								locationView, getApplicationContext());
						mapView.getOverlays().add(myLocationOverlay);
						mapPoints.add(currentPoint);

					}

					// Fits the map around every located vehicle and the current point.
					zoomToPoints(mapPoints);

					VehicleBalloon balloon = null;
					if (vehicleOverlay != null) {
						// preserve the balloon if exists
						if (vehicleOverlay.getBalloon() != null) {
							balloon = vehicleOverlay.getBalloon();
						}
						mapView.getOverlays().remove(vehicleOverlay);

					}

					// The dispatch note is passed to the overlay along with the markers and the
					// map view.
					vehicleOverlay = new VehicleOverlay(mapView, overlayItems,
							userProfile.getDispatchNote(),
							getApplicationContext());
					if (balloon != null) {
						vehicleOverlay.attachBalloon(balloon);
					}
					mapView.getOverlays().add(vehicleOverlay);

				}

				if (DataManager.getInstance(getApplicationContext()).getCurrentDriver() == null) {
					Intent loginIntent = new Intent(this, AtvLogin.class);
					startActivity(loginIntent);
				}

			} catch (Exception e) {
				AppLogger.getInstance(getApplicationContext());
				AppLogger.errorWithThrowable("Exception caught", e);
				AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());

			}
		}

	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Unregister up the onLocationChanged listener.
	 */
	@Override
	protected void onPause() {
		try {
			super.onPause();
			// Removes the listener that onResume registered.
			locationManager.removeUpdates(locationListener);

		} catch (Exception e) {
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());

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

			// Hides the location balloon each time the activity resumes.
			locationView.setVisibility(View.GONE);
			// Only the GPS provider is used. Updates arrive at most every 60000 ms and only after
			// moving 1000 m.
			gpsProvider = locationManager
					.getProvider(LocationManager.GPS_PROVIDER);
			if (gpsProvider != null) {
				locationManager.requestLocationUpdates(gpsProvider.getName(),
						60000L, 1000,
						locationListener);
			}

			// Takes the GPS fix first. A stored start address, when present, replaces it in the
			// branch below.
			currentPoint = getLastKnownPoint();
			Address address = ((AppUIShareData) getApplication())
					.getStartAddress();
			if (address != null) {

				// The old marker is removed first, so that resuming does not stack
				// current-location overlays.
				if (myLocationOverlay != null) {
					mapView.getOverlays().remove(myLocationOverlay);
				}

				currentPoint = new GeoPoint(
						(int) (address.getLatitude() * 1E6),
						(int) (address.getLongitude() * 1E6));
				myLocationOverlay = new MapBalloonOverlay(
						currentPoint,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.ico_page_poi_my_location),
						locationView, getApplicationContext());
				mapView.getOverlays().add(myLocationOverlay);
				// The point is appended each time, so repeated resumes grow mapPoints and widen
				// the zoom box.
				mapPoints.add(currentPoint);
				zoomToPoints(mapPoints);

			} else if (currentPoint != null) {

				// Used only when there is no start address but a GPS fix exists. zoomToPoints
				// below replaces this close zoom.
				mapView.getController().setZoom(mapView.getMaxZoomLevel() - 1);

				mapView.getController().setCenter(currentPoint);
				if (myLocationOverlay != null) {
					mapView.getOverlays().remove(myLocationOverlay);
				}

				myLocationOverlay = new MapBalloonOverlay(
						currentPoint,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.ico_page_poi_my_location),
						locationView, getApplicationContext());
				mapView.getOverlays().add(myLocationOverlay);
				mapPoints.add(currentPoint);
				zoomToPoints(mapPoints);
			}

		} catch (Exception e) {
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());

		}

	}

}
