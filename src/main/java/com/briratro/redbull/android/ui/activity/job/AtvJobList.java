/*
 * Shows the current driver's jobs either as a list or on a map, switching between them with a
 * CtrlSwitch and keeping the choice in the static mapEnabled flag. onCreate sends a driver with no
 * session to login; otherwise it builds the list adapter, the map view and the switch. onResume
 * may redirect to registration, registers the job-update receiver and calls updateViewMode, which
 * shows one view and posts stateMap or stateList to uiHandler. The refresh menu item starts
 * SvcSyncJobData, and refreshing stays true until clearRefreshing resets it. Helper classes in the
 * package reach back through the package-private fields and the static sortJobs, zoomToPoints and
 * clearRefreshing.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.service.SvcSyncJobData;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.assignment.AtvRegistration;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.control.CtrlSwitch;
import com.briratro.redbull.android.ui.control.SwitchSelectListener;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigationMap;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class AtvJobList extends AtvSliderNavigationMap
{
	DriverSession user;
	View progressIndicator;
	/**
	 * Set while a sync started from the refresh menu is running; further refresh taps are ignored
	 * until clearRefreshing resets it.
	 */
	boolean refreshing;
	List activeJobs;
	List pendingJobs;
	List completedJobs;
	private ListView jobListView;
	JobListAdapter listAdapter;
	private LinearLayout mapContainer;
	JobMapView mapView;
	private CtrlSwitch viewSwitch;
	private IntentFilter updateFilter = new IntentFilter("com.briratro.redbull.android.service.SvcUpdateJobs");
	/**
	 * Message codes posted to uiHandler; updateViewMode sends stateMap or stateList.
	 */
	int stateIdle = 0;
	int stateLoading = 1;
	int stateMap = 2;
	int stateList = 3;
	/**
	 * Static, so the list or map choice carries over to later instances of this activity in the
	 * same process.
	 */
	static boolean mapEnabled = false;
	JobMapOverlay jobRefresher;
	boolean fromCalendar = false;
	
	static void sortJobs(AtvJobList activity, List jobList)
	{
		// Sorts in place, so callers see the reordered list; the order comes from
		// JobDateComparator, which is given the activity.
		Collections.sort(jobList, new JobDateComparator(activity));
	}
	
	// Zooms and centres the map so that all given points are visible
	static void zoomToPoints(AtvJobList activity, List points)
	{
		try
		{
			// With no points the map falls back to zoom level 0, the widest view.
			if(points.size() == 0)
			{
				activity.mapView.getController().setZoom(0);
			}
			else
			{
				Iterator iterator = points.iterator();
				// Bounding box in microdegrees (E6); each bound starts at the opposite extreme so
				// the first point sets all four.
				int maxLatitude = Integer.MIN_VALUE;
				int minLongitude = Integer.MAX_VALUE;
				int minLatitude = Integer.MAX_VALUE;
				int maxLongitude = Integer.MIN_VALUE;
				while(iterator.hasNext())
				{
					GeoPoint point = (GeoPoint)iterator.next();
					minLatitude = Math.min(point.getLatitudeE6(), minLatitude);
					minLongitude = Math.min(point.getLongitudeE6(), minLongitude);
					maxLatitude = Math.max(point.getLatitudeE6(), maxLatitude);
					maxLongitude = Math.max(point.getLongitudeE6(), maxLongitude);
				}
				
				// Widen very small spans
				if(Math.abs(minLatitude - maxLatitude) < 20000 && Math.abs(minLongitude - maxLongitude) < 20000)
				{
					// Padding is added only when both spans are under 20000: latitudes 51500000
					// and 51505000 with longitudes -100000 and -95000 give spans of 5000 each, so
					// zoomToSpan(25000, 25000). If only one span is small, neither is padded.
					activity.mapView.getController().zoomToSpan(Math.abs(minLatitude - maxLatitude) + 20000, Math.abs(minLongitude - maxLongitude) + 20000);
				}
				else
				{
					activity.mapView.getController().zoomToSpan(Math.abs(minLatitude - maxLatitude), Math.abs(minLongitude - maxLongitude));
				}
				
				// Centre is half the span added to the minimum; for the example above the latitude
				// centre is 2500 + 51500000 = 51502500.
				int centerLatitude = (maxLatitude - minLatitude) / 2 + minLatitude;
				int centerLongitude = (maxLongitude - minLongitude) / 2 + minLongitude;
				GeoPoint center = new GeoPoint(centerLatitude, centerLongitude);
				activity.mapView.getController().animateTo(center);
			}
		}
		catch(Exception e)
		{
			// Failures while zooming are logged and broadcast rather than thrown to the caller.
			AppLogger.getInstance(activity.getApplicationContext()).errorWithThrowable("Exception caught", e);
     		AppUtils.broadcastException(activity.getApplicationContext(), activity.getClass().getName());
		}
	}
	
	// Clears the refreshing flag and returns its new value
	static boolean clearRefreshing(AtvJobList activity)
	{
		// The only place in this activity that clears the flag set in onOptionsItemSelected; the
		// result is always false.
		activity.refreshing = false;
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			// The layout is set before super.onCreate, so the base class starts with these views
			// already in place.
			setContentView(R.layout.page_job_list);
			super.onCreate(savedInstanceState);
			
			// Set up the title bar
			super.setTitle(getString(R.string.nav_menu_group_work_order_job_list));
		
			// Initialize the user!
			user = DataManager.getInstance(this.getApplicationContext()).getCurrentDriver();
			// Without a current driver the activity opens login and finishes; none of the views or
			// fields below are set up in that case.
			if (user == null)
			{
				Intent intent = new Intent(this, AtvLogin.class);
		    	startActivity(intent);
		    	this.finish();
			}
			else
			{
				// Records that the activity was opened from the calendar, which changes how
				// onKeyDown handles back.
				fromCalendar = getIntent().getBooleanExtra("FROM_CALENDAR", false);
				
				progressIndicator = findViewById(R.id.control_action_bar_progress);
				// Hidden until a refresh starts from the options menu.
				progressIndicator.setVisibility(View.INVISIBLE);
			
				// Init new job list and adapter
				activeJobs = new ArrayList<>();
				pendingJobs = new ArrayList<>();
				completedJobs = new ArrayList<>();
				jobListView = (ListView)findViewById(R.id.page_job_list_listview);
				listAdapter = new JobListAdapter(this);
				jobListView.setAdapter(listAdapter);
				// Row taps are handled by JobListItemClickListener.
				jobListView.setOnItemClickListener(itemClickListener);
				
				jobListView.setFocusable(true);
			
				// Init mapview
				mapContainer = (LinearLayout) findViewById(R.id.page_job_list_mapview);
				AssetConfig config = AssetConfig.getInstance(this.getApplicationContext());
				// The map key read from the asset configuration goes to JobMapView's constructor
				// together with this activity.
				String mapKey = config.getString("map_api_key");
				mapView = new JobMapView(this,this,mapKey);
				mapView.setEnabled(true);
				mapView.setClickable(true);
				mapView.setBuiltInZoomControls(true);
				mapView.setSatellite(false);
				mapContainer.addView(mapView);
				
				viewSwitch = (CtrlSwitch)findViewById(R.id.page_job_list_switch);
				viewSwitch.setLeftText(getString(R.string.page_job_list_list));
				viewSwitch.setRightText(getString(R.string.page_job_list_map));
				// Switch changes are handled by JobListToggleListener.
				viewSwitch.setListener(switchListener);
			}
		}
		catch(Exception e)
		{
			AppLogger.getInstance(this.getApplicationContext()).errorWithThrowable("Exception caught", e);
     		AppUtils.broadcastException(this.getApplicationContext(), this.getClass().getName());
		}
	}
	
	@Override
	protected void onResume()
	{
		try
		{
			super.onResume();
			
			// A driver with no assignment (not paused) and no assignment request pending (not
			// offline) is sent to registration. Registration is removed before it is pushed, so the
			// navigation stack holds it only once, at the top.
			if(!user.isPaused() && !user.isOffline())
			{
				// Send the user back to the registration screen
				Stack navigationStack = ((AppUIShareData)this.getApplication()).getScreenStack();
				navigationStack.remove(AtvRegistration.class);
				navigationStack.push(AtvRegistration.class);
				
				Intent nextActivity = new Intent();
		    	nextActivity.setClass(this, AtvRegistration.class);
		    	startActivity(nextActivity);
			}
			// Registered on every resume and unregistered in onPause, so job updates are received
			// only while the activity is in the foreground.
			registerReceiver(updateReceiver, updateFilter);
			
			// Reapplies the static mapEnabled choice and posts the matching state to uiHandler.
			updateViewMode();
		}
		catch(Exception e)
		{
			AppLogger.getInstance(this.getApplicationContext()).errorWithThrowable("Exception caught", e);
     		AppUtils.broadcastException(this.getApplicationContext(), this.getClass().getName());
		}
	}
	
	@Override
	protected void onPause()
	{
		try
		{
			super.onPause();
			unregisterReceiver(updateReceiver);
		}
		catch(Exception e)
		{
			AppLogger.getInstance(this.getApplicationContext()).errorWithThrowable("Exception caught", e);
     		AppUtils.broadcastException(this.getApplicationContext(), this.getClass().getName());
		}
	}
	
	@Override
	protected boolean isRouteDisplayed()
	{
		// Tells the map base class that no route is drawn.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
		
        // The menu is rebuilt each time it opens: item 1 (refresh) always, item 2 only in map
        // mode, labelled with the mode it switches to, so a satellite map offers the plain map.
        menu.clear();
        if(mapEnabled)
        {
        	menu.add(0, 1, 0, getString(R.string.page_job_list_menu_refresh));
        	if(mapView.isSatellite())
        	{
        		menu.add(0, 2, 1, getString(R.string.page_job_list_menu_map));
        	}
        	else
        	{
        		menu.add(0, 2, 1, getString(R.string.page_job_list_menu_satellite));
        	}
        }
        else
        {
        	menu.add(0, 1, 0, getString(R.string.page_job_list_menu_refresh));
        }
        
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) { 
        case 1:
        	// A refresh starts only if none is running and the driver's shouldRefreshLocation
        	// allows it; otherwise the tap does nothing.
        	if(!refreshing)
        	{
        		getApplicationContext();
        		if(user.shouldRefreshLocation())
        		{
        			refreshing = true;
        			progressIndicator.setVisibility(View.VISIBLE);
        			// The job sync fetches the jobs; its SvcUpdateJobs broadcast ends the refresh.
        			startService(new Intent(this, SvcSyncJobData.class));
        		}
        	}
        	break;
        case 2:
        	// Item 2 flips between satellite and plain map; onPrepareOptionsMenu relabels it the
        	// next time the menu opens.
        	if(mapView.isSatellite())
        	{
	        	mapView.setSatellite(false);
        	}
        	else
        	{
        		mapView.setSatellite(true);
        	}
        	break;
        default:
        	break;
        }

		// Every selection is still passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
        // Only an unrepeated back press is handled here; other keys return false without reaching
        // the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			
        	// When opened from the calendar, back opens the slider if its content is visible;
        	// otherwise the superclass handles it.
        	if(fromCalendar)
        	{
        		if(sliderPanel != null && sliderPanel.isContentVisible())
				{
        			sliderPanel.open();
        			handled = true;
				}
        		else
        		{
        			handled = super.onKeyDown(keyCode, event);
        		}
        	}
        	else
        	{
	        	// Otherwise back is always consumed: it opens the slider, or starts a screen from
	        	// the shared navigation stack and finishes this one.
	        	if(sliderPanel != null && sliderPanel.isContentVisible())
	        	{
	        		sliderPanel.open();
	        	}
	        	else
	        	{
		        	Stack navigationStack = ((AppUIShareData)this.getApplication()).getScreenStack();
					// With one entry the top class is started without popping; with more, the top
					// entry is popped and the new top is started. An empty stack starts nothing.
					if(navigationStack.size() == 1)
					{
						Class activity = (Class)navigationStack.peek();
						Intent nextActivity = new Intent();
						nextActivity.setClass(this, activity);
						startActivity(nextActivity);
						this.finish();
					}
					else if(navigationStack.size() > 1)
					{
						navigationStack.pop();
						Class activity = (Class)navigationStack.peek();
						Intent nextActivity = new Intent();
						nextActivity.setClass(this, activity);
						startActivity(nextActivity);
						this.finish();
					}
	        	}
        	
        		handled = true;
        	}
        }

		return handled;
    }
	
	/**
	 * Field initializers run before onCreate, so these helpers exist before any view is wired to
	 * them; each is given this activity.
	 */
	private final BroadcastReceiver updateReceiver = new JobUpdateReceiver(this);

	
	// Job list item click listener
	private AdapterView.OnItemClickListener itemClickListener = new JobListItemClickListener(this);
	
	// UI message handler
	final Handler uiHandler = new JobUpdateHandler(this);
	
	/**
	 * The switch side for the visible view is disabled and the other side enabled, so only the
	 * hidden view can be selected; the map or list state is then posted to uiHandler.
	 */
	final void updateViewMode()
	{
		if(mapEnabled)
		{
			mapContainer.setVisibility(View.VISIBLE);
			viewSwitch.setRightEnabled(false);
			jobListView.setVisibility(View.GONE);
			viewSwitch.setLeftEnabled(true);
		}
		else
		{
			mapContainer.setVisibility(View.GONE);
			viewSwitch.setRightEnabled(true);
			jobListView.setVisibility(View.VISIBLE);
			viewSwitch.setLeftEnabled(false);
		}
		
		if(mapEnabled)
		{
			uiHandler.sendEmptyMessage(stateMap);
		}
		else 
		{
			uiHandler.sendEmptyMessage(stateList);
		}
	}
	
	private SwitchSelectListener switchListener = new JobListToggleListener(this);

	@Override
	protected final Class getActivityClass()
	{
		return this.getClass();
	}
}
