/*
 * Turns a click in the status popup list into the popup's result: the integer action at the
 * clicked position goes back to the caller under EXTRA_ACTION with RESULT_OK, and the popup
 * finishes. If an exception is thrown before finish, it is logged and broadcast and the popup
 * stays open.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

/**
 * Listens for item clicks and returns the selected action.
 * 
 */
final class PopupItemClickListener implements AdapterView.OnItemClickListener {
	final AtvTimecardStatusPopup popup;
	
	PopupItemClickListener(AtvTimecardStatusPopup atvtspTimecardStatusPopup)
	{
		popup = atvtspTimecardStatusPopup;
	}

	@Override
	public final void onItemClick(AdapterView parent, View root, int position, long id) 
	{
		try
		{
			// The cast assumes items holds Integer action codes, and StatusPopupAdapter reads the
			// same list, so a clicked position matches the row that was shown.
			Integer action = (Integer) popup.items.get(position);
			
			Intent intent = new Intent();
			intent.putExtra(AtvTimecardStatusPopup.EXTRA_ACTION, action.intValue());
			popup.setResult(Activity.RESULT_OK, intent);
			popup.finish();
		}
		catch(Exception e)
		{
			AppLogger.getInstance(popup.getApplicationContext());
			AppLogger.debugWithThrowable("Exception caught",e);
			AppUtils.broadcastException(popup.getApplicationContext(), getClass().getName());
		}
		
	}
}
