/*
 * Popup view shown over the map for one marker: a header with the first job's source and vehicle
 * number, and a list of that marker's jobs fed by the balloon row adapter. The inflated layout
 * sits inside an inner container whose visibility is the shown state, so hide and isVisible act on
 * that container rather than the frame. The overlay rebinds data on each tap and may reuse the
 * same balloon.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.dutystatus.DutyStatus;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.List;

/*
 * map balloon to show map overlay details such as jobs for markers
 */
public final class JobMapBalloon extends FrameLayout {
	/**
	 * Read directly by the row adapter and the click listener in this package.
	 */
	Context context;
	private LinearLayout container;
	private TextView customerLabel;
	private TextView addressLabel;
	private AdapterView.OnItemClickListener itemClickListener;
	ListView listView;

	public JobMapBalloon(Context context) {
		super(context);
        // Set before the try block, so the listener exists even if inflation below fails.
        this.itemClickListener = new BalloonItemClickListener(this);		
		try {
			this.context = context;
			container = new LinearLayout(context);
			container.setVisibility(View.VISIBLE);
			View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.control_job_map_balloon, container);

			this.customerLabel = (TextView) view.findViewById(R.id.control_job_map_balloon_customer);
			this.addressLabel = (TextView) view.findViewById(R.id.control_job_map_balloon_address);
			listView = (ListView) view.findViewById(R.id.control_job_map_balloon_listview);
			listView.setOnItemClickListener(itemClickListener);
			listView.setFocusable(true);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.NO_GRAVITY;
			addView(container, params);
		} catch (Exception e) {
			AppLogger.getInstance(context);
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(context, this.getClass().getName());
		}
	}

	public final void bind(Context context, List data) {
		try {
			container.setVisibility(View.VISIBLE);
			// An empty list leaves the previous header and adapter in place while still making the
			// balloon visible.
			if (data.size() > 0) {
				DutyStatus job = (DutyStatus) data.get(0);
				customerLabel.setText(job.getSource());
				addressLabel.setText(job.getVehicleNumber());
				BalloonItemAdapter adapter = new BalloonItemAdapter(this, data);
				listView.setAdapter(adapter);
				// More than two jobs caps the list at 90 dp, e.g. 270 pixels at density 3, so it
				// scrolls instead of growing; two or fewer fill the parent.
				if (data.size() > 2) {
					float density = getResources().getDisplayMetrics().density;
					listView.getLayoutParams().height = (int) (density * 90.0f);
				} else {
					listView.getLayoutParams().height = LayoutParams.FILL_PARENT;
				}

			}
		} catch (Exception e) {
			AppLogger.getInstance(context);
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(context, this.getClass().getName());
		}
	}

	public final boolean isVisible() {
		if (container.getVisibility() == View.VISIBLE) {
			return true;
		}

		return false;
	}

	public final void hide() {
		container.setVisibility(View.GONE);
	}
}
