package com.briratro.redbull.android.ui.activity.job;

import static com.briratro.redbull.android.ui.activity.job.JobTestSupport.addJob;
import static com.briratro.redbull.android.ui.activity.job.JobTestSupport.app;
import static com.briratro.redbull.android.ui.activity.job.JobTestSupport.dayOfThisMonth;
import static com.briratro.redbull.android.ui.activity.job.JobTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.dutystatus.DutyStatus;
import com.briratro.redbull.android.service.SvcSyncJobData;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.service.JobSyncPass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The job list of a dispatch driver with three jobs on the server: the list groups and orders
 * them, the map shows a marker per spot whose tap opens the balloon and then the detail, and
 * Refresh fetches a job added on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AtvJobListTest {

	@Before
	public void setUp() throws Exception {
		// The server must be running and the driver signed in before addJob, which writes into the
		// server's data tagged with the driver's id.
		JobTestSupport.setUp();
		JobTestSupport.signIn();
		// Job 7001 has status 5 and is the only job that the list later shows under Active; the
		// others are Pending.
		addJob(7001, 5, dayOfThisMonth(10, 9), "Acme Foods", 41.85, -87.65);
		// a job without a service code
		addJob(7002, 2, dayOfThisMonth(10, 14), "Bolt Hardware", 41.90, -87.70).put("sc", "");
		// 7003 has the same coordinates as 7001, so the map test gets one marker holding two jobs.
		addJob(7003, 3, dayOfThisMonth(20, 8), "City Works", 41.85, -87.65);
		// The sync runs before any activity is built, so the screen reads jobs already stored on
		// the device.
		JobTestSupport.syncJobs();
	}

	@After
	public void tearDown() {
		JobTestSupport.tearDown();
	}

	/**
	 * mapEnabled is static and read when the activity is built, so it must be set before
	 * buildActivity; idle then runs the work the activity posted while it started.
	 */
	private static AtvJobList open(boolean map) {
		AtvJobList.mapEnabled = map;
		AtvJobList list = Robolectric.buildActivity(AtvJobList.class).setup().get();
		idle();
		return list;
	}

	/**
	 * Header rows have a null item, so this only works on job positions; on a header it would
	 * throw a NullPointerException.
	 */
	private static long idAt(ListView view, int position) {
		return ((DutyStatus) view.getAdapter().getItem(position)).getLogId();
	}

	@Test
	public void listShowsTheJobsGroupedAndLatestFirst() {
		AtvJobList list = open(false);
		ListView view = (ListView) list.findViewById(R.id.page_job_list_listview);

		// Active (in progress), then Pending (received, accepted), each group under its header
		assertEquals(5, view.getAdapter().getCount());
		// Positions are Active header, 7001, Pending header, 7003, 7002: two headers plus three
		// jobs gives the count of 5.
		assertNull(view.getAdapter().getItem(0));
		assertEquals(7001, idAt(view, 1));
		assertNull(view.getAdapter().getItem(2));
		// Within Pending, 7003 (day 20) comes before 7002 (day 10), latest first.
		assertEquals(7003, idAt(view, 3));
		assertEquals(7002, idAt(view, 4));
		View header = view.getAdapter().getView(2, null, view);
		assertEquals(list.getString(R.string.page_job_list_group_pending), ((TextView) header.findViewById(R.id.page_job_list_group_text)).getText().toString());
		// The header's count is the number of jobs in its group, here 7003 and 7002.
		assertEquals("2", ((TextView) header.findViewById(R.id.page_job_list_group_count)).getText().toString());
		View row = view.getAdapter().getView(3, null, view);
		assertEquals("City Works", ((TextView) row.findViewById(R.id.page_job_list_item_customer)).getText().toString());
		// The expected text ends in a space and is compared exactly.
		assertEquals("Delivery (DE) ", ((TextView) row.findViewById(R.id.page_job_list_item_jobtype)).getText().toString());

		View noCode = view.getAdapter().getView(4, null, view);
		// With its service code emptied in setUp, 7002 shows only the job type name, with no
		// bracketed suffix.
		assertEquals("Delivery", ((TextView) noCode.findViewById(R.id.page_job_list_item_jobtype)).getText().toString());
		assertEquals("Bolt Hardware", ((TextView) noCode.findViewById(R.id.page_job_list_item_customer)).getText().toString());
		// The location is the job's "ad" field, which addJob builds as the id followed by " Main
		// St".
		assertEquals("7002 Main St", ((TextView) noCode.findViewById(R.id.page_job_list_item_location)).getText().toString());

		// a tap on a job opens its detail
		view.performItemClick(row, 3, 3);
		// getNextStartedActivity takes the intent Robolectric recorded for the tap.
		assertEquals(AtvJobDetail.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// The tapped job is left in the application's shared data for the detail screen to read.
		assertEquals(7003, ((AppUIShareData) list.getApplication()).getDutyStatus().getLogId());
	}

	/**
	 * Sends a down and an up at the same point 50 ms apart straight to the view, so the map's own
	 * touch handling sees a single tap.
	 */
	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void mapShowsAMarkerPerSpotAndATapOpensTheBalloonThenTheDetail() {
		AtvJobList list = open(true);
		JobMapView map = list.mapView;
		// In map mode, the map's parent container is the part that is shown.
		assertEquals(View.VISIBLE, ((View) map.getParent()).getVisibility());

		// 7001 and 7003 share a spot: two markers, the shared one listing both jobs
		JobMapOverlay overlay = list.jobRefresher;
		// Three jobs give two markers because 7001 and 7003 share a spot.
		assertEquals(2, overlay.size());
		assertTrue(map.getOverlays().contains(overlay));
		// If no marker holds two jobs, shared stays null and the next assertion fails with a
		// NullPointerException.
		JobOverlayItem shared = null;
		for (int i = 0; i < overlay.size(); i++) {
			JobOverlayItem item = (JobOverlayItem) overlay.createItem(i);
			if (item.getJobs().size() == 2) {
				shared = item;
			}
		}
		// The shared marker lists 7003 first; the balloon test below finds 7001 at position 1.
		assertEquals(7003, ((DutyStatus) shared.getJobs().get(0)).getLogId());

		// a frame is drawn, then the marker (standing on its spot) is tapped
		assertTrue(map.getWidth() > 0);
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		// The spot's pixel position comes from the projection of the frame just drawn.
		Point spot = map.getProjection().toPixels(shared.getPoint(), null);
		assertFalse(overlay.isBalloonShown());
		// The tap lands 5 pixels above the spot, on the marker's body rather than on the point it
		// stands on.
		tap(map, spot.x, spot.y - 5);
		assertTrue(overlay.isBalloonShown());
		JobMapBalloon balloon = overlay.getBalloon();
		// The balloon is added as a child of the map view itself.
		assertEquals(map, balloon.getParent());
		// The balloon's header shows the customer of the marker's first job, 7003.
		assertEquals("City Works", ((TextView) balloon.findViewById(R.id.control_job_map_balloon_customer)).getText().toString());
		assertEquals(2, balloon.listView.getAdapter().getCount());

		// a job in the balloon opens its detail
		balloon.listView.performItemClick(null, 1, 1);
		// Position 1 of the balloon's list is 7001, which becomes the selected job.
		assertEquals(AtvJobDetail.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals(7001, ((AppUIShareData) list.getApplication()).getDutyStatus().getLogId());

		// a tap on the empty map hides the balloon
		tap(map, 1, 1);
		assertFalse(overlay.isBalloonShown());
	}

	@Test
	public void refreshFetchesAJobAddedOnTheServer() {
		AtvJobList list = open(false);
		ListView view = (ListView) list.findViewById(R.id.page_job_list_listview);
		// Two headers and the three synced jobs.
		assertEquals(5, view.getAdapter().getCount());
		// 7004 exists only on the server until the refresh fetches it.
		addJob(7004, 4, dayOfThisMonth(12, 10), "Dell Farms", 41.95, -87.60);

		// The menu item with id 1 is taken as Refresh; the progress view then shows until the
		// sync's broadcast arrives.
		list.onOptionsItemSelected(new RoboMenuItem(1));
		View progress = list.findViewById(R.id.control_action_bar_progress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		Intent started;
		// Robolectric records started services instead of running them, so the loop skips any
		// other recorded service; if none matches, the queue runs out and getComponent on null
		// throws.
		do {
			started = shadowOf(app()).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(SvcSyncJobData.class.getName()));
		// The recorded intent is run through the sync pass by hand, as the service would run it.
		JobSyncPass.runJobSync(started);
		// Idling delivers the sync's broadcast, which reloads the list.
		idle();

		// the broadcast of the sync refreshes the list: 7004 (en route, later) heads the active jobs
		assertEquals(6, view.getAdapter().getCount());
		// 7004 is day 12 and 7001 day 10, so the later job heads the Active group.
		assertEquals(7004, idAt(view, 1));
		assertEquals(7001, idAt(view, 2));
		// The progress view is hidden again and the refreshing flag cleared once the broadcast is
		// handled.
		assertEquals(View.INVISIBLE, progress.getVisibility());
		assertFalse(list.refreshing);
	}
}
