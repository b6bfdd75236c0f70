/*
 * Builds a screen with no title bar whose list view shows the status codes held by the application
 * object. The adapter and the item-click listener are both handed this activity, which keeps the
 * list in statusCodes. Any failure during set-up is logged and broadcast instead of crashing.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.FmAbstractActivity;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.List;

/**
 * Lists the duty statuses the caller allows (AppUIShareData.getBreaks) and returns the chosen
 * code under EXTRA_STATUS_CODE.
 */
public class AtvHosStatusCode extends FmAbstractActivity
{
	public static String EXTRA_STATUS_CODE = "STATUS_CODE";
	List statusCodes;
	private ListView statusListView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// An exception at any step skips the steps after it, so the list can be left without an
		// adapter or a click listener.
		try
		{
			super.onCreate(savedInstanceState);
			// requestWindowFeature has to come before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.page_hos_status_code);

			statusCodes = ((AppUIShareData)this.getApplication()).getBreaks();
			statusListView = (ListView)findViewById(R.id.page_hos_status_code_listview);
			statusListView.setAdapter(new StatusCodeAdapter(this));
			statusListView.setOnItemClickListener(new StatusCodeItemClickListener(this));
		}
		catch(Exception e)
		{
			AppLogger.getInstance(this.getApplicationContext()).errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(this.getApplicationContext(), this.getClass().getName());
		}
	}
}
