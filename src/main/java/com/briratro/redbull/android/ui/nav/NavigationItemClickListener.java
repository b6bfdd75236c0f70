/*
 * Handles taps on rows of the standard navigation menu, dispatching on the NavItem stored in the
 * row's tag. The logout entry is recognised by its title and opens a confirmation dialog whose
 * message depends on the driver's duty status. Any other entry resolves its class by name, picks a
 * home screen from the driver session, updates the shared screen stack and replaces the current
 * activity.
 */
package com.briratro.redbull.android.ui.nav;

import android.content.Intent;
import android.view.View;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.hos.AtvHosDashboard;
import com.briratro.redbull.android.ui.activity.job.AtvJobList;
import com.briratro.redbull.android.ui.activity.misc.AtvMiscHome;
import com.briratro.redbull.android.ui.activity.timecard.AtvTimecardStatus;
import com.briratro.redbull.android.util.AppUtils;

import java.util.Stack;

final class NavigationItemClickListener implements View.OnClickListener {

	final AtvSliderNavigation navigation;
	
	NavigationItemClickListener(AtvSliderNavigation navigation) {
		this.navigation = navigation;
	}

	@Override
	public final void onClick(View v) { // navigation item click handler
		Object oTag = v.getTag();
		// Group header rows carry a NavGroup tag and are ignored.
		if (oTag instanceof NavItem) {
			Intent itntGo = new Intent();
			try {
				// Logout is recognised by comparing the item title with the logout string
				// resource, not by target class.
				if(((NavItem)oTag).getTitle().equals(navigation.getString(R.string.nav_menu_group_system_logout))){
					// Panel.open only acts while the panel is READY and its content is visible; it
					// starts the panel's transition.
					if (navigation.sliderPanel != null && navigation.sliderPanel.isContentVisible()) {
						navigation.sliderPanel.open(); // close the navigation panel
					}
					LogoutDialogListener logoutListener = new LogoutDialogListener(this);
	                // Without a current driver no dialog is shown.
	                if (DataManager.getInstance(navigation.getApplicationContext()).getCurrentDriver() != null) {
	                    int currentDutyStatus = DataManager.getInstance(navigation.getApplicationContext()).getCurrentDriver().getRemainingDutyHours(navigation.getApplicationContext());
	                    // For a driver with hours of service and status 2 or 3, the placeholder is
	                    // filled with that status's text: status 3 puts
	                    // getDriverStatusText(context, 3) in place of [CURRENT_DRIVING_STATUS].
	                    if (DataManager.getInstance(navigation.getApplicationContext()).getCurrentDriver().hasHoursOfService() && (currentDutyStatus == 2 || currentDutyStatus == 3)) {
	                        String confirmTxt = navigation.getString(R.string.confirm_logout_dialog_message_driving_onduty).replace("[CURRENT_DRIVING_STATUS]", AppUtils.getDriverStatusText(navigation.getApplicationContext(),currentDutyStatus));
	                        navigation.logoutDialog = AppUtils.showConfirmDialog(navigation,navigation.getApplicationContext(), navigation.getString(R.string.confirm_logout_dialog_title), confirmTxt, logoutListener);
	                    } else {
	                    	navigation.logoutDialog = AppUtils.showConfirmDialog(navigation,navigation.getApplicationContext(), navigation.getString(R.string.confirm_logout_dialog_title), navigation.getString(R.string.confirm_logout_dialog_message), logoutListener);
	                    }
	                }
	                
				}else{
					if (navigation.sliderPanel != null && navigation.sliderPanel.isContentVisible()) {
						navigation.sliderPanel.open(); // close the navigation panel
					}
					
					Class activeCls = navigation.getActivityClass();
					// Throws if the item's class name does not resolve; the catch below logs it.
					Class targetCls = Class.forName(((NavItem)oTag).getClassName());
					
					DriverSession driverSession= DataManager.getInstance(navigation.getApplicationContext()).getCurrentDriver();
					Class homeCls = null;
					// Home screen priority: hours of service, then timecard, then dispatch,
					// otherwise the misc home.
					if(driverSession!=null){
						if(driverSession.hasHoursOfService())
							homeCls = AtvHosDashboard.class;
						else if(driverSession.hasTimecard())
							homeCls = AtvTimecardStatus.class;
						else if(driverSession.hasDispatch())
							homeCls = AtvJobList.class;
						else
							homeCls = AtvMiscHome.class;
					}
						
					Stack screenStack = ((AppUIShareData)navigation.getApplication()).getScreenStack();
					
					// Going home resets the back stack to just the home class.
					if(homeCls.equals(targetCls)){
						//clear the stack and go to the home screen
						screenStack.clear();
						screenStack.push(homeCls);
						
						itntGo.setClass(navigation, homeCls);
						itntGo.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						navigation.startActivity(itntGo);
						// Each screen change finishes this activity, so navigation replaces
						// screens rather than stacking them.
						navigation.finish(); // finish current avtivity
					}else if(activeCls!=targetCls){
						
						// Stack.remove drops the first occurrence, so the target appears once and
						// on top: with [Home, A, B] a tap on A gives [Home, B, A].
						screenStack.remove(targetCls); //If already exists in stack
						screenStack.push(targetCls);
						
						itntGo.setClass(navigation, targetCls);
						itntGo.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						navigation.startActivity(itntGo);
						navigation.finish(); // finish current avtivity
					}
					
			
				}
			} catch (Exception e) {
		    	// Catches every exception from this handler, not only a missing class.
		    	navigation.logger.errorWithThrowable("Class Not Found Exception in AtvSliderNavigation", e);
			}
		}
	}
}
