/*
 * Lists the related status ids of the duty status shared through AppUIShareData so one can be
 * picked. onCreate opens login without a driver and finishes without a duty status. Otherwise it
 * stores the ids in statuses and binds a JobStatusAdapter and a JobStatusItemClickListener, both
 * given this activity.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.dutystatus.DutyStatus;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.FmAbstractActivity;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.List;

public class AtvJobStatus extends FmAbstractActivity
{
	public static String statusKey = "JOB_STATUS";
	private ListView statusListView;
	private JobStatusAdapter statusAdapter;
	private DriverSession user;
	private DutyStatus job;
	List statuses;
	
	private AdapterView.OnItemClickListener itemClickListener = new JobStatusItemClickListener(this);
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState);
			// requestWindowFeature has to come before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.page_job_status);
			
			// Initialize the user!
			user = DataManager.getInstance(this.getApplicationContext()).getCurrentDriver();
			if (user == null)
			{
				Intent intent = new Intent(this, AtvLogin.class);
		    	startActivity(intent);
		    	finish();
			}
			else
			{
				// Get the target job
				job = ((AppUIShareData)this.getApplication()).getDutyStatus();
				
				if(job == null)
				{
					this.finish();
				}
				else
				{
					// Stored in a package-visible field before the adapter is created, so the
					// adapter and the click listener can reach it through the activity.
					statuses = job.getRelatedStatusIds();
									
					// Init event list adapter
					statusListView = (ListView)findViewById(R.id.page_job_status_listview);
					statusAdapter = new JobStatusAdapter(this);
					statusListView.setAdapter(statusAdapter);
					statusListView.setOnItemClickListener(itemClickListener);
				}
			}
		}
		catch(Exception e)
		{
			AppLogger.getInstance(this.getApplicationContext()).errorWithThrowable("Exception caught", e);
     		AppUtils.broadcastException(this.getApplicationContext(), this.getClass().getName());
		}
	}
}
