/*
 * Drives vehicle setup as a chain of callbacks. onCreate wires the screen and receivers, then
 * calls startSetup. startSetup either asks Android to turn Bluetooth on (request 101) or clears
 * the device map and starts discovery. The vehicle result (request 102) looks up a device in that
 * map and hands it to connect, which starts the connect service. The success broadcast then
 * reaches connected, which binds the vehicle to the session and shows a closing dialog. The static
 * helpers take the activity as a parameter, so the package's receivers and listeners can drive the
 * same state: the device map, the blinking flag, pendingDevice and selectedVehicle.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.AppState;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.hos.RuleRecord;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.model.EventUploader;
import com.briratro.redbull.android.service.SvcBluetoothConnect;
import com.briratro.redbull.android.service.SvcStatus;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.FmAbstractActivity;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.HashMap;

/**
 * Connects a vehicle before duty: searches for GENX_ boxes, lets the driver pick the vehicle
 * (AtvVehicle, request 102), connects to its box and settles the truck number. Returns RESULT_OK.
 */
public class AtvInitialization extends FmAbstractActivity {
	/**
	 * Current driver, read once in onCreate; when it is null the activity goes to login and no
	 * view or receiver is set up.
	 */
	DriverSession session;
	/**
	 * Found boxes, looked up with the boxed value of the picked vehicle's getTimeoutMillis;
	 * HashMap.get compares with equals, so a key stored under another boxed type (Integer against
	 * Long) never matches.
	 */
	HashMap devices = new HashMap();
	BluetoothAdapter bluetoothAdapter;
	/**
	 * No-vehicle text, shown whenever setup ends without a device: Bluetooth refused, vehicle
	 * picking cancelled, or no box under the vehicle's key.
	 */
	String message;
	/**
	 * Is true between onStop and onStart.
	 */
	boolean stopped = false;
	ProgressDialog progressDialog;

	View startButton;
	View logButton;
	View doneButton;
	private TextView statusText;

	// blinking progress light (LightBlinkTask)
	boolean blinking = false;
	/**
	 * Progress light: off while idle, blinking during search and connect, green once the box is
	 * connected.
	 */
	View lightView;
	Object lightTag = new Object();
	/**
	 * Posted 250 ms after startScan; the blinking flag keeps startScan from posting it a second
	 * time while it is already set.
	 */
	Runnable blinkTask = new LightBlinkTask(this, (byte) 0);

	// the box being connected and the vehicle picked for it
	BluetoothDevice pendingDevice;
	/**
	 * Vehicle picked in request 102. connected() returns early unless both this and pendingDevice
	 * are set.
	 */
	private EventUploader selectedVehicle;

	/**
	 * Registered three times in onCreate, once per discovery action; a single unregisterReceiver
	 * in onDestroy removes all three registrations.
	 */
	private final BroadcastReceiver scanReceiver = new BluetoothScanReceiver(this);
	/**
	 * Registered only by connect and dropped once the link is up, so it is often absent; every
	 * unregister of it therefore catches IllegalArgumentException.
	 */
	private final BroadcastReceiver reconnectReceiver = new ReconnectReceiver(this);
	private final BroadcastReceiver connectedReceiver = new InitializationConnectReceiver(this);

