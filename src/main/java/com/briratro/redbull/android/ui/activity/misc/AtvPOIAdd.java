/*
 * Shows a map with a balloon built with the add-POI string, centred on the device's last known
 * location or on an address stored as the shared start address. onCreate checks for a driver
 * session, builds the map view and balloon, and seeds position from the last GPS or network fix,
 * starting an address lookup task for it. onResume places a location overlay, preferring the start
 * address in AppUIShareData, which it then clears and keeps in selectedAddress. The position and
 * locationOverlay fields carry state between the lifecycle callbacks and the find-me menu item.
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
public class AtvPOIAdd extends AtvSliderNavigationMap{
	
	TouchMapView mapView;
	GeoPoint position;
	Address address;
	PoiLocationBalloon balloon;
	EditText searchBox;
	private Button searchButton;
	/**
	 * Holds the last start address consumed by onResume, which survives the shared value being
	 * cleared.
	 */
	Address selectedAddress;
	private LinearLayout mapLayout;
	IAddPOIValidation poiValidation;
    private LocationManager locationManager;
    private LocationProvider locationProvider;
    /**
     * Current location marker; each path that adds one removes the previous one first.
     */
    MapBalloonOverlay locationOverlay;
	
	private DriverSession userSession;
	
	/**
	 * Balloon and search listeners are built in field initializers, so they exist before onCreate
	 * wires them to views.
	 */
	private View.OnClickListener balloonClickListener = new PoiDetailClickListener(this);

	/**
	 * new Handler() binds to the looper of the constructing thread; refreshTask is a public
	 * runnable built around this activity.
	 */
	Handler handler = new Handler();
	public final Runnable refreshTask = new MyLocationRunnable(this);
	
	private View.OnClickListener searchClickListener = new AddressSearchClickListener2(this);
	private LocationListener locationListener = new EmptyLocationListener(this);
	

	public AtvPOIAdd() {
		super();
	}
	
	
	@Override
	protected final Class getActivityClass()
	{
		return getClass();
	}

	/**
	 * Reads only cached fixes, GPS first then network, and returns null when neither has one or
	 * any exception occurs. Each successful call also starts a PoiAddressLookupTask for the point,
	 * so the find-me item triggers a new lookup every time.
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
				// Microdegrees by truncating cast: longitude 2.2944813 becomes 2294481.
				int p1 = (int) (loc.getLatitude() * 1000000);
				int p2 = (int) (loc.getLongitude() * 1000000);
				point = new GeoPoint(p1, p2);
				LatLong geoPoint2 = new LatLong();
				// The lookup receives the truncated point converted back, 2294481 / 1E6 =
				// 2.294481, narrowed to float.
				geoPoint2.setLatitude((float)(point.getLatitudeE6() / 1E6));
				geoPoint2.setLongitude((float)(point.getLongitudeE6() / 1E6));
				// trigger reverse geocoding of the point
				PoiAddressLookupTask lookupTask  = new PoiAddressLookupTask(this, (byte) 0);
				lookupTask.execute(new LatLong[]{geoPoint2});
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

    	// Handles only request 101 with RESULT_OK, reading the address from the shared start
    	// address rather than the intent and formatting it into the balloon.
    	if (requestCode == 101 && resultCode == RESULT_OK)  {
    		//Get selected address
            address = ((AppUIShareData)getApplication()).getStartAddress();
            this.balloon.setAddress(this.poiValidation.formatAddress(address, this.getString(R.string.address_unknow)));
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	  /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			setContentView(R.layout.page_poi_add_position_map);
			super.onCreate(savedInstanceState);

			super.setTitle(getString(R.string.page_poi_add_title));
	
			// Without a driver session the login screen opens and this activity finishes, so no
			// view field is set.
			userSession = DataManager.getInstance(getApplicationContext()).getCurrentDriver();
			// If not logged in or lost contact, go to the login activity.
			if (userSession == null) {
				startActivity(new Intent(this, AtvLogin.class));
				finish();
			}
			else {
		        // The shared start address is not cleared on creation, so an address already
		        // stored there is shown by the first onResume.
		        this.poiValidation = (IAddPOIValidation) AppUtils.resolve(IAddPOIValidation.class, this);
		        
				searchBox = (EditText) findViewById(R.id.page_add_poi_position_map_search_box);
				searchButton =(Button) findViewById(R.id.page_add_poi_position_map_search_bt);
				searchButton.setOnClickListener(searchClickListener);
			   // set up mapView
				mapLayout = (LinearLayout) findViewById(R.id.page_add_poi_position_map_layout);
				AssetConfig configParameters = AssetConfig.getInstance(getApplicationContext());
				String apiKey = configParameters.getString("map_api_key");
				// The map view is created in code with the API key from asset configuration; no
				// mode is stored in a field, so it always starts in map view.
				mapView = new TouchMapView(this, this, apiKey);
				mapView.setEnabled(true);
				mapView.setClickable(true);
				mapView.setBuiltInZoomControls(true);	
				mapView.setSatellite(false);
				mapLayout.addView(mapView);
	
				// retrieve location Manager
				this.locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
				// locationManager must be assigned first, since getLastKnownPoint reads it;
				// position stays null with no cached fix.
				this.position = this.getLastKnownPoint();
				// get balloon for the map
				balloon = new PoiLocationBalloon(this,balloonClickListener, getString(R.string.address_resolving),getString(R.string.ctrl_ballon_add_poi));
			    // The balloon is built with the activity as context rather than the application
			    // context, and lives inside the map view until onResume hides it.
			    mapView.addView(balloon);
			}			
		}
		catch(Exception ex) {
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
		// Back never reaches super, so the superclass's back handling is not run; visible slider
		// content gets open() called, otherwise the screen stack picks the next activity.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(sliderPanel!=null && sliderPanel.isContentVisible())
				sliderPanel.open();
			else
			{
				Stack stack = ((AppUIShareData)getApplication()).getScreenStack();			

				// One entry relaunches that class without popping; more pops the top and starts
				// the next, so [A, B] becomes [A] and A starts; an empty stack does nothing.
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
				this.position = this.getLastKnownPoint();
				// With no cached fix the map is left as it was.
				if (this.position != null) {
	            	//Zoom in the Google Map
	                mapView.getController().setZoom(mapView.getMaxZoomLevel() - 1);
	            	this.mapView.getController().setCenter(this.position);
			        if (this.locationOverlay != null)
				        this.mapView.getOverlays().remove(this.locationOverlay);
			        locationOverlay = new MapBalloonOverlay(this.position, BitmapFactory.decodeResource(getResources(), R.drawable.ico_page_poi_my_location), balloon, this.getApplicationContext());
	                this.mapView.getOverlays().add(this.locationOverlay);
			        this.mapView.getController().animateTo(this.position);
				} 
				break;
		    case 2:
		    	// The mode is not saved in a field, so only the map view itself holds it across
		    	// resumes.
		    	if (this.mapView.isSatellite()) {
		    		this.mapView.setSatellite(false);
		    		item.setTitle(getString(R.string.page_map_menu_satellite));
		    	}
		    	else {
		    		this.mapView.setSatellite(true);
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
			// Stops the GPS updates requested in onResume, using the same listener instance.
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

			// An active session, neither paused nor offline, moves AtvRegistration to the top of
			// the screen stack and starts it while this activity keeps running through onResume.
			if (!userSession.isPaused() && !userSession.isOffline()) {
				((AppUIShareData)this.getApplication()).getScreenStack().remove(AtvRegistration.class);
				((AppUIShareData)this.getApplication()).getScreenStack().push(AtvRegistration.class);
				Intent i = new Intent();
				i.setClass(this, AtvRegistration.class);
				startActivity(i);
			}
			//Hide any balloon
			this.balloon.setVisibility(View.GONE);
			
			// Updates are requested only if a GPS provider exists, at most every 60000 ms and 1000
			// m.
			this.locationProvider = this.locationManager.getProvider(LocationManager.GPS_PROVIDER);
			if (locationProvider != null)
				locationManager.requestLocationUpdates(locationProvider.getName(), 60000L, 1000, locationListener);
	        
			// Get Address selected in Source Address
	        Address addr = ((AppUIShareData)this.getApplication()).getStartAddress();
			// A shared start address wins over the fix and is cleared once used, so the next
			// resume takes the other branch with position still at that address.
			if (addr != null) {
		        if (this.locationOverlay != null)
			        this.mapView.getOverlays().remove(this.locationOverlay);

		        this.position = new GeoPoint(
	                    (int) (addr.getLatitude() * 1E6), 
	                    (int) (addr.getLongitude() * 1E6));
		        selectedAddress = addr;
		        this.locationOverlay = new MapBalloonOverlay(this.position, BitmapFactory.decodeResource(getResources(), R.drawable.ico_page_poi_my_location), balloon, this.getApplicationContext());
		        this.mapView.getOverlays().add(this.locationOverlay);
		        
		        this.mapView.getController().animateTo(this.position); 
		        // 14000 microdegrees is a span of about 0.014 degrees in latitude and longitude.
		        this.mapView.getController().zoomToSpan(14000, 14000);		        
		        ((AppUIShareData)this.getApplication()).setStartAddress(null);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
		        // The new overlay's onTap is invoked at its own point, as a marker tap would be,
		        // once the keyboard is hidden.
		        this.locationOverlay.onTap(this.position, this.mapView);
			}
			else if (this.position != null) {
            	//Zoom in the Google Map
                mapView.getController().setZoom(mapView.getMaxZoomLevel() - 1);
            	this.mapView.getController().setCenter(this.position);
		        if (this.locationOverlay != null)
			        this.mapView.getOverlays().remove(this.locationOverlay);
		        locationOverlay = new MapBalloonOverlay(this.position, BitmapFactory.decodeResource(getResources(), R.drawable.ico_page_poi_my_location), balloon, this.getApplicationContext());
                this.mapView.getOverlays().add(this.locationOverlay);
                // Here the tap comes before animateTo, whereas the address branch animates first.
                this.locationOverlay.onTap(this.position, this.mapView);
		        this.mapView.getController().animateTo(this.position);
			}
		}
		catch(Exception ex) {
			// Failures are logged and broadcast with the class name; onResume stops at the failing
			// step.
			AppLogger.getInstance(getApplicationContext()).errorWithThrowable("Exception caught", ex);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}
	}
}
