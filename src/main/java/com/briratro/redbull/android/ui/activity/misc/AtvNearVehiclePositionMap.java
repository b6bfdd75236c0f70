/*
 * Shows a map centred on the device's last known location or on an address stored as the shared
 * start address, marked by a location overlay with an address balloon. onCreate checks for a
 * driver session, builds the map view and balloon, and seeds position from the last GPS or network
 * fix, starting a reverse-geocode task for it. onResume places the overlay, preferring the start
 * address in AppUIShareData over that fix, and starts GPS updates that onPause removes. The
 * position, locationOverlay and satelliteMode fields carry state between callbacks and menu
 * actions, and onConfigurationChanged rebuilds the layout around the same map view.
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
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.model.LatLong;
import com.briratro.redbull.android.di.app.IAddPOIValidation;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.assignment.AtvRegistration;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.control.MapBalloonOverlay;
import com.briratro.redbull.android.ui.control.PoiLocationBalloon;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigationMap;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.android.maps.GeoPoint;

import java.util.Stack;

/**
 * draw the map view
 * 
 */
public class AtvNearVehiclePositionMap extends AtvSliderNavigationMap {
	
	PositionMapView mapView;
	GeoPoint position;
	Address address;
	PoiLocationBalloon balloon;
	EditText searchBox;
	private Button searchButton;
	private LinearLayout mapLayout;
	private LocationManager locationManager;
	private LocationProvider locationProvider;
    /**
     * Current location marker; every path that adds a new one removes this one first, so together
     * they leave at most one on the map.
     */
    MapBalloonOverlay locationOverlay;
    
	private DriverSession userSession;
    IAddPOIValidation poiValidation;
	
	/**
	 * Remembers the menu's map or satellite choice so onResume and a map view rebuilt in
	 * onConfigurationChanged can reapply it.
	 */
	private boolean satelliteMode;

	private View.OnClickListener balloonClickListener = new NearbyListClickListener(this);
	Handler handler = new Handler();
	public final Runnable refreshTask = new PoiLongPressRunnable(this);
	
	/**
	 * Built before onCreate runs; onConfigurationChanged reattaches this same instance to the
	 * recreated search button.
	 */
	private View.OnClickListener searchClickListener = new AddressSearchClickListener(this);
	private LocationListener locationListener     = new PositionLocationListener(this);
	

	public AtvNearVehiclePositionMap() {
		super();
		satelliteMode = false;
	}
	
	@Override
	protected final Class getActivityClass()
	{
		return getClass();
	}

