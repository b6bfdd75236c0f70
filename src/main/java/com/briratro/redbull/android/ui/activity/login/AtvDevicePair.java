/*
 * Pairs with the box in three stages, Bluetooth, search and connect, each with its own light and
 * state int. The states mean 0 off, 1 green, 2 red with the retry link shown, and 3 blinking.
 * startBluetooth enables Bluetooth, directly or through request 100, then startSearch starts
 * discovery. Result 102 looks up the chosen device in devicesByAddress, stores it and starts
 * SvcBluetoothConnect. connectStateReceiver listens for the success broadcast, and finishPairing
 * stores the selection and returns RESULT_OK. The state ints redraw the lights after a
 * configuration change, and devicesByAddress survives in the saved state.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.AppState;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.EventUploader;
import com.briratro.redbull.android.service.SvcBluetoothConnect;
import com.briratro.redbull.android.service.SvcStatus;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.FmAbstractActivity;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.HashMap;

/**
 * Pairs with the box: enables Bluetooth, searches for devices and connects.
 * 
 */
public class AtvDevicePair extends FmAbstractActivity {

	EventUploader		selectedDevice;
	/**
	 * The link to retry the pairing
	 */
	View								retryView;
	/**
	 * A Runnable created on first use in startBlink and posted on the blinking view after 250 ms.
	 */
	IconBlinker blinker;
	/**
	 * Only one light blinks at a time, because each startBlink call replaces this view.
	 */
	View								blinkingLight;
	/**
	 * Raw map from the key returned by getTimeoutMillis() to a BluetoothDevice. A HashMap is
	 * Serializable, so it can go into the saved-state bundle.
	 */
	HashMap							devicesByAddress;
	View								btLight;
	View								searchLight;
	View								connectLight;
	BluetoothAdapter		bluetoothAdapter;
	Long								sessionId = 1L;
	
	private View.OnClickListener retryClickListener;


	
	private android.bluetooth.BluetoothDevice device;

	/**
	 * startBlink sets this flag, and setLightGreen and setLightRed clear it.
	 */
	boolean							blinking;
	int btState;
	int searchState;
	int connectState;
	/**
	 * Set to false when discovery starts and to true by markDiscoveryDone.
	 */
	boolean discoveryDone;
	private final BroadcastReceiver	deviceFoundReceiver;
	private final BroadcastReceiver	connectStateReceiver;

	public AtvDevicePair() {
		retryClickListener = new PairClickListener(this);
		devicesByAddress = new HashMap();
		blinking = false;
		btState = 0;
		searchState = 0;
		connectState = 0;
		discoveryDone = false;
		bluetoothAdapter = null;
		// receiver of change state event
		deviceFoundReceiver = new DiscoveryReceiver(this);
		connectStateReceiver = new DevicePairReceiver(this);
	}

	final void startBluetooth() {
		// Clears any earlier selection at the start; finishPairing sets it again on success.
		DataManager.getInstance(getApplicationContext()).setHosSummary((EventUploader)null);
		btState = 3;
		startBlink(btLight);
		getApplicationContext();
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A null default adapter means the device has no Bluetooth. The light turns red, but the
		// retry link is not shown.
		if (bluetoothAdapter == null) {
			btState = 2;
			setLightRed(btLight);
			AppUtils.showMessage(this.getApplicationContext(), getString(R.string.page_hos_dashboard_bluetooth_not_avaible));
		} else if (!bluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
			// The user's answer arrives in onActivityResult under request code 100.
			startActivityForResult(enableIntent, 100);
		} else {
			btState = 1;
			setLightGreen(btLight);
			startSearch();
		}
	}

	final void startBlink(View v) {
		if (blinker == null) {
			blinker = new IconBlinker(this, (byte) 0);
		}
		blinkingLight = v;
		blinking = true;
		blinkingLight.postDelayed(blinker, 250L);
	}

