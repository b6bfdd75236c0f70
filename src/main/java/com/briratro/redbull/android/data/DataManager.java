/*
 * Keeps one process-wide store of driver session state: the signed-in driver and co-driver, the
 * cached driver/rule list, the daily summary, the HOS summary and the navigation menu. The sign-in
 * paths (loginDriver, setDriver, reloadCurrentDriver) load a DriverSession from the DataStore.
 * They reset its timecard, vehicle and trailer fields, select its rule set, refresh StatusMachine,
 * hand it to the driver assignment and persist it under the key rb_driver. The co-driver paths
 * copy rule and profile from the current driver, so a current driver must be set first. logout and
 * swapDrivers stop and restart the background services and rewrite the persisted driver. Reverse
 * geocoding, service host resolution, sync queueing and forced-logout broadcasts complete the
 * class.
 */
package com.briratro.redbull.android.data;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Environment;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.database.DataStore;
import com.briratro.redbull.android.data.database.RedbullDao;
import com.briratro.redbull.android.data.hos.RuleEntry;
import com.briratro.redbull.android.data.model.DriverDetails;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.model.EventRecord;
import com.briratro.redbull.android.data.model.EventUploader;
import com.briratro.redbull.android.data.model.KeyValue;
import com.briratro.redbull.android.data.model.SyncRequest;
import com.briratro.redbull.android.data.model.VehicleRecord;
import com.briratro.redbull.android.data.timecard.TimecardActionCycle;
import com.briratro.redbull.android.data.storage.FileAccessor;
import com.briratro.redbull.android.data.storage.ObjectStore;
import com.briratro.redbull.android.di.app.IDriverAssignment;
import com.briratro.redbull.android.service.DriverAppServiceClient;
import com.briratro.redbull.android.service.SvcBluetoothConnect;
import com.briratro.redbull.android.service.SvcFile;
import com.briratro.redbull.android.service.SvcStatus;
import com.briratro.redbull.android.service.SvcSyncHosData;
import com.briratro.redbull.android.service.SvcTimeMaster;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.assignment.AtvRegistration;
import com.briratro.redbull.android.ui.activity.hos.AtvDriverInfo;
import com.briratro.redbull.android.ui.activity.hos.AtvHosDashboard;
import com.briratro.redbull.android.ui.activity.hos.AtvHosLog;
import com.briratro.redbull.android.ui.activity.hos.AtvShipping;
import com.briratro.redbull.android.ui.activity.hos.AtvTruckTrailers;
import com.briratro.redbull.android.ui.activity.hos.AtvVehicleInspectionReportList;
import com.briratro.redbull.android.ui.activity.job.AtvJobCalendar;
import com.briratro.redbull.android.ui.activity.job.AtvJobList;
import com.briratro.redbull.android.ui.activity.misc.AtvMiscHome;
import com.briratro.redbull.android.ui.activity.misc.AtvNearVehiclePositionMap;
import com.briratro.redbull.android.ui.activity.misc.AtvPOIAdd;
import com.briratro.redbull.android.ui.activity.setting.AtvSetting;
import com.briratro.redbull.android.ui.activity.timecard.AtvTimecardHistory;
import com.briratro.redbull.android.ui.activity.timecard.AtvTimecardStatus;
import com.briratro.redbull.android.ui.nav.NavGroup;
import com.briratro.redbull.android.ui.nav.NavItem;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.DeviceInfoManager;
import com.briratro.redbull.android.util.FilePermissions;
import com.briratro.redbull.android.util.TimeSyncManager;
import com.briratro.redbull.android.util.UpgradeVersionPrefs;
import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class DataManager
{
	/**
	 * Created lazily by getInstance; there is no reset, so the instance lives until the process
	 * ends.
	 */
	private static DataManager	instance	= null;

	/**
	 * The application context of the first context passed is kept for the life of the process. Later contexts are ignored.
	 */
	public static synchronized DataManager getInstance(Context context)
	{
		if (instance == null) {
			instance = new DataManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Asks the service client for nearby vehicle records and drops each record whose getOdometer
	 * value is above radius times 1000. For example, radius 2 gives a limit of 2000, so a record
	 * at 2500 is removed and one at 1500 stays. A null from the client is returned as null, and
	 * the returned list is the client's own list, filtered in place.
	 */
	public static List findNearbyPoints(Context context, int poiType, double latitude, double longitude, float radius)
	{
		List<EventRecord> list;
		if ((list = DriverAppServiceClient.getInstance(context).getNearbyVehicles(context, poiType, latitude, longitude,
			radius, 10, 10, 0)) != null) {
			List<EventRecord> invalidList = new ArrayList<EventRecord>();
			for (EventRecord vr : list) {
				if (vr.getOdometer() > radius * 1000f) {
					invalidList.add(vr);
				}
			}
			list.removeAll(invalidList);
		}
		return list;
	}

	public static boolean submitEntry(Context context, VehicleRecord modellist)
	{
		return DriverAppServiceClient.getInstance(context).postPointOfInterest(context, modellist);
	}

	/**
	 * All three HOS checks first require AppState mode value 2; the first two then also ask
	 * StatusMachine about the driver's state.
	 */
	public static boolean isDriverHosReady(Context context)
	{
		return AppState.getInstance().getMode() == 2 && StatusMachine.getInstance(context).isMoving();
	}

	public static boolean isDriverHosEnabled(Context context)
	{
		return AppState.getInstance().getMode() == 2 && StatusMachine.getInstance(context).isValid();
	}

	public static boolean isHosEnabled()
	{
		return AppState.getInstance().getMode() == 2;
	}

	/**
	 * Runs once, from getInstance, with the application context. appVersion is the package's
	 * versionName prefixed with AN-. Constructing the manager also starts SvcTimeMaster, so the
	 * first getInstance call has that side effect.
	 */
	private DataManager(Context context)
	{
		this.context = context;
		try {
			appVersion = "AN-" + context.getApplicationContext().getPackageManager() //$NON-NLS-1$
				.getPackageInfo(context.getPackageName(), 0).versionName;
			prefStore = new FileAccessor();
		} catch (PackageManager.NameNotFoundException e) {
			AppLogger.errorWithThrowable("exception caught", e); //$NON-NLS-1$
		}

		this.navGroups = new ArrayList<NavGroup>();

		logger = AppLogger.getInstance(context);
		dataStore = RedbullDao.getInstance(context);

		driverAssignment = (IDriverAssignment) AppUtils.resolve(IDriverAssignment.class, this.context);
		Intent timerService = new Intent(this.context, SvcTimeMaster.class);
		this.context.startService(timerService);
	}

	private String					appVersion		= null;

	/**
	 * Only set and read by setMode and getMode; this is separate from the AppState mode tested by
	 * the static HOS checks.
	 */
	private int						mode			= 0;

	/**
	 * Key and value hold the driver's last status code and text; this is rebuilt on each driver
	 * change and loaded lazily from settings when null.
	 */
	private KeyValue				dailySummary	= null;

	/**
	 * Cached driver/rule list; null means not loaded yet, so getDrivers reads it from the
	 * DataStore.
	 */
	private List<RuleEntry>		drivers			= null;

	private DriverSession		currentDriver	= null;

	private DriverSession		coDriver		= null;

	private boolean				active			= false;

	private Context				context			= null;

	private IDriverAssignment	driverAssignment;

	private DataStore				dataStore		= null;

	private AppLogger				logger			= null;

	/**
	 * Held only for other callers through the synchronized getter and setter; logout clears it.
	 */
	private EventUploader		hosSummary;

	private boolean				paused			= false;

	private String					stringCache		= null;

	/**
	 * Persists the rb_driver session and the street view script. It is created inside the version
	 * try block.
	 */
	private ObjectStore			prefStore		= null;

	/**
	 * Returns the first reverse-geocoded address, or null when the geocoder finds nothing or
	 * throws IOException, which is logged.
	 */
	public final Address lookupAddress(double latitude, double longitude)
	{
		Address a = null;
		AppLogger logger = AppLogger.getInstance(context);
		try {
			Geocoder geo = new Geocoder(context, Locale.getDefault());
			List<Address> list = geo.getFromLocation(latitude, longitude, 1);
			if (list != null && list.size() > 0) {
				a = list.get(0);
			}
		} catch (IOException ex) {
			AppLogger.error("CDataManager.getAddress " + ex.getMessage()); //$NON-NLS-1$
		}
		return a;
	}

	/*
	 * login session
	 */
	public final synchronized DriverSession loginDriver(String deviceid, String password, boolean codriver)
	{
		// Looks up the stored driver by credentials; null means no match and is returned
		// unchanged, with no state touched.
		DriverSession driver = dataStore.findDriverByCredentials(deviceid, password);
		if (driver != null) {

			// Per-shift fields are cleared on every login, so the vehicle and trailer must be
			// chosen again.
			driver.setLastTimecardTime(0l);
			driver.setVehicleId("");
			driver.setTrailerId(null);

			if (codriver == false) {
				currentDriver = driver;
				currentDriver.setLocalMode(false);
				currentDriver.setLastUpdateTime(DateTimeUtils.getUserTimeMillis(context));
				currentDriver.selectRuleSet();
				StatusMachine.getInstance(context).refreshStatus();
				driverAssignment.assign(currentDriver, context);
				// Persisting the session here lets hasStoredDriver and reloadCurrentDriver restore
				// it later.
				prefStore.saveObject(context, "rb_driver", driver); //$NON-NLS-1$
			} else {
				// The co-driver branch reads currentDriver, so a primary driver must already be
				// logged in. If the candidate has no HOS or its simulation mode differs from the
				// current driver's, coDriver is left as it was, yet the matched driver is still
				// returned.
				if (driver.hasHoursOfService() && currentDriver.isSimulationMode() == driver.isSimulationMode()) {
					coDriver = driver;
					coDriver.setLocalMode(true);
					coDriver.setDutyEnabled(true);
					// The co-driver follows the current driver's rule and profile before its own
					// rule set is selected.
					coDriver.setCurrentRule(currentDriver.getCurrentRule());
					coDriver.setProfile(currentDriver.getProfile());
					coDriver.selectRuleSet();
				}
			}
		}
		return driver;
	}

	public final String getAppVersion()
	{
		return appVersion;
	}

	public final void setMode(int m)
	{
		mode = m;
	}

	public final synchronized void setHosSummary(EventUploader summary)
	{
		hosSummary = summary;
	}

	/*
	 * state to indicate app is opened and running session
	 */
	public final synchronized void setActive(boolean b)
	{
		active = b;
	}

	/*
	 * set selected driver session
	 */
	public final synchronized boolean setDriver(DriverSession driver, boolean codriver)
	{
		// Restores the stored history of the given driver, saves it and, on success, makes it the
		// current driver or co-driver and starts the HOS sync and file services. Returns false
		// when saving fails or when a required list fetch fails.
		boolean temp = false;
		/*
		 * restore last driver data
		 */
		DriverSession session = dataStore.findDriver(driver.getDriverId());
		// A stored session, if any, supplies the last HOS time, job sync, status detail and status
		// note; the timecard, vehicle and trailer are cleared as in loginDriver.
		if (session != null) {
			driver.setLastHosTime(session.getLastHosTime());
			driver.setLastJobSync(session.getLastJobSync());
			driver.setStatusDetail(session.getStatusDetail());
			driver.setLastTimecardTime(0l);
			driver.setVehicleId("");
			driver.setTrailerId(null);
			driver.setCurrentStatusNote(session.getCurrentStatusNote());
		}

		if (codriver == false) {
			// The primary driver is saved with the current user time, while the co-driver branch
			// below saves with 0.
			temp = dataStore.updateDriver(driver, DateTimeUtils.getUserTimeMillis(context));

			// currentDriver is replaced here, before the result is known, so it changes even when
			// the method later returns false.
			currentDriver = driver;
			dailySummary = new KeyValue();
			dailySummary.setKey(driver.getLastStatusCode());
			dailySummary.setValue(driver.getLastStatusText());
			dataStore.saveSettings(dailySummary);

			// With an empty driver list, an HOS driver's result depends on the getTimeZones fetch
			// and save; a non-HOS driver counts as success. With a non-empty list, the result is
			// the updateDriver result.
			if (getDrivers() == null || getDrivers().size() == 0) {
				if (driver.hasHoursOfService()) {
					List ds = DriverAppServiceClient.getInstance(context).getTimeZones();
					temp = ds != null ? setDrivers(ds) : false;
				} else {
					temp = true;
				}
			}
		} else {
			temp = dataStore.updateDriver(driver, 0L);
		}

		if (temp == true) {

			if (codriver == false) {
				currentDriver = driver;
				currentDriver.setLocalMode(false);
				currentDriver.setLastUpdateTime(DateTimeUtils.getUserTimeMillis(context));

				dailySummary = new KeyValue();
				dailySummary.setKey(driver.getLastStatusCode());
				dailySummary.setValue(driver.getLastStatusText());
				dataStore.saveSettings(dailySummary);

				Intent hosDataService = new Intent(context, SvcSyncHosData.class);
				context.startService(hosDataService);
				// The pending flag is raised after startService so the sync service has a pending
				// HOS upload to pick up.
				SvcSyncHosData.setHosPending();

				Intent svcFile = new Intent(context, SvcFile.class);
				context.startService(svcFile);

				currentDriver.selectRuleSet();
				StatusMachine.getInstance(context).refreshStatus();
				driverAssignment.assign(currentDriver, context);
				prefStore.saveObject(context, "rb_driver", driver); //$NON-NLS-1$
			} else {
				coDriver = driver;
				coDriver.setLocalMode(true);
				coDriver.setDutyEnabled(true);
				coDriver.setCurrentRule(currentDriver.getCurrentRule());
				coDriver.setProfile(currentDriver.getProfile());
				// The co-driver gets the HOS sync service but not SvcFile.
				coDriver.selectRuleSet();

				Intent hosDataService = new Intent(context, SvcSyncHosData.class);
				context.startService(hosDataService);
				SvcSyncHosData.setHosPending();
			}
		}
		return temp;
	}

	/*
	 * bulk transfer drivers list
	 */
	public final boolean setDrivers(List list)
	{
		// The cached list is replaced only when saveAll succeeds, so the cache never holds a list
		// the DataStore rejected.
		boolean temp = dataStore.saveAll(list);
		if (temp == true) {
			drivers = list;
		}
		return temp;
	}

	public final int getMode()
	{
		return mode;
	}

	public final boolean refreshDrivers(Context context)
	{
		boolean e = false;
		// Reads currentDriver without a null check, so it needs a driver set first. Non-HOS
		// drivers return true without any network call.
		if (currentDriver.hasHoursOfService()) {
			List<RuleEntry> list = DriverAppServiceClient.getInstance(context).getTimeZones();
			e = list != null ? setDrivers(list) : false;
		} else {
			e = true;
		}
		return e;
	}

	public final void setPaused(boolean b)
	{
		paused = b;
	}

	/**
	 * Works the same way as lookupAddress: the first geocoder result or null, with IOException
	 * logged.
	 */
	public final Address lookupAddressAgain(double latitude, double longitude)
	{
		Address a = null;
		AppLogger logger = AppLogger.getInstance(context);
		try {
			Geocoder geo = new Geocoder(context, Locale.getDefault());
			List<Address> list = geo.getFromLocation(latitude, longitude, 1);
			if (list != null && list.size() > 0) {
				a = list.get(0);
			}
		} catch (IOException ex) {
			AppLogger.error("CDataManager.getAddress " + ex.getMessage()); //$NON-NLS-1$
		}
		return a;
	}

	/*
	 * get current daily summary
	 */
	public final KeyValue getDailySummary()
	{
		if (dailySummary == null) {
			dailySummary = dataStore.getSettings();
		}
		return dailySummary;
	}

	/**
	 * Returns the street view script from the app's private file if it exists; otherwise it
	 * downloads it from the street_view_script_url config entry and stores it. On success the
	 * value returned is what the store reads back, not the downloaded string directly. Returns
	 * null when the download yields nothing.
	 */
	public final String getStreetViewScript(Context cxt)
	{
		String st = null;
		File file = cxt.getFileStreamPath("streetview.js");//$NON-NLS-1$
		if (file.exists()) {
			st = (String) prefStore.loadObject(cxt, "streetview.js");//$NON-NLS-1$
		} else {
			st = DriverAppServiceClient.getInstance(cxt).downloadFile(
				AssetConfig.getInstance(cxt).getString("street_view_script_url"));//$NON-NLS-1$
			if (st != null) {
				File destination = Environment.getExternalStoragePublicDirectory("streetview.js");
				destination.mkdirs();
				prefStore.saveObject(cxt, "streetview.js", st);//$NON-NLS-1$
			}
			boolean success = st != null;
			if (success) {
				st = (String) prefStore.loadObject(cxt, "streetview.js");//$NON-NLS-1$
			} else {
				AppLogger.error("download street view failed");//$NON-NLS-1$
			}
		}
		return st;
	}

	/**
	 * get driver session list
	 */
	public final List getDrivers()
	{
		// Lazy load; a list cleared elsewhere is not reloaded while this field stays non-null.
		if (drivers == null) {
			drivers = dataStore.listDrivers();
		}
		return drivers;
	}

	/*
	 * get selected driver session
	 */
	public final synchronized DriverSession getCurrentDriver()
	{
		return currentDriver;
	}

	public final synchronized DriverSession getCoDriver()
	{
		return coDriver;
	}

	public final synchronized List getStoredDrivers()
	{
		return dataStore.listAllDrivers();
	}

	public final synchronized boolean hasStoredDriver()
	{
		// True when a session was persisted by a login or swap and not yet removed by logout.
		return (DriverSession) prefStore.loadObject(context, "rb_driver") != null; //$NON-NLS-1$
	}

	public final synchronized DriverSession reloadCurrentDriver()
	{
		// Reopens the persisted session and looks it up again, passing its driver key and driver
		// name as the two credentials. Returns null when nothing is persisted or the lookup fails;
		// in both cases currentDriver is left as it was.
		DriverSession driver = (DriverSession) prefStore.loadObject(context, "rb_driver"); //$NON-NLS-1$
		if (driver != null) {
			String deviceid = driver.getDriverKey();
			String password = driver.getDriverName();
			driver = dataStore.findDriverByCredentials(deviceid, password);
			if (driver != null) {
				driver.setLastTimecardTime(0l);
				driver.setVehicleId("");
				driver.setTrailerId(null);
				currentDriver = driver;
				currentDriver.setLocalMode(false);
				currentDriver.setLastUpdateTime(DateTimeUtils.getUserTimeMillis(context));
				currentDriver.selectRuleSet();
				StatusMachine.getInstance(context).refreshStatus();
				driverAssignment.assign(currentDriver, context);
				prefStore.saveObject(context, "rb_driver", driver); //$NON-NLS-1$
			}
		}

		return driver;
	}

	public final synchronized void refreshDriverDetails()
	{
		DriverDetails details;
		if (currentDriver != null) {
			// Details are fetched again only when the status text is null or empty, which is the
			// state clearDriverCache leaves. Otherwise the call does nothing for that driver.
			if (currentDriver.getLastStatusText() == null || currentDriver.getLastStatusText().equals("")) {
				details = DriverAppServiceClient.getInstance(context).login(currentDriver.getDriverKey(),
					currentDriver.getDriverName());
				// A login counts only when getLicenseState is Success; the response fields are
				// then copied onto the session as mapped below, saved and turned into a new daily
				// summary.
				if (details != null && details.getLicenseState().equals("Success")) {
					currentDriver.setDriverId(details.getEmployeeId());
					currentDriver.setLastStatusCode(details.getFirstName());
					currentDriver.setLastStatusText(details.getLastName());
					currentDriver.setRuleSetType(details.getVersion());
					currentDriver.setDeviceId(details.getEmail());
					currentDriver.setTimeZoneId(details.getPhone());
					currentDriver.setSettings(details.getExtraAttributes());
					dataStore.updateDriver(currentDriver, DateTimeUtils.getUserTimeMillis(context));
					dailySummary = new KeyValue();
					dailySummary.setKey(currentDriver.getLastStatusCode());
					dailySummary.setValue(currentDriver.getLastStatusText());
					dataStore.saveSettings(dailySummary);
					// The driver list is fetched only when none is cached and only for HOS
					// drivers; a failed fetch is ignored here.
					if (getDrivers() == null || getDrivers().size() == 0) {
						if (currentDriver.hasHoursOfService()) {
							List ds = DriverAppServiceClient.getInstance(context).getTimeZones();
							if (ds != null) {
								setDrivers(ds);
							}
						}
					}
				} else {
					// A failed login for the primary driver forces a logout broadcast of type 2; a
					// failed co-driver login below is silently ignored.
					broadcastForcedLogout();
				}
			}
		}

		if (coDriver != null) {
			if (coDriver.getLastStatusText() == null || coDriver.getLastStatusText().equals("")) {
				details = DriverAppServiceClient.getInstance(context).login(coDriver.getDriverKey(),
					coDriver.getDriverName());
				if (details != null && details.getLicenseState().equals("Success")) {
					coDriver.setDriverId(details.getEmployeeId());
					coDriver.setLastStatusCode(details.getFirstName());
					coDriver.setLastStatusText(details.getLastName());
					coDriver.setRuleSetType(details.getVersion());
					coDriver.setDeviceId(details.getEmail());
					coDriver.setTimeZoneId(details.getPhone());
					coDriver.setSettings(details.getExtraAttributes());
					dataStore.updateDriver(coDriver, 0L);
				}
			}
		}
	}

	public final synchronized void clearCoDriver()
	{
		coDriver = null;
	}

	/**
	 * Stops the Bluetooth and status services, resets AppState, cancels every notification of this
	 * app, clears both sessions and the active and HOS summary state, resets the timecard cycle
	 * and deletes rb_driver, so hasStoredDriver returns false afterwards.
	 */
	public final synchronized void logout()
	{
		context.stopService(new Intent(context, SvcBluetoothConnect.class));

		SvcStatus.setStatusActive(false);
		context.stopService(new Intent(context, SvcStatus.class));

		AppState.getInstance().reset();

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();

		coDriver = null;
		currentDriver = null;
		active = false;
		hosSummary = null;

		TimecardActionCycle.resetLastUpdate();

		prefStore.deleteFile(context, "rb_driver"); //$NON-NLS-1$
	}

	public final void saveDriverLog()
	{
		// Queues a sync request only for a non-HOS driver who is paused or offline. The request
		// carries status 0, the driver id as sequence number and the synced current time as start
		// time.
		if (currentDriver != null && !currentDriver.hasHoursOfService()) {
			if (currentDriver.isPaused() || currentDriver.isOffline()) {
				SyncRequest item = new SyncRequest();
				item.setTimestamp((Long) null);
				item.setPayload((String) null);
				item.setStatusCode(Integer.valueOf(0));
				item.setSequenceNumber(currentDriver.getDriverId());
				item.setStartTime(TimeSyncManager.getInstance(context).getCurrentTime());
				DriverSession.enqueueSync(context, item, true);
			}
		}
	}

	public final synchronized void swapDrivers()
	{
		try {

			// The sync and file services are stopped and the pending flag is cleared before the
			// swap, so nothing uploads for the old driver mid-swap. Records older than the synced
			// current time are then deleted.
			context.stopService(new Intent(context, SvcSyncHosData.class));
			SvcSyncHosData.clearHosPending();

			context.stopService(new Intent(context, SvcFile.class));

			RedbullDao.getInstance(context).deleteBefore(TimeSyncManager.getInstance(context).getCurrentTime());

			DriverSession temp = currentDriver;
			// coDriver must be non-null. Otherwise currentDriver becomes null, setLocalMode
			// throws, and the catch only logs it, with the services already stopped and the roles
			// left changed.
			currentDriver = coDriver;
			currentDriver.setLocalMode(false);

			coDriver = temp;
			// Local mode marks the passenger role: the new current driver is cleared from it and
			// the old one is put into it.
			coDriver.setLocalMode(true);

			prefStore.saveObject(context, "rb_driver", currentDriver); //$NON-NLS-1$
			// The menu depends on the current driver's features, so it is rebuilt after the swap
			// and the new driver is persisted before the services restart.
			buildNavMenu();
			StatusMachine.getInstance(context).resetStatus();

			Intent hosDataService = new Intent(context, SvcSyncHosData.class);
			context.startService(hosDataService);
			SvcSyncHosData.setHosPending();

			Intent svcFile = new Intent(context, SvcFile.class);
			context.startService(svcFile);

		} catch (Exception e) {
			AppLogger.errorWithThrowable("exception caught", e); //$NON-NLS-1$
		}
	}

	public final synchronized void clearDriverCache()
	{
		// Nulling the status text makes the next refreshDriverDetails call fetch details again for
		// each driver, and a null summary makes getDailySummary reload it.
		dailySummary = null;
		if (currentDriver != null) {
			currentDriver.setLastStatusText(null);
		}
		if (coDriver != null) {
			coDriver.setLastStatusText(null);
		}
	}

	public final void broadcastForcedLogout()
	{
		// Type 2 marks a logout after a failed details refresh; broadcastLogoutAndReset sends type
		// 1 after flagging an upgrade.
		Intent intent = new Intent("com.briratro.redbull.android.ForcedLogout"); //$NON-NLS-1$
		intent.putExtra("com.briratro.redbull.android.ForcedLogout.Type", 2); //$NON-NLS-1$
		context.sendBroadcast(intent);
	}

	public final void broadcastLogoutAndReset()
	{
		// The upgrade flag and source version are stored before the broadcast so whatever handles
		// the logout finds them set.
		UpgradeVersionPrefs.getInstance(context).setUpgradeRequired(true);
		UpgradeVersionPrefs.getInstance(context).setUpgradeFromVersion(AppUIShareData.appVersion);

		Intent intent = new Intent("com.briratro.redbull.android.ForcedLogout"); //$NON-NLS-1$
		intent.putExtra("com.briratro.redbull.android.ForcedLogout.Type", 1); //$NON-NLS-1$
		context.sendBroadcast(intent);
	}

	public final synchronized boolean isActive()
	{
		return active;
	}

	public final synchronized EventUploader getHosSummary()
	{
		return hosSummary;
	}

	/**
	 * Returns the live list that buildNavMenu clears and refills, so holders of this list see each
	 * rebuild.
	 */
	public final List getNavGroups()
	{
		return navGroups;
	}

	public final boolean isPaused()
	{
		return paused;
	}

	public final void buildNavMenu()
	{

		// Fills navGroups in place from the current driver's feature flags, which requires
		// currentDriver to be non-null. clear empties the list, so the size check passes and every
		// call rebuilds from scratch.
		List<NavGroup> listTemplate = navGroups;
		listTemplate.clear();
		if (listTemplate.size() == 0) {

			// HOS drivers get a driver log group with six fixed items: dashboard, log,
			// inspections, shipping, trailers and driver info.
			if (currentDriver.hasHoursOfService()) {

				NavGroup ng = new NavGroup();
				ng.setTitle(context.getString(R.string.nav_menu_group_driver_log));

				NavItem item = new NavItem();
				item.reset();
				item.setExpandable(false);
				item.setTitle(context.getString(R.string.nav_menu_group_driver_log_dashboard));
				item.setIconRes(R.drawable.ico_menu_hos_status);
				item.setActivityClass(AtvHosDashboard.class.getName());
				ng.addItem(item);

				item = new NavItem();
				item.reset();
				item.setExpandable(false);
				item.setTitle(context.getString(R.string.nav_menu_group_driver_log_dot_log));
				item.setIconRes(R.drawable.ico_menu_driver_logs);
				item.setActivityClass(AtvHosLog.class.getName());
				ng.addItem(item);

				item = new NavItem();
				item.reset();
				item.setExpandable(false);
				item.setTitle(context.getString(R.string.nav_menu_group_driver_log_vehicle_inspection));
				item.setIconRes(R.drawable.ico_menu_vehicle_inspection);
				item.setActivityClass(AtvVehicleInspectionReportList.class.getName());
				ng.addItem(item);

				item = new NavItem();
				item.reset();
				item.setExpandable(false);
				item.setTitle(context.getString(R.string.nav_menu_group_driver_log_shipping_reference));
				item.setIconRes(R.drawable.ico_menu_shipping_reference);
				item.setActivityClass(AtvShipping.class.getName());
				ng.addItem(item);

				item = new NavItem();
				item.reset();
				item.setExpandable(false);
				item.setTitle(context.getString(R.string.nav_menu_group_driver_log_truck_trailers));
				item.setIconRes(R.drawable.ico_menu_truck_trailers);
				item.setActivityClass(AtvTruckTrailers.class.getName());
				ng.addItem(item);

				item = new NavItem();
				item.reset();
				item.setExpandable(false);
				item.setTitle(context.getString(R.string.nav_menu_group_driver_log_driver_info));
				item.setIconRes(R.drawable.ico_menu_driver_info);
				item.setActivityClass(AtvDriverInfo.class.getName());
				ng.addItem(item);

				listTemplate.add(ng);
			}

			if (currentDriver.hasTimecard()) {

				NavGroup ng = new NavGroup();
				ng.setTitle(context.getString(R.string.nav_menu_group_time_card));

				NavItem item = new NavItem();
				item.reset();
				item.setExpandable(true);
				item.setTitle(context.getString(R.string.nav_menu_group_time_card_status));
				item.setIconRes(R.drawable.ico_menu_timecard);
				item.setActivityClass(AtvTimecardStatus.class.getName());
				// The timecard status item and the job list item are marked as defaults; the other
				// items keep whatever reset leaves.
				item.markDefault();
				ng.addItem(item);

				item = new NavItem();
				item.reset();
				item.setExpandable(false);
				item.setActivityClass(AtvTimecardHistory.class.getName());
				item.setIconRes(R.drawable.ico_menu_cal);
				item.setTitle(context.getString(R.string.nav_menu_group_time_card_history));
				ng.addItem(item);

				listTemplate.add(ng);
			}

			// The work order and misc groups are built only when the Google Maps API is available;
			// without it the menu holds at most the HOS, timecard and system groups.
			if (DeviceInfoManager.getInstance(context).hasGoogleMapsApi()) {

				if (currentDriver.hasDispatch()) {
					NavGroup ng = new NavGroup();
					ng.setTitle(context.getString(R.string.nav_menu_group_work_order));

					NavItem item = new NavItem();
					item.reset();
					item.setExpandable(true);
					item.setTitle(context.getString(R.string.nav_menu_group_work_order_job_list));
					item.markDefault();
					item.setIconRes(R.drawable.ico_menu_jobs);
					item.setActivityClass(AtvJobList.class.getName());
					ng.addItem(item);

					item = new NavItem();
					item.reset();
					item.setExpandable(false);
					item.setTitle(context.getString(R.string.nav_menu_group_work_order_calendar));
					item.setIconRes(R.drawable.ico_menu_cal);
					item.setActivityClass(AtvJobCalendar.class.getName());
					ng.addItem(item);

					listTemplate.add(ng);
				}

				NavGroup ng = new NavGroup();
				// The misc group gets a different title when the driver has none of HOS, timecard
				// or dispatch, and only then gets a home item. For example, a timecard-only driver
				// gets the misc title and a change vehicle item but no home item.
				if (currentDriver.hasHoursOfService() || currentDriver.hasTimecard() || currentDriver.hasDispatch()) {
					ng.setTitle(context.getString(R.string.nav_menu_group_misc));
				} else {
					ng.setTitle(context.getString(R.string.nav_menu_group_misc_menu));
				}

				if (!currentDriver.hasHoursOfService() && !currentDriver.hasTimecard() && !currentDriver.hasDispatch()) {

					NavItem item = new NavItem();
					item.reset();
					item.setExpandable(false);
					item.setTitle(context.getString(R.string.nav_menu_group_misc_home));
					item.setIconRes(R.drawable.ico_menu_home);
					item.setActivityClass(AtvMiscHome.class.getName());
					ng.addItem(item);
				}

				if (!currentDriver.hasHoursOfService()) {

					NavItem item = new NavItem();
					item.reset();
					item.setExpandable(false);
					item.setTitle(context.getString(R.string.nav_menu_group_misc_change_vhicle));
					item.setIconRes(R.drawable.ico_menu_change_vehicle);
					item.setActivityClass(AtvRegistration.class.getName());
					ng.addItem(item);

				}

				if (currentDriver.hasFindNearest()) {
					NavItem item = new NavItem();
					item.reset();
					item.setExpandable(false);
					item.setTitle(context.getString(R.string.nav_menu_group_misc_near_vehicles));
					item.setIconRes(R.drawable.ico_menu_find_nearest);
					item.setActivityClass(AtvNearVehiclePositionMap.class.getName());
					ng.addItem(item);
				}

				if (currentDriver.canCreatePoi()) {
					NavItem item = new NavItem();
					item.reset();
					item.setExpandable(false);
					item.setTitle(context.getString(R.string.nav_menu_group_misc_add_poi));
					item.setIconRes(R.drawable.ico_menu_create_poi);
					item.setActivityClass(AtvPOIAdd.class.getName());
					ng.addItem(item);
				}

				// The misc group is added only if at least one item was placed in it.
				if (ng.getItems().size() > 0) {
					listTemplate.add(ng);
				}
			}

			// The system group is always added last; its logout item has no activity class.
			NavGroup ng = new NavGroup();
			ng.setTitle(context.getString(R.string.nav_menu_group_system));

			NavItem item = new NavItem();
			item.reset();
			item.setExpandable(false);
			item.setTitle(context.getString(R.string.nav_menu_group_system_settings));
			item.setIconRes(R.drawable.ico_menu_settings);
			item.setActivityClass(AtvSetting.class.getName());
			ng.addItem(item);

			item = new NavItem();
			item.reset();
			item.setExpandable(false);
			item.setTitle(context.getString(R.string.nav_menu_group_system_logout));
			item.setIconRes(R.drawable.ico_menu_logout);
			ng.addItem(item);

			listTemplate.add(ng);
		}
	}

	private List	navGroups;

	public final String getDriverServiceHost()
	{
		String result = null;
		URL url;
		try {
			// Returns the IP address of the driver service host from the driver_app_service_url
			// config, or null when the network is down or any step throws.
			url = new URL(AssetConfig.getInstance(context).getString("driver_app_service_url")); //$NON-NLS-1$
			String host = url.getHost();

			String[] ts = host.split("\\.");
			if (ts != null && ts.length > 0) {
				String lastPart = ts[ts.length - 1];
				boolean isIPv4 = true;
				try {
					Integer.parseInt(lastPart);
				} catch (Exception ex) {
					isIPv4 = false;
				}
				if (isIPv4) {
					result = host;
				} else {
					// resolve the host name only when the network is available
					if (DeviceInfoManager.getInstance(context).isNetworkConnected()) {
						// DNS lookup runs on the calling thread; an unknown host or malformed URL
						// falls to the catch and leaves null.
						InetAddress inetAddress = InetAddress.getByName(host);
						result = inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			AppLogger.errorWithThrowable("Eception caught", e);
		}
		return result;
	}
}