	/**
	 * One listener serves the start, log and done buttons.
	 */
	private View.OnClickListener clickListener = new InitializationClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.page_hos_initialization);

			// Checked before any view is looked up; the early return leaves the receivers
			// unregistered, which onDestroy's catches allow for.
			this.session = DataManager.getInstance(getApplicationContext()).getCurrentDriver();
			if (this.session == null) {
				Intent intent = new Intent(this, AtvLogin.class);
				this.startActivity(intent);
				this.finish();
				return;
			}

			this.message = getString(R.string.page_hos_initialization_no_vehicle);
			this.statusText = (TextView) findViewById(R.id.page_hos_initialization_status);
			this.lightView = findViewById(R.id.page_hos_initialization_light);
			this.lightView.setBackgroundResource(R.drawable.ico_light_off_dark);
			this.startButton = findViewById(R.id.page_hos_initialization_start);
			this.logButton = findViewById(R.id.page_hos_initialization_log);
			this.doneButton = findViewById(R.id.page_hos_initialization_done);
			this.startButton.setOnClickListener(this.clickListener);
			this.logButton.setOnClickListener(this.clickListener);
			this.doneButton.setOnClickListener(this.clickListener);

			registerReceiver(this.scanReceiver, new IntentFilter("android.bluetooth.device.action.FOUND"));
			registerReceiver(this.scanReceiver, new IntentFilter("android.bluetooth.device.action.NAME_CHANGED"));
			registerReceiver(this.scanReceiver, new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED"));
			// Custom action for a successful box link; InitializationConnectReceiver acts on it
			// only when the context it receives is this activity.
			registerReceiver(this.connectedReceiver, new IntentFilter("com.briratro.redbull.android.data.BoxConnector.State.Success"));

			// The search starts at once; the Start button is only needed again after a failure.
			this.startSetup();
		} catch (Exception e) {
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.stopped = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.stopped = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag first means a later startScan posts the blink task anew.
		this.blinking = false;
		if (this.bluetoothAdapter != null) {
			this.bluetoothAdapter.cancelDiscovery();
		}
		try {
			unregisterReceiver(this.scanReceiver);
		} catch (IllegalArgumentException e) {
		}
		try {
			unregisterReceiver(this.reconnectReceiver);
		} catch (IllegalArgumentException e) {
		}
		try {
			unregisterReceiver(this.connectedReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Start button: searches for the boxes nearby.
	 */
	final void startSetup() {
		// Hidden while work is under way and shown again on each failure path (no adapter,
		// Bluetooth refused, no device).
		this.startButton.setVisibility(View.GONE);
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (this.bluetoothAdapter == null) {
			showStatus(this, getString(R.string.page_hos_dashboard_bluetooth_not_avaible));
			this.startButton.setVisibility(View.VISIBLE);
		} else if (!this.bluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
			// The result comes back to onActivityResult as 101 and calls startSetup again when
			// Bluetooth was turned on, so the button stays hidden until then.
			this.startActivityForResult(enableIntent, 101);
		} else {
			showStatus(this, getString(R.string.page_hos_initialization_searching));
			// Emptied before each new search, so a box found in an earlier search cannot be
			// matched to the next vehicle.
			clearDevices(this);
			startScan(this);
			try {
				// Any search already running is cancelled first, so discovery starts over with the
				// map just cleared.
				if (this.bluetoothAdapter.isDiscovering()) {
					this.bluetoothAdapter.cancelDiscovery();
				}
				this.bluetoothAdapter.startDiscovery();
			} catch (Exception e) {
				AppLogger.getInstance(getApplicationContext());
				AppLogger.errorWithThrowable("Exception caught", e);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 101) {
				// Bluetooth switched on: search again.
				if (resultCode == RESULT_OK) {
					this.startSetup();
				} else {
					showStatus(this, this.message);
					this.startButton.setVisibility(View.VISIBLE);
				}
			} else if (requestCode == 102) {
				// Vehicle picked: connect to the box found under its id.
				BluetoothDevice device = null;
				// Device stays null when the picker is cancelled, when no vehicle is shared, or
				// when no box is stored under the vehicle's key; in each case the no-vehicle text
				// returns.
				if (resultCode == RESULT_OK) {
					this.selectedVehicle = ((AppUIShareData) this.getApplication()).getSession();
					if (this.selectedVehicle != null) {
						device = (BluetoothDevice) this.devices.get(this.selectedVehicle.getTimeoutMillis());
					}
				}
				if (device == null) {
					showStatus(this, this.message);
					this.startButton.setVisibility(View.VISIBLE);
				} else {
					this.connect(device);
				}
			}
			// Called after the request codes are handled, so it still runs for any other code.
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}
	}

	/**
	 * Starts the background connect to the box; InitializationConnectReceiver hears when it is up.
	 * A Bluetooth restart meanwhile connects again (ReconnectReceiver).
	 */
	final void connect(BluetoothDevice device) {
		if (device == null) {
			return;
		}
		// Set before the service starts so connected() can tell a pending connect from a stray
		// broadcast.
		this.pendingDevice = device;
		showStatus(this, getString(R.string.page_hos_initialization_connecting));
		// Dropping any earlier registration first means a repeated connect leaves only one
		// registration for STATE_CHANGED.
		try {
			unregisterReceiver(this.reconnectReceiver);
		} catch (IllegalArgumentException e) {
		}
		registerReceiver(this.reconnectReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
		// The light keeps blinking while the connect is under way.
		startScan(this);
		AppState.getDatabase().setDevice(device);
		this.startService(new Intent(this, SvcBluetoothConnect.class));
	}

	/**
	 * The box link is up: the vehicle becomes the connected one, its readings are polled and the
	 * truck number is settled with the driver.
	 */
	static void connected(AtvInitialization activity) {
		// Ignores a success broadcast when no connect is pending; clearing pendingDevice below
		// also makes a second broadcast for the same link do nothing.
		if (activity.pendingDevice == null || activity.selectedVehicle == null) {
			return;
		}
		try {
			// Once the link is up, a Bluetooth state change no longer triggers a reconnect.
			activity.unregisterReceiver(activity.reconnectReceiver);
		} catch (IllegalArgumentException e) {
		}
		activity.pendingDevice = null;
		stopScan(activity);
		activity.lightView.setBackgroundResource(R.drawable.ico_light_green_dark);

		EventUploader vehicle = activity.selectedVehicle;
		DataManager.getInstance(activity.getApplicationContext()).setHosSummary(vehicle);
		activity.session.setProfile(vehicle);
		activity.session.setDutyEnabled(true);
		// the box is stored as the driver's paired box
		new SaveTruckNumberTask(activity, (byte) 0).execute(new String[]{String.valueOf(vehicle.getTimeoutMillis())});
		// The active flag is set before the status service is started.
		SvcStatus.setStatusActive(true);
		activity.startService(new Intent(activity, SvcStatus.class));

		// Example: a device id of "T12" gives "T12"; a null or empty id with getTimeoutMillis
		// returning 42 gives "42".
		String vehicleName = vehicle.getDeviceId() != null && vehicle.getDeviceId().length() > 0
				? vehicle.getDeviceId() : String.valueOf(vehicle.getTimeoutMillis());
		showStatus(activity, activity.getString(R.string.page_hos_initialization_connected, vehicleName));

		// May be null; a vehicle with a non-empty device id then gets the plain confirmation.
		RuleRecord rule = activity.session.getCurrentRule();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false);
		// Example: device id "T12" with rule name "T9" asks to replace "T9" with "T12". A null
		// rule name also differs, so it is asked about and shown as "". The dialog cannot be
		// cancelled, so one of its buttons must be chosen.
		if (vehicle.getDeviceId() == null || vehicle.getDeviceId().length() == 0) {
			// Vehicle not known to the server: the driver may enter the truck and trailers.
			builder.setMessage(activity.getString(R.string.page_hos_initialization_enter_truck_number))
					.setPositiveButton(activity.getString(R.string.confirm_dialog_ok), new TruckTrailersNavigationListener(activity))
					.setNegativeButton(activity.getString(R.string.confirm_dialog_cancel), new FinishDismissListener(activity));
		} else if (rule != null && !vehicle.getDeviceId().equals(rule.getName())) {
			// The vehicle's truck number differs from the rule's: replace it?
			builder.setMessage(activity.getString(R.string.page_hos_initialization_replace_truck_number,
					rule.getName() == null ? "" : rule.getName(), vehicle.getDeviceId()))
					.setPositiveButton(activity.getString(R.string.confirm_dialog_ok), new ReplaceTruckConfirmListener(activity, vehicle.getDeviceId()))
					.setNegativeButton(activity.getString(R.string.confirm_dialog_cancel), new FinishDismissListener(activity));
		} else {
			builder.setMessage(activity.getString(R.string.page_hos_initialization_connected, vehicleName))
					.setPositiveButton(activity.getString(R.string.alert_dialog_ok), new InitializationSaveListener(activity));
		}
		builder.create().show();
	}

	/**
	 * The search is over: the light stops blinking.
	 */
	static void finishScan(AtvInitialization activity) {
		activity.blinking = false;
		activity.lightView.setBackgroundResource(R.drawable.ico_light_off_dark);
	}

	/**
	 * Called by startSetup before each search.
	 */
	static void clearDevices(AtvInitialization activity) {
		activity.devices.clear();
	}

	/**
	 * Static, so the package's receivers and listeners can update the status line.
	 */
	static void showStatus(AtvInitialization activity, String text) {
		activity.statusText.setText(text);
	}

	/**
	 * Stops the search and the blinking light.
	 */
	static void stopScan(AtvInitialization activity) {
		// Leaves the light image alone; connected() sets it to green straight after calling this.
		activity.blinking = false;
		try {
			if (activity.bluetoothAdapter != null && activity.bluetoothAdapter.isDiscovering()) {
				activity.bluetoothAdapter.cancelDiscovery();
			}
		} catch (Exception e) {
			AppLogger.getInstance(activity.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
		}
	}

	/**
	 * Starts the blinking light that shows work in progress.
	 */
	static void startScan(AtvInitialization activity) {
		// A second call while blinking is true does nothing, so only one blink task is posted at a
		// time.
		if (!activity.blinking) {
			activity.blinking = true;
			activity.lightView.postDelayed(activity.blinkTask, 250L);
		}
	}
}
