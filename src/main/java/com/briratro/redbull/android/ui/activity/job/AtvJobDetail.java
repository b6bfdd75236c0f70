/*
 * Needs a logged-in driver and a job shared through the application object; without either it
 * finishes at once, and without a driver it opens login. Ten buttons share one click listener, the
 * notes, price and signature rows also get a touch listener, and the status button has a listener
 * of its own. showJob reads every field from the job, so a re-show after a result reflects any
 * change. The back key first opens the slider panel while its content is visible.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.dutystatus.DutyStatus;
import com.briratro.redbull.android.data.dutystatus.StatusUpdate;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

/**
 * Detail of the job shared through the application object: customer, address, contact, schedule,
 * status, note and price, with navigate, call and street view actions. The status opens the
 * status picker (101); notes, price and signature open their screens (102-104). A picked status
 * is applied to the job and sent; on any result the fields are shown again.
 */
public class AtvJobDetail extends AtvSliderNavigation
{
	/**
	 * Read once in onCreate; onActivityResult checks it again because a failed onCreate can leave
	 * it null.
	 */
	DutyStatus job;
	/**
	 * Supplies the driver id that is sent as the kind of a status update.
	 */
	DriverSession user;

	View detailsButton;
	View navigateButton;
	View callButton;
	View streetViewButton;
	View notesButton;
	View notesLinkButton;
	View priceButton;
	View priceLinkButton;
	View signatureButton;
	View signatureLinkButton;
	View statusButton;

	// the notes, price and signature rows (areas) and their link buttons
	View firstActionArea;
	View secondActionArea;
	View thirdActionArea;
	View firstActionButton;
	View secondActionButton;
	View thirdActionButton;

	View detailsLayout;
	View mainLayout;

	WebView streetViewWebView;
	ProgressDialog progressDialog;
	final Handler handler = new Handler();
	final Runnable dismissRunnable = new DismissDialogRunnable(this);

	private final View.OnClickListener clickListener = new JobDetailClickListener(this);
	private final View.OnTouchListener touchListener = new DetailButtonTouchListener(this);

	/**
	 * Static so helper classes can reach it; it only drops the reference and does not touch the
	 * dialog itself.
	 */
	static void dismissProgress(AtvJobDetail detail)
	{
		detail.progressDialog = null;
	}

