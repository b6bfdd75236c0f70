/*
 * Robolectric tests of the job detail screen for job 7101. The job is synced from the server in
 * setUp and set as the application's current duty status, which the detail, built without extras,
 * then shows. Each editor the detail starts for a result is opened with follow, which records its
 * intent, and closed with returnResult, which hands its result back to the detail. syncJobs then
 * sends the change, and lastUpdate reads the newest job update the server received.
 */
package com.briratro.redbull.android.ui.activity.job;

import static com.briratro.redbull.android.ui.activity.job.JobTestSupport.addJob;
import static com.briratro.redbull.android.ui.activity.job.JobTestSupport.app;
import static com.briratro.redbull.android.ui.activity.job.JobTestSupport.dayOfThisMonth;
import static com.briratro.redbull.android.ui.activity.job.JobTestSupport.idle;
import static com.briratro.redbull.android.ui.activity.job.JobTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.dutystatus.DutyStatus;
import com.briratro.redbull.android.service.JobSyncPass;
import com.briratro.redbull.android.service.SvcFile;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.host.ws.FleetData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The detail of an accepted job: its status moves on, its note and price are edited, the
 * customer signs; each change is kept on the job and reaches the server with the driver's id.
 */
@RunWith(RobolectricTestRunner.class)
public class AtvJobDetailTest {
	private DutyStatus job;
	/**
	 * Static so returnResult can give receiveResult the intent that follow last opened; each
	 * returnResult must come after its follow.
	 */
	private static Intent requested;

	@Before
	public void setUp() throws Exception {
		JobTestSupport.setUp();
		JobTestSupport.signIn();
		addJob(7101, 3, dayOfThisMonth(10, 9), "Acme Foods", 41.85, -87.65);
		JobTestSupport.syncJobs();
		// The sync must bring exactly one job, the one added above.
		List jobs = DataManager.getInstance(app()).getCurrentDriver().loadJobs();
		assertEquals(1, jobs.size());
		job = (DutyStatus) jobs.get(0);
		((AppUIShareData) app()).setDutyStatus(job);
	}

	@After
	public void tearDown() {
		JobTestSupport.tearDown();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The last update of the job the server got. */
	private static Map<String, String> lastUpdate() {
		List<Map<String, String>> updates = server.data().records(FleetData.JOB_UPDATE);
		// Fails when the server has no job update yet, rather than indexing an empty list.
		assertTrue(updates.size() > 0);
		return updates.get(updates.size() - 1);
	}

	/** Opens the screen the detail started for the given request, as Android does. */
	private static <T extends Activity> T follow(Activity from, Class<T> type, int requestCode) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		// Request codes used here: 101 status, 102 notes, 103 price, 104 signature.
		assertEquals(requestCode, started.requestCode);
		requested = started.intent;
		T screen = Robolectric.buildActivity(type, started.intent).setup().get();
		idle();
		return screen;
	}

	private static void returnResult(Activity from, Activity screen) {
		ShadowActivity result = shadowOf(screen);
		// The editor must have finished itself; its result code and intent then reach from as if
		// it had closed.
		assertTrue(screen.isFinishing());
		shadowOf(from).receiveResult(requested, result.getResultCode(), result.getResultIntent());
		idle();
	}

	@Test
	public void statusMovesToTheNextAllowedOneAndReachesTheServer() {
		AtvJobDetail detail = Robolectric.buildActivity(AtvJobDetail.class).setup().get();
		assertEquals("Acme Foods", text(detail, R.id.page_job_detail_customer));
		assertEquals(detail.getString(R.string.job_status_accpeted), text(detail, R.id.page_job_detail_status_text));

		detail.statusButton.performClick();
		AtvJobStatus picker = follow(detail, AtvJobStatus.class, 101);
		ListView statuses = (ListView) picker.findViewById(R.id.page_job_status_listview);
		// The picker lists four choices, and the click takes position 0.
		assertEquals(4, statuses.getAdapter().getCount());
		statuses.performItemClick(null, 0, 0);
		returnResult(detail, picker);

		// en route (4) follows accepted
		assertEquals(4, job.getStatus());
		assertEquals(detail.getString(R.string.job_status_en_route), text(detail, R.id.page_job_detail_status_text));
		JobTestSupport.syncJobs();
		Map<String, String> update = lastUpdate();
		// The update names the job id, the new status and, in doid, the signed-in driver.
		assertEquals("7101", update.get("id"));
		assertEquals("4", update.get("st"));
		assertEquals(String.valueOf(JobTestSupport.DRIVER), update.get("doid"));
	}