	private void startSearch() {
		searchState = 3;
		startBlink(searchLight);
		try {
			// One unregister removes every filter registered for this receiver, so a retry does
			// not leave duplicate registrations. IllegalArgumentException just means it was not
			// registered yet.
			unregisterReceiver(deviceFoundReceiver);
		} catch (IllegalArgumentException illegalargumentexception) {
		}
		IntentFilter deviceFound = new IntentFilter("android.bluetooth.device.action.FOUND");
		registerReceiver(deviceFoundReceiver, deviceFound);
		IntentFilter deviceDiscovery = new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
		registerReceiver(deviceFoundReceiver, deviceDiscovery);
		IntentFilter deviceName = new IntentFilter("android.bluetooth.device.action.NAME_CHANGED");
		registerReceiver(deviceFoundReceiver, deviceName);
		try {
			// A running scan is cancelled first, and the map is cleared so devices from an earlier
			// scan cannot be matched.
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}
			devicesByAddress.clear();
			
			bluetoothAdapter.startDiscovery();
			discoveryDone = false;
		} catch (Exception exception2) {
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", exception2);
		}
		AppLogger.getInstance(getApplicationContext());
		AppLogger.debug("Start Search Box");	
	}

	final void setLightRed(View v) {
		blinking = false;
		v.setBackgroundResource(R.drawable.ico_light_red_dark);
	}

	/**
	 * Resets all lights, stops the running services and starts pairing again.
	 */
	static void restartPairing(AtvDevicePair pair) {
		pair.retryView.setVisibility(View.GONE);
		pair.btState = 0;
		pair.searchState = 0;
		pair.connectState = 0;
		// All three states were just set to 0, so each switch here takes case 0 and turns its
		// light off.
		switch (pair.btState) {
		case 0:
			pair.btLight.setBackgroundResource(R.drawable.ico_light_off_dark);
			break;

		case 1:
			pair.setLightGreen(pair.btLight);
			break;

		case 2:
			pair.setLightRed(pair.btLight);
			break;

		case 3:
			pair.startBlink(pair.btLight);
			break;
		}
		switch (pair.searchState) {
		case 0:
			pair.searchLight.setBackgroundResource(R.drawable.ico_light_off_dark);
			break;

		case 1:
			pair.setLightGreen(pair.searchLight);
			break;

		case 2:
			pair.setLightRed(pair.searchLight);
			break;

		case 3:
			pair.startBlink(pair.searchLight);
			break;
		}
		switch (pair.connectState) {
		case 0:
			pair.connectLight.setBackgroundResource(R.drawable.ico_light_off_dark);
			break;

		case 1:
			pair.setLightGreen(pair.connectLight);
			break;

		case 2:
			pair.setLightRed(pair.connectLight);
			break;

		case 3:
			pair.startBlink(pair.connectLight);
			break;
		}
		// Stops the same services that onCreate stops before a fresh start, then runs the pairing
		// steps again.
		pair.stopService(new Intent(pair, SvcBluetoothConnect.class));
		SvcStatus.setStatusActive(false);
		pair.stopService(new Intent(pair, SvcStatus.class));
		pair.startBluetooth();
	}

	final void setLightGreen(View v) {
		blinking = false;
		v.setBackgroundResource(R.drawable.ico_light_green_dark);
	}

	/**
	 * These helpers return the value they store so a caller can use the assignment in an
	 * expression.
	 */
	static boolean markDiscoveryDone(AtvDevicePair pair) {
		pair.discoveryDone = true;
		return true;
	}

	static int markSearchFailed(AtvDevicePair pair) {
		pair.searchState = 2;
		return 2;
	}

	static int markConnected(AtvDevicePair pair) {
		pair.connectState = 1;
		return 1;
	}

	/**
	 * Stores the selected device and closes the page with a success result.
	 */
	static void finishPairing(AtvDevicePair pair) {
		DataManager.getInstance(pair.getApplicationContext()).setHosSummary(pair.selectedDevice);
		pair.setResult(Activity.RESULT_OK);
		pair.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
			case 100:
				// Bluetooth was enabled.
				if (resultCode == Activity.RESULT_OK) {
					btState = 1;
					setLightGreen(btLight);
					startSearch();
				} else {
					btState = 2;
					setLightRed(btLight);
					// The retry link is shown only when the user declines to enable Bluetooth.
					retryView.setVisibility(View.VISIBLE);
				}
				break;

			case 102:
				// Make sure the request was successful
				if (resultCode == RESULT_OK) {
					// Get Device
					selectedDevice = ((AppUIShareData) this.getApplication()).getSession();
					// When selectedDevice is null the lookup is skipped and device keeps its
					// earlier value, which is null until a lookup succeeds.
					if(selectedDevice != null)
					device = (BluetoothDevice) devicesByAddress.get(selectedDevice.getTimeoutMillis());
					if (device == null) {
						searchState = 2;
						setLightRed(searchLight);
						retryView.setVisibility(View.VISIBLE);
					} else {
						searchState = 1;
						setLightGreen(searchLight);

						AppLogger.getInstance(getApplicationContext());
						AppLogger.debug("Start Connect Box");
						connectState = 3;
						startBlink(connectLight);
						try {
							// Unregistered first so that repeated connect attempts keep a single
							// registration.
							unregisterReceiver(connectStateReceiver);
						} catch (IllegalArgumentException illegalargumentexception1) {
						}
						// start up listener
						IntentFilter dataReceived = new IntentFilter("com.briratro.redbull.android.data.BoxConnector.State.Success");
						registerReceiver(connectStateReceiver, dataReceived);
						
						// start up the background connect process
						AppState.getAssignmentDatabase().setDevice(device);
						Intent i = new Intent(this, SvcBluetoothConnect.class);
						startService(i);						
					}
				} else {
					searchState = 2;
					setLightRed(searchLight);
					retryView.setVisibility(View.VISIBLE);
				}
			}
			// Called for every request code after the switch; codes other than 100 and 102 pass
			// through untouched.
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception exception3) {
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", exception3);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		try {
			// setContentView replaces every view, so the retry link and the three lights must be
			// found again before the state ints redraw them.
			this.setContentView(R.layout.page_login_device_pair);

			// set UI for retry link
			retryView = this.findViewById(R.id.page_login_device_pair_retry_connection);
			retryView.setVisibility(View.GONE);
			retryView.setOnClickListener(this.retryClickListener);

			// set UI to loading
			btLight = this.findViewById(R.id.page_login_device_pair_light_bt);
			searchLight = this.findViewById(R.id.page_login_device_pair_light_search);
			connectLight = this.findViewById(R.id.page_login_device_pair_light_connect);

			btLight.setBackgroundResource(R.drawable.ico_light_off_dark);
			searchLight.setBackgroundResource(R.drawable.ico_light_off_dark);
			connectLight.setBackgroundResource(R.drawable.ico_light_off_dark);

			switch (btState) {
			case 0:
				btLight.setBackgroundResource(R.drawable.ico_light_off_dark);
				break;

			case 1:
				setLightGreen(btLight);
				break;

			case 2:
				setLightRed(btLight);
				// Unlike restartPairing, a red light here also shows the retry link again.
				retryView.setVisibility(View.VISIBLE);
				break;

			case 3:
				startBlink(btLight);
				break;
			}
			// check state
			switch (searchState) {
			case 0:
				searchLight.setBackgroundResource(R.drawable.ico_light_off_dark);
				break;

			case 1:
				setLightGreen(searchLight);
				break;

			case 2:
				setLightRed(searchLight);
				retryView.setVisibility(View.VISIBLE);
				break;

			case 3:
				startBlink(searchLight);
				break;
			}
			// check state
			switch (connectState) {
			case 0:
				connectLight.setBackgroundResource(R.drawable.ico_light_off_dark);
				break;

			case 1:
				setLightGreen(connectLight);
				break;

			case 2:
				setLightRed(connectLight);
				retryView.setVisibility(View.VISIBLE);
				break;

			case 3:
				startBlink(connectLight);
				break;
			}
		} catch (Exception exception) {
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", exception);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}
	}

	/**
	 * Gets called when the view starts up.
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {

			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.page_login_device_pair);

			// set UI for retry link
			retryView = this.findViewById(R.id.page_login_device_pair_retry_connection);
			retryView.setVisibility(View.GONE);
			retryView.setOnClickListener(this.retryClickListener);

			// set UI to loading
			btLight = this.findViewById(R.id.page_login_device_pair_light_bt);
			searchLight = this.findViewById(R.id.page_login_device_pair_light_search);
			connectLight = this.findViewById(R.id.page_login_device_pair_light_connect);

			btLight.setBackgroundResource(R.drawable.ico_light_off_dark);
			searchLight.setBackgroundResource(R.drawable.ico_light_off_dark);
			connectLight.setBackgroundResource(R.drawable.ico_light_off_dark);
			
			// On a restore nothing restarts. Only devicesByAddress is read back, and the state
			// ints keep their constructor values of 0.
			if(savedInstanceState == null)
			{
            	// stop it first in case it is running
				this.stopService(new Intent(this, SvcBluetoothConnect.class));
			    SvcStatus.setStatusActive(false);
			    this.stopService(new Intent(this, SvcStatus.class));				

				startBluetooth();				
			}
			else
				devicesByAddress = new HashMap((HashMap)savedInstanceState.getSerializable("BLUETOOTHDEVICES_MAP"));
		} catch (Exception exception) {

			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", exception);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}

	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (bluetoothAdapter != null) {
			// Stops any scan still running, because discovery is not tied to this page's lifetime.
			bluetoothAdapter.cancelDiscovery();
		}
		try {
			// Either receiver may never have been registered, for example when no device was
			// chosen. The IllegalArgumentException from that is ignored.
			unregisterReceiver(deviceFoundReceiver);
		} catch (IllegalArgumentException illegalargumentexception) {
		}		
		try {
			unregisterReceiver(connectStateReceiver);
		} catch (IllegalArgumentException illegalargumentexception) {
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		// Stored under the same key that onCreate reads on a restore.
		bundle.putSerializable("BLUETOOTHDEVICES_MAP", devicesByAddress);
	}
}
