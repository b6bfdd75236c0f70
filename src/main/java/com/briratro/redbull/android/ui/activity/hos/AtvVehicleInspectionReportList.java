/*
 * Shows the vehicle inspection reports stored for the current HOS summary and narrows them by a
 * search keyword. loadReports reads the reports from RedbullDao, keyed by the summary's
 * getTimeoutMillis value. filterReports then rebuilds filteredReports from them, and the adapter
 * is told the data changed. onCreate sends the user to login when no driver is current, or to
 * AtvSetup (request 103) when the driver's rule is incomplete; onActivityResult reloads once setup
 * succeeds. Two broadcast receivers are registered in onResume and unregistered in onPause, and
 * onStart leaves the screen when no HOS summary exists.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.database.RedbullDao;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.hos.DefectReport;
import com.briratro.redbull.android.data.hos.RuleEntry;
import com.briratro.redbull.android.service.SvcSyncHosData;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class AtvVehicleInspectionReportList extends AtvSliderNavigation {
	/**
	 * Receivers for the actions in updateFilter and downloadFilter; they are registered only
	 * between onResume and onPause.
	 */
	private final BroadcastReceiver updateReceiver = new VehicleInspectionReportListReceiver(this);
	private final BroadcastReceiver downloadReceiver = new VehicleInspectionReportListUiReceiver(this);
	private ListView listView;

	/**
	 * Full report list from the last load; filteredReports holds the subset matching searchKeyword
	 * and is created in onCreate only when a driver is present.
	 */
	private List reports;
	List filteredReports;
	ReportListAdapter adapter;
	private DriverSession vehicle;
	/**
	 * Derived from the current rule's reset hours through DateTimeUtils.findZoneByIdOrDefault,
	 * either in onCreate or after setup returns successfully.
	 */
	RuleEntry driverRecord;

	private View.OnClickListener clearClickListener = new ReportListClearClickListener(this);
	private View.OnClickListener addClickListener = new NewInspectionClickListener(this);
	private TextWatcher searchTextWatcher = new ReportSearchWatcher(this);
	private AdapterView.OnItemClickListener itemClickListener = new ReportItemClickListener(this);

	private IntentFilter updateFilter = new IntentFilter("com.briratro.redbull.android.ui.activity.hos.UpdateInspectionList");
	private IntentFilter downloadFilter = new IntentFilter("com.briratro.redbull.android.ui.activity.hos.StartInspectionDownload");

	View progressBar;
	Button clearButton;
	EditText searchEditText;
	/**
	 * Starts empty, so every report passes filterReports until the keyword is changed.
	 */
	String searchKeyword = "";

	View addButton;
	private RelativeLayout reportLayout;

	/**
	 * Replaces reports with a fresh empty list first. With no HOS summary the old reports are
	 * dropped, but filteredReports and the adapter are left as they were. With a summary, the
	 * query, the filtering and notifyDataSetChanged run in that order, so the change notice
	 * follows the rebuilt filteredReports.
	 */
	final void loadReports() {
		reports = new ArrayList();

		if (DataManager.getInstance(getApplicationContext()).getHosSummary() != null) {
			RedbullDao dao = RedbullDao.getInstance(getApplicationContext());
			reports = dao.listByJob(DataManager.getInstance(getApplicationContext()).getHosSummary().getTimeoutMillis().longValue());
			filterReports();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clears filteredReports, then re-adds matching reports in their original order, each at most
	 * once.
	 */
	final void filterReports() {
		filteredReports.clear();

		// A report is kept when the keyword is empty or when its driver name, truck or trailer
		// contains the keyword, ignoring case. For example, keyword "AB" keeps a report with truck
		// "tab-12", because "tab-12" contains "ab". The checks short-circuit: the truck is read
		// only when the driver name does not match, and the trailer only when neither does.
		Iterator i = reports.iterator();
		while (i.hasNext()) {
			DefectReport item = (DefectReport) i.next();

			// no filtering when search key is empty
			if (searchKeyword.equals("")) {
				filteredReports.add(item);
			} else if (!(item.getDriverName().toLowerCase().contains(searchKeyword.toLowerCase()) || item.getDriverName().toLowerCase().contains(searchKeyword.toLowerCase()) || item.getDriverName().toLowerCase().contains(searchKeyword.toLowerCase())) && !(item.getTruck().toLowerCase().contains(searchKeyword.toLowerCase()) || item.getTruck().toLowerCase().contains(searchKeyword.toLowerCase()) || item.getTruck().toLowerCase().contains(searchKeyword.toLowerCase())) && !(item.getTrailer().toLowerCase().contains(searchKeyword.toLowerCase()) || item.getTrailer().toLowerCase().contains(searchKeyword.toLowerCase()) || item.getTrailer().toLowerCase().contains(searchKeyword.toLowerCase()))) {
				// keyword matches none of driver, truck and trailer
			} else {
				filteredReports.add(item);
			}

		}

	}

	/**
	 * Supplies this activity's runtime class to the base class hook.
	 */
	@Override
	protected final Class getActivityClass() {
		return this.getClass();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// 103 is the request code onCreate uses to start AtvSetup. Only a successful return
			// recomputes driverRecord from the now-current rule and reloads the list; super runs
			// for every result.
			if (requestCode == 103 && resultCode == RESULT_OK) {
				driverRecord = DateTimeUtils.findZoneByIdOrDefault(getApplicationContext(), vehicle.getCurrentRule().getResetHours().intValue());
				loadReports();
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			AppLogger.getInstance(this.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(this.getApplicationContext(), getClass().getName());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Android requires window features to be requested before content is set, so this must
			// stay ahead of setContentView.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.page_vehicle_inspection_report_list);
			super.onCreate(savedInstanceState);

			super.setActionBarTitle(getString(R.string.nav_menu_vehicle_inspection_reports));

			searchEditText = (EditText) findViewById(R.id.page_list_search_keyword);
			searchEditText.addTextChangedListener(searchTextWatcher);

			// The search progress is for the download of inspection reports from server
			progressBar = findViewById(R.id.control_action_bar_progress);
			progressBar.setVisibility(View.INVISIBLE);

			reportLayout = (RelativeLayout) findViewById(R.id.report_list_layout);

			Resources resources = getApplicationContext().getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			int densityDpi = metrics.densityDpi;
			// On screens of medium density (160 dpi) or lower, the report layout gets a top margin
			// of 100; setMargins takes pixels, not dp.
			if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.reportLayout.getLayoutParams();
				lp.setMargins(0, 100, 0, 0);
				this.reportLayout.setLayoutParams(lp);
			}

			clearButton = (Button) findViewById(R.id.page_list_search_clear_button);
			clearButton.setOnClickListener(clearClickListener);

			vehicle = DataManager.getInstance(getApplicationContext()).getCurrentDriver();

			// With no current driver the activity goes to login and finishes, and the rest of the
			// setup below is skipped.
			if (vehicle == null) {
				Intent intent = new Intent(this, AtvLogin.class);
				this.startActivity(intent);
				this.finish();
			} else {
				// Without a complete rule the driver goes through setup first (103), as on the other
				// HOS screens; the zone is taken when setup returns.
				if (vehicle.getCurrentRule() == null || !vehicle.getCurrentRule().isComplete()) {
					Intent intent = new Intent(this, AtvSetup.class);
					this.startActivityForResult(intent, 103);
				} else {
					driverRecord = DateTimeUtils.findZoneByIdOrDefault(getApplicationContext(), vehicle.getCurrentRule().getResetHours().intValue());
				}

				// Must exist before loadReports runs, because filterReports clears it.
				filteredReports = new ArrayList();
				addButton = findViewById(R.id.page_inspection_report_list_add);
				addButton.setOnClickListener(addClickListener);

				listView = (ListView) findViewById(R.id.page_vehicle_inspection_report_listview);
				adapter = new ReportListAdapter(this, (byte) 0);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(itemClickListener);
				listView.setEmptyView(findViewById(R.id.empty_list_item));

				loadReports();
			}
		} catch (Exception e) {
			AppLogger.getInstance(this.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(this.getApplicationContext(), getClass().getName());
		}

	}

	/**
	 * Handles only the first back press (repeat count 0) and returns true for it; other keys
	 * return false without calling super. When the slider content is visible, the panel is opened
	 * instead of navigating. Otherwise the screen stack decides. With one entry, its top is
	 * started again without popping. With more entries, the current one is popped and the new top
	 * is started. With an empty stack nothing happens, but the press is still consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			handled = true;

			if (sliderPanel != null && sliderPanel.isContentVisible()) {
				sliderPanel.open();
			} else {
				Stack<Class> stack = ((AppUIShareData) this.getApplication()).getScreenStack();

				if (stack.size() == 1) {
					// show previous screen
					Class previous = stack.peek();
					Intent intent = new Intent();
					intent.setClass(this, previous);
					startActivity(intent);
					this.finish();
				} else if (stack.size() > 1) {
					// remove current screen from stack then show next screen
					stack.pop();
					Intent intent = new Intent();
					intent.setClass(this, stack.peek());
					startActivity(intent);
					this.finish();
				}
			}

		}
		return handled;

	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
	 * the catch logs and broadcasts such failures instead of letting them escape.
	 */
	protected void onPause() {
		try {
			super.onPause();

			unregisterReceiver(updateReceiver);
			unregisterReceiver(downloadReceiver);
		} catch (Exception e) {
			AppLogger.getInstance(this.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(this.getApplicationContext(), getClass().getName());
		}

	}

	/**
	 * The progress bar is shown only if a download is already under way on resume and is never
	 * hidden here. loadReports runs on every resume so that changes made while paused appear.
	 */
	protected void onResume() {
		super.onResume();

		registerReceiver(updateReceiver, updateFilter);
		registerReceiver(downloadReceiver, downloadFilter);

		// Show the progress while reports are downloading from the server
		if (SvcSyncHosData.inspectionDownloading) {
			progressBar.setVisibility(View.VISIBLE);
		}

		loadReports();
	}

	/**
	 * Without an HOS summary the user is told to connect, and the screen leaves through onKeyDown.
	 * The BACK code is passed as a separate argument, and the synthetic event's repeat count of 0
	 * passes onKeyDown's check.
	 */
	protected void onStart() {
		super.onStart();
		if (DataManager.getInstance(this.getApplicationContext()).getHosSummary() == null) {
			Toast.makeText(this.getApplicationContext(), R.string.page_vehicle_inspection_connect_message, Toast.LENGTH_LONG).show();
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0));
		}
	}

}