	@Test
	public void noteAndPriceAreKeptAndSentAndAnUnchangedNoteSendsNothing() {
		AtvJobDetail detail = Robolectric.buildActivity(AtvJobDetail.class).setup().get();

		detail.notesButton.performClick();
		AtvJobNotes notes = follow(detail, AtvJobNotes.class, 102);
		notes.notesEditor.setText("Leave at the gate");
		notes.doneButton.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(notes).getResultCode());
		returnResult(detail, notes);
		// The note is kept in the job's location field and sent as nt.
		assertEquals("Leave at the gate", job.getLocation());
		assertEquals("Leave at the gate", text(detail, R.id.page_job_detail_note));
		JobTestSupport.syncJobs();
		assertEquals("Leave at the gate", lastUpdate().get("nt"));
		assertEquals(String.valueOf(JobTestSupport.DRIVER), lastUpdate().get("doid"));

		// the same note again: the screen closes and nothing is queued
		detail.notesLinkButton.performClick();
		AtvJobNotes again = follow(detail, AtvJobNotes.class, 102);
		assertEquals("Leave at the gate", again.notesEditor.getText().toString());
		again.doneButton.performClick();
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
		// Read after the earlier syncJobs, so any entry here would have come from the unchanged
		// note.
		assertEquals(0, JobSyncPass.jobQueueSize());

		detail.priceButton.performClick();
		AtvJobPrice price = follow(detail, AtvJobPrice.class, 103);
		// The editor opens on the job's current price with two decimals.
		assertEquals("12.50", price.priceEditor.getText().toString());
		price.priceEditor.setText("19.99");
		price.doneButton.performClick();
		returnResult(detail, price);
		// The price is kept in cents in the odometer field: 19.99 becomes 1999, sent as drpr
		// "1999".
		assertEquals(1999, job.getOdometer());
		JobTestSupport.syncJobs();
		assertEquals("1999", lastUpdate().get("drpr"));
		assertEquals(String.valueOf(JobTestSupport.DRIVER), lastUpdate().get("doid"));
	}

	/**
	 * A single stroke from (10, 10) to (80, 60), which the last check of the signature test finds
	 * in the pixels.
	 */
	private static void sign(android.view.View pad) {
		long now = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 80, 60, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 80, 60, 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void signatureIsSavedUploadedAndShownAgain() {
		// The test runs with native graphics, so the pad's strokes render into real bitmap pixels.
		AtvJobDetail detail = Robolectric.buildActivity(AtvJobDetail.class).setup().get();
		detail.signatureButton.performClick();
		AtvJobSignature signature = follow(detail, AtvJobSignature.class, 104);
		// A width above zero means the pad is laid out, so the stroke lands inside it.
		assertTrue(signature.signatureView.getWidth() > 0);
		sign(signature.signatureView);
		signature.doneButton.performClick();
		idle();
		returnResult(detail, signature);

		// kept on the job as "bucket|file", the file saved and queued for the object store
		String[] parts = job.getEndLocation().split("\\|");
		// split takes a regular expression, so the pipe is escaped; unescaped, it would split
		// between every character.
		assertEquals("rb-driver-files", parts[0]);
		assertTrue(parts[1].startsWith("SIG7101_"));
		assertTrue(new File(app().getFilesDir(), parts[1]).exists());
		Intent fileService = null;
		// Drains every started service intent and keeps the last one aimed at SvcFile; runFileSync
		// then runs that file sync directly.
		for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null; ) {
			if (started.getComponent().getClassName().equals(SvcFile.class.getName())) {
				fileService = started;
			}
		}
		assertNotNull(fileService);
		JobSyncPass.runFileSync(fileService);
		assertEquals(0, JobSyncPass.fileQueueSize());
		// The server holds the object under the same bucket and file name that the job stores.
		assertNotNull(server.data().object("rb-driver-files", parts[1]));
		JobTestSupport.syncJobs();
		// The next job sync sends the same bucket|file value as sg.
		assertEquals(job.getEndLocation(), lastUpdate().get("sg"));
		assertEquals(String.valueOf(JobTestSupport.DRIVER), lastUpdate().get("doid"));

		// reopened, the pad shows the saved signature
		AtvJobSignature reopened = Robolectric.buildActivity(AtvJobSignature.class).setup().get();
		idle();
		Bitmap shown = Bitmap.createBitmap(reopened.signatureView.getWidth(), reopened.signatureView.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing the reopened pad into a bitmap of its own size lets the next check read a pixel
		// on the stroke. A red component below 128 marks that pixel as dark.
		reopened.signatureView.draw(new Canvas(shown));
		// the stroke from (10, 10) to (80, 60) passes (45, 35)
		assertTrue(Integer.toHexString(shown.getPixel(45, 35)), Color.red(shown.getPixel(45, 35)) < 128);
	}
}