	/**
	 * Reads only cached fixes, GPS first and network as fallback, without waiting for a new one,
	 * and returns null when neither has a fix or any exception occurs. When a fix exists it also
	 * starts a ReverseGeocodeTask as a side effect, so each call, including the find-me menu item,
	 * issues a new lookup.
	 */
	private GeoPoint getLastKnownPoint() {

		GeoPoint point = null;
		try {
			// Get the last known GPS coordinates
			Location loc = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// If the GPS fails the extract the data from the last known network location
			if (loc == null) 
				loc = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc != null) {
				// Degrees become integer microdegrees truncated toward zero by the cast, so
				// latitude 48.8583701 gives 48858370.
				int p1 = (int) (loc.getLatitude() * 1000000);
				int p2 = (int) (loc.getLongitude() * 1000000);
				point = new GeoPoint(p1, p2);
				LatLong geoPoint2 = new LatLong();
				// The task gets values derived from the truncated E6 point, not from loc: 48858370
				// / 1E6 is 48.85837, which is then narrowed to float.
				geoPoint2.setLatitude((float)(point.getLatitudeE6() / 1E6));
				geoPoint2.setLongitude((float)(point.getLongitudeE6() / 1E6));
				// trigger reverse geocoding of the point
				ReverseGeocodeTask reverseGeocodeTask = new ReverseGeocodeTask(this, (byte) 0);
				reverseGeocodeTask.execute(new LatLong[]{geoPoint2});
			}
		}
		catch(Exception ex) {
			AppLogger.getInstance(getApplicationContext()).errorWithThrowable("Exception caught", ex);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}
		return point;
	}
	
	    
	/**
	 * Run after user select an address
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

    	// Only request code 101 with RESULT_OK is handled; the address comes from the
    	// application's shared start address, not from the result intent, and is formatted with
    	// the unknown-address string as the second argument.
    	if (requestCode == 101 && resultCode == RESULT_OK)  {
    		//Get selected address
            address = ((AppUIShareData)getApplication()).getStartAddress();
            balloon.setAddress(this.poiValidation.formatAddress(address, getString(R.string.address_unknow)));
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Screen orientation change
	 * redraw the map
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// The map view must leave mapLayout before setContentView, since a view that still has
			// a parent cannot be added to the new layout; the centre and the search text are saved
			// first and restored after the rebuild.
			super.onConfigurationChanged(newConfig);

			// memorize the center
			GeoPoint saveCenter = position;
			//Detach the map view from its layout
			if (mapLayout != null) mapLayout.removeView(mapView);
			// memorize current content of search box
			String oldSearchBox = searchBox.getText().toString();			
			//Redraw the view
			setContentView(R.layout.page_misc_near_vehicle_position_map);
	        setupNavigation();

			super.setTitle(getString(R.string.page_misc_near_vehicle_position_title));
			
			// The old view references point into the discarded tree, so each one is looked up
			// again.
			searchBox = (EditText) findViewById(R.id.page_misc_near_vehicle_position_map_search_box);
			searchButton =(Button) findViewById(R.id.page_misc_near_vehicle_position_map_search_bt);

			// restore the content of search box
			searchBox.setText(oldSearchBox);
			searchButton.setOnClickListener(searchClickListener);
			
			mapLayout = (LinearLayout) findViewById(R.id.page_misc_near_vehicle_position_map_layout);
			// mapView normally survives from onCreate and is only re-added; it is built here only
			// if null, using satelliteMode rather than false.
			if (mapView == null) {
				AssetConfig configParameters = AssetConfig.getInstance(getApplicationContext());
				String apiKey = configParameters.getString("map_api_key");
				mapView = new PositionMapView(this, this, apiKey);
				mapView.setEnabled(true);
				mapView.setClickable(true);
				mapView.setBuiltInZoomControls(true);	
				mapView.setSatellite(satelliteMode);
			}
			mapLayout.addView(mapView);	
			// restore the center
			position = saveCenter;
		}
		catch(Exception ex) {
			AppLogger.getInstance(getApplicationContext()).errorWithThrowable("Exception caught", ex);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}

	}

	  /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			setContentView(R.layout.page_misc_near_vehicle_position_map);
			super.onCreate(savedInstanceState);
			
			super.setTitle(getString(R.string.page_misc_near_vehicle_position_title));
			
			// A null session opens login and finishes, leaving every view field null.
			userSession = DataManager.getInstance(getApplicationContext()).getCurrentDriver();
			// If not logged in or lost contact, go to the login activity.
			if (userSession == null) {
				startActivity(new Intent(this, AtvLogin.class));
				finish();
			}
			else {
				this.poiValidation = (IAddPOIValidation) AppUtils.resolve(IAddPOIValidation.class, this);
				
	            // Clear the previously selected address
	            ((AppUIShareData)getApplication()).setStartAddress(null);
	
				// Since the shared start address was cleared just above, the first onResume
				// centres on the last known fix unless an address is stored meanwhile.
				searchBox = (EditText) findViewById(R.id.page_misc_near_vehicle_position_map_search_box);
				searchButton =(Button) findViewById(R.id.page_misc_near_vehicle_position_map_search_bt);
				searchButton.setOnClickListener(searchClickListener);
			   // set up mapView
				mapLayout = (LinearLayout) findViewById(R.id.page_misc_near_vehicle_position_map_layout);
				AssetConfig configParameters = AssetConfig.getInstance(getApplicationContext());
				String apiKey = configParameters.getString("map_api_key");
				mapView = new PositionMapView(this, this, apiKey);
				mapView.setEnabled(true);
				mapView.setClickable(true);
				mapView.setBuiltInZoomControls(true);	
				mapView.setSatellite(false);
				satelliteMode = false;
				mapLayout.addView(mapView);
	
				// retrieve location Manager
				locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
				// locationManager must be set before this call, which reads from it; position
				// stays null when no fix is cached.
				position = getLastKnownPoint();
				// get balloon for the map
				balloon = new PoiLocationBalloon(getApplicationContext(),balloonClickListener, getString(R.string.address_resolving),getString(R.string.ctrl_ballon_find_nearest));
			    mapView.addView(balloon);
			}
		}
		catch(Exception ex) {
			// Any exception is logged and broadcast with this class name, and the activity stays
			// open with only the fields set so far.
			AppLogger.getInstance(getApplicationContext()).errorWithThrowable("Exception caught", ex);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Ids 1 and 2 are matched in onOptionsItemSelected; the second title names the mode
			// the map would switch to.
			menu.add(0, 1 , 0, getString(R.string.page_poi_add_menu_find_me));
			if (this.mapView.isSatellite())
				menu.add(0, 2, 0, getString(R.string.page_map_menu_map));
			else
				menu.add(0, 2, 0, getString(R.string.page_map_menu_satellite));
		}
		catch(Exception ex) {
			AppLogger.getInstance(getApplicationContext()).errorWithThrowable("Exception caught", ex);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}
		return super.onCreateOptionsMenu(menu);
	}




	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never reaches super, so the superclass's back handling is not run; with the slider
		// content visible, the panel's open() runs instead of navigating.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(sliderPanel!=null && sliderPanel.isContentVisible())
				sliderPanel.open();
			else
			{
				Stack stack = ((AppUIShareData)getApplication()).getScreenStack();			

				// With one entry its class is relaunched without popping; with more, the top is
				// popped and the new top launched, so [A, B, C] becomes [A, B] and B starts. An
				// empty stack leaves the activity as it is.
				if(stack.size() == 1)
				{
					Class cls = (Class) stack.peek();
					Intent i = new Intent();
					i.setClass(this, cls);
					startActivity(i);
					finish();
				}
				else if(stack.size() > 1)
				{
					stack.pop();
					Intent i = new Intent();
					i.setClass(this, (Class)stack.peek());
					startActivity(i);
					finish();
				}
			}
		    return false;
		}
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case 1:
				// Retrieve the last known location
				position = getLastKnownPoint();
				// A null fix leaves the map untouched; otherwise it zooms to one step below
				// maximum, centres and swaps in a new overlay.
				if (position != null) {
	            	//Zoom in the Google Map
	                mapView.getController().setZoom(mapView.getMaxZoomLevel() - 1);
	            	mapView.getController().setCenter(position);
			        if (locationOverlay != null)
			        	mapView.getOverlays().remove(locationOverlay);
			        locationOverlay = new MapBalloonOverlay(position, BitmapFactory.decodeResource(getResources(), R.drawable.ico_page_poi_my_location), balloon, getApplicationContext());
	                mapView.getOverlays().add(locationOverlay);
			        mapView.getController().animateTo(position);
				} 
				break;
		    case 2:
		    	// satelliteMode is updated along with the map so the choice survives onResume, and
		    	// the item is retitled to the other mode.
		    	if (this.mapView.isSatellite()) {
		    		this.mapView.setSatellite(false);
		    		satelliteMode = false;
		    		item.setTitle(getString(R.string.page_map_menu_satellite));
		    	}
		    	else {
		    		this.mapView.setSatellite(true);
		    		satelliteMode = true;
		    		item.setTitle(getString(R.string.page_map_menu_map));
		    	}
		    	break;
			}
		}
		catch(Exception ex) {
			AppLogger.getInstance(getApplicationContext()).errorWithThrowable("Exception caught", ex);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
			// Pairs with requestLocationUpdates in onResume. The login branch finishes in onCreate,
			// so it does not reach here.
			this.locationManager.removeUpdates(locationListener);
		}
		catch(Exception ex) {
			AppLogger.getInstance(getApplicationContext()).errorWithThrowable("Exception caught", ex);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			mapView.setSatellite(satelliteMode);
			// When the session is neither paused nor offline, AtvRegistration is moved to the top
			// of the screen stack, removed first so it appears once, and started; this activity is
			// not finished and the rest of onResume still runs.
			if (!userSession.isPaused() && !userSession.isOffline()) {
				((AppUIShareData)this.getApplication()).getScreenStack().remove(AtvRegistration.class);
				((AppUIShareData)this.getApplication()).getScreenStack().push(AtvRegistration.class);
				Intent i = new Intent();
				i.setClass(this, AtvRegistration.class);
				startActivity(i);
			}
			//Hide any balloon
			balloon.setVisibility(View.GONE);
			
			locationProvider = this.locationManager.getProvider(LocationManager.GPS_PROVIDER);
			// Updates are asked for only when a GPS provider exists, at most every 60000 ms and
			// 1000 m, using the listener instance that onPause removes.
			if (locationProvider != null)
				locationManager.requestLocationUpdates(locationProvider.getName(), 60000L, 1000, locationListener);
	        
			// Get Address selected in Source Address
	        Address addr = ((AppUIShareData)this.getApplication()).getStartAddress();
			// A shared start address wins over the fix; it is not cleared here, so each resume
			// re-centres on it until onCreate clears it again.
			if (addr != null) {
		        if (locationOverlay != null)
		        	mapView.getOverlays().remove(locationOverlay);

		        position = new GeoPoint(
	                    (int) (addr.getLatitude() * 1E6), 
	                    (int) (addr.getLongitude() * 1E6));
		        this.locationOverlay = new MapBalloonOverlay(position, BitmapFactory.decodeResource(getResources(), R.drawable.ico_page_poi_my_location), balloon, getApplicationContext());
		        mapView.getOverlays().add(locationOverlay);
		        
		        mapView.getController().animateTo(position); 
		        // zoomToSpan takes microdegrees, so 14000 asks for about 0.014 degrees in latitude
		        // and longitude.
		        mapView.getController().zoomToSpan(14000, 14000);		        
		        
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
		        // The overlay's onTap is called at its own point, as a tap on the marker would be,
		        // after the soft keyboard is hidden.
		        this.locationOverlay.onTap(position, mapView);
			}
			else if (position != null) {
            	//Zoom in the Google Map
                mapView.getController().setZoom(mapView.getMaxZoomLevel() - 1);
            	mapView.getController().setCenter(position);
		        if (locationOverlay != null)
		        	mapView.getOverlays().remove(locationOverlay);
		        locationOverlay = new MapBalloonOverlay(position, BitmapFactory.decodeResource(getResources(), R.drawable.ico_page_poi_my_location), balloon, getApplicationContext());
                mapView.getOverlays().add(locationOverlay);
                locationOverlay.onTap(position, mapView);
		        mapView.getController().animateTo(position);
			}
		}
		catch(Exception ex) {
			AppLogger.getInstance(getApplicationContext()).errorWithThrowable("Exception caught", ex);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}
	}
}