	@Override
	protected final Class getActivityClass()
	{
		// Returns the runtime class, so a subclass reports itself.
		return this.getClass();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			setContentView(R.layout.page_job_detail);
			super.onCreate(savedInstanceState);
			super.setActionBarTitle(getString(R.string.page_job_detail_title));

			user = DataManager.getInstance(this.getApplicationContext()).getCurrentDriver();
			// No driver: go to login and skip all view setup.
			if (user == null)
			{
				Intent intent = new Intent(this, AtvLogin.class);
				startActivity(intent);
				finish();
			}
			else
			{
				job = ((AppUIShareData)this.getApplication()).getDutyStatus();
				if(job == null)
				{
					// No job: finish without filling any field.
					this.finish();
				}
				else
				{
					mainLayout = findViewById(R.id.page_job_detail_main);
					detailsLayout = findViewById(R.id.page_job_detail_details);
					detailsButton = findViewById(R.id.page_job_detail_details_button);
					navigateButton = findViewById(R.id.page_job_detail_navigate);
					callButton = findViewById(R.id.page_job_detail_call);
					streetViewButton = findViewById(R.id.page_job_detail_streetview);
					statusButton = findViewById(R.id.page_job_detail_status);
					// Chained assignments give two field names to one view, for example
					// notesButton and firstActionArea.
					notesButton = firstActionArea = findViewById(R.id.page_job_detail_notes);
					notesLinkButton = firstActionButton = findViewById(R.id.page_job_detail_notes_link);
					priceButton = secondActionArea = findViewById(R.id.page_job_detail_price);
					priceLinkButton = secondActionButton = findViewById(R.id.page_job_detail_price_link);
					signatureButton = thirdActionArea = findViewById(R.id.page_job_detail_signature);
					signatureLinkButton = thirdActionButton = findViewById(R.id.page_job_detail_signature_link);

					// statusButton is left out here because it gets its own listener below.
					View[] buttons = { detailsButton, navigateButton, callButton, streetViewButton, notesButton, notesLinkButton,
							priceButton, priceLinkButton, signatureButton, signatureLinkButton };
					for (View button : buttons)
					{
						button.setOnClickListener(clickListener);
					}
					firstActionArea.setOnTouchListener(touchListener);
					secondActionArea.setOnTouchListener(touchListener);
					thirdActionArea.setOnTouchListener(touchListener);
					statusButton.setOnClickListener(new JobStatusClickListener(this));

					showJob();
				}
			}
		}
		catch(Exception e)
		{
			AppLogger.getInstance(this.getApplicationContext()).errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(this.getApplicationContext(), this.getClass().getName());
		}
	}

	/**
	 * A null value shows as an empty field, not as "null".
	 */
	private void setText(int id, String text)
	{
		((TextView)findViewById(id)).setText(text == null ? "" : text);
	}

	/**
	 * Fills the fields from the job.
	 */
	final void showJob()
	{
		// Each field id is paired with the getter shown; that pairing, not the names, decides what
		// appears where.
		setText(R.id.page_job_detail_customer, job.getSource());
		setText(R.id.page_job_detail_address, job.getVehicleNumber());
		setText(R.id.page_job_detail_location_name, job.getComment());
		setText(R.id.page_job_detail_jobtype, job.getTrailerNumber());
		setText(R.id.page_job_detail_description, job.getDriverName());
		setText(R.id.page_job_detail_contact, job.getDriverNote());
		setText(R.id.page_job_detail_phone, job.getDeviceId());
		// With no start time the time field keeps its previous text, including across a re-show
		// after a result.
		if (job.getStartTime() != null)
		{
			setText(R.id.page_job_detail_time, DateTimeUtils.formatShortDate(job.getStartTime()) + " " + DateTimeUtils.formatTimeOfDay(job.getStartTime()));
		}
		setText(R.id.page_job_detail_duration, AppUtils.formatMinutes(job.getSequence()));
		setText(R.id.page_job_detail_status_text, AppUtils.getJobStatusText(this, job.getStatus()));
		findViewById(R.id.page_job_detail_status_color).setBackgroundResource(AppUtils.getJobStatusColor(job.getStatus()));
		setText(R.id.page_job_detail_note, job.getLocation());
		setText(R.id.page_job_detail_price_value, AppUtils.formatCurrency(job.getVehicleName(), job.getOdometer()));
		// Shown only when getRuleSetId is 1; INVISIBLE still keeps the space in the layout.
		findViewById(R.id.page_job_detail_priority).setVisibility(job.getRuleSetId() == 1 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			// Cancelled results, or results arriving without a job, change nothing and redraw
			// nothing.
			if (resultCode == RESULT_OK && job != null)
			{
				// Only a status result that carries the status extra sends an update.
				if (requestCode == 101 && data != null && data.hasExtra(AtvJobStatus.statusKey))
				{
					StatusUpdate update = new StatusUpdate(this.getApplicationContext());
					update.setId(job.getLogId());
					update.setKind(user.getDriverId());
					// The job's current status is the fallback; getIntExtra also returns it when
					// the extra is present but not an int.
					update.setStatusCode(Integer.valueOf(data.getIntExtra(AtvJobStatus.statusKey, job.getStatus())));
					job.applyUpdate(this.getApplicationContext(), update);
				}
				// Example: a price result (103) with RESULT_OK redraws the fields, while code 105
				// is ignored.
				if (requestCode >= 101 && requestCode <= 104)
				{
					showJob();
				}
			}
		}
		catch(Exception e)
		{
			AppLogger.getInstance(this.getApplicationContext()).errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(this.getApplicationContext(), this.getClass().getName());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// Only the first, non-repeated back press is handled. Any other key returns false without
		// reaching super.onKeyDown.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			// While the slider content is visible, back opens the panel and is consumed; otherwise
			// the base class handles it.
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
		return handled;
	}
}
