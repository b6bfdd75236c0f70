/*
 * Switch listener for AtvNearVehicleList: Left sets showMap to false and Right sets it to true,
 * each followed by updateViewMode; any other direction changes nothing.
 */
package com.briratro.redbull.android.ui.activity.misc;

import com.briratro.redbull.android.ui.control.SwitchDirection;
import com.briratro.redbull.android.ui.control.SwitchSelectListener;

final class SwitchSideListener implements SwitchSelectListener {
	SwitchSideListener(AtvNearVehicleList atv) {
		list = atv;
	}

	final AtvNearVehicleList list;

	@Override
	public final void onDirectionSelected(SwitchDirection direction) {
		if (direction.equals(SwitchDirection.Left))
		{
			list.showMap = false;
		    list.updateViewMode();
		}
		else
			if (direction.equals(SwitchDirection.Right))
			{
				list.showMap = true;
			    list.updateViewMode();
			}
	}
}
