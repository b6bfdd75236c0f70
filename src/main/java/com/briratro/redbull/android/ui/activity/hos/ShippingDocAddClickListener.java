/*
 * Handles the shipping document form's buttons: the start and end date buttons open dialogs 0 and
 * 1, and the add button validates the input and returns a new Period. Validation needs a non-empty
 * document id and a start that is not after the end. On success both calendars are shifted out of
 * the zone found from the current rule's reset hours. The period is then placed in the result
 * intent under SHIPPING_DOC_ADD with RESULT_OK, and the activity finishes.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.hos.Period;
import com.briratro.redbull.android.data.hos.RuleEntry;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;

final class ShippingDocAddClickListener 
implements android.view.View.OnClickListener {

	private final AtvShippingDocAdd activity;
	
	ShippingDocAddClickListener( AtvShippingDocAdd act ) {
		this.activity = act;
	}

	public final void onClick(View v) {
		if( v.equals( activity.addButton ) ) {
		    if( activity.docIdEdit.getText().toString() != null && !activity.docIdEdit.getText().toString().equals("") ) {
		        // Equal start and end instants are accepted; only a start strictly after the end
		        // shows the time error.
		        if( activity.startCalendar.after( activity.endCalendar ) ) {
		            AppUtils.showMessage( activity, activity.getString( R.string.page_hos_setup_add_shipping_time_error ) );
		        } else {
		            Period doc = new Period();
		            RuleEntry zone = DateTimeUtils.findZoneByIdOrDefault(activity.getApplicationContext(), 
		                    activity.userSession.getCurrentRule().getResetHours().intValue());
		                doc.setStart( DateTimeUtils.shiftFromZoneTime(activity.startCalendar, zone) );
		                doc.setEnd( DateTimeUtils.shiftFromZoneTime(activity.endCalendar, zone) );
	                doc.setDescription( activity.docIdEdit.getText().toString() );

	                Intent intent = new Intent();
	                intent.putExtra( "SHIPPING_DOC_ADD", doc );

	                activity.setResult( Activity.RESULT_OK, intent );
	                activity.finish();
		        }
		    } else {
		        AppUtils.showMessage( activity, activity.getString( R.string.page_hos_setup_add_shipping_ref_empty_error ) );
		    }
		} else if( v.equals( activity.startDateButton ) ) {
			activity.showDialog(0);
		} else if( v.equals( activity.endDateButton ) ) {
			activity.showDialog(1);
		}
	}
}
