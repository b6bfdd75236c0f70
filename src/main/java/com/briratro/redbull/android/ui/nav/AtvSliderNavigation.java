/*
 * Base activity that builds the sliding navigation menu for its subclasses. onCreate gets the
 * logger and then calls setupNavigation. setupNavigation flattens the nav groups from DataManager
 * into one list, inflates a row for each entry, tags the row with its model and gives it a
 * NavigationItemClickListener. It also registers this activity as the Panel's listener and hands
 * the collapse bar and pebble button to the Panel's click and touch listeners. The click listener
 * later reads sliderPanel, logger, logoutDialog and getActivityClass from this instance, so
 * setupNavigation must run before any row is tapped.
 */
package com.briratro.redbull.android.ui.nav;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.ui.FmAbstractActivity;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract public class AtvSliderNavigation extends FmAbstractActivity implements PanelListener {
	
	protected Panel sliderPanel; // slider layer panel control
	/**
	 * Package-private so the click listener can store the dialog it shows here; onPause dismisses
	 * it.
	 */
	AlertDialog logoutDialog; // logout confirmation dialog as Android Dialog widget
	
	AppLogger logger = null;
	
	private TextView actionBarTitle; // title in the action bar

	private TextView pageNavCollapse; // collapse bar
	private RelativeLayout pageNavBar; // action bar top
	private TextView driverNameView; // DriverName area

	private ImageView pebbleButton; // pebble button in the action bar
	
	private LinearLayout menuListLayout; // navigation menu content holder
	/**
	 * Raw list that mixes NavGroup and NavItem objects in display order.
	 */
	private List navItems; // navigation menu model list
	
	/**
	 * The click listener compares this with the tapped item's target class, so tapping the current
	 * screen starts nothing.
	 */
	protected abstract Class getActivityClass();
	
	// Panel status listener
	@Override
	public final void onPanelClosed(Panel panel) {
		// Panel.notifyListener calls this when the panel's opening flag is set at the end of a
		// transition.
		Log.d("TestPanels",
		      "Panel [" + this.getResources().getResourceEntryName(panel.getId())
		      + "] closed");
		pageNavCollapse.setVisibility(View.GONE); // hide collapse bar
		// Reorders the top bar within its parent after the collapse bar is hidden, so it is not
		// covered by the slider layer.
		pageNavBar.bringToFront();
	}
	
	protected final void setActionBarTitle(String title) {
		actionBarTitle.setText(title);
	}
	
	// Panel status listener
	@Override
	public final void onPanelOpened(Panel panel) {
		// Hide soft keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides any soft keyboard left open by the page under the menu, using the panel's window
		// token.
		imm.hideSoftInputFromWindow(panel.getWindowToken(), 0);
		
		String name = this.getResources().getResourceEntryName(panel.getId());
		pageNavCollapse.setVisibility(View.VISIBLE); // show collapse bar
		// Bring page nav bar to front
		pageNavBar.bringToFront();
		Log.d("TestPanels", "Panel [" + name + "] opened");
	}

	protected final void setupNavigation() {
		// Builds the list only on the first call, with each group followed by its own items:
		// groups A(a1,a2) and B(b1) give [A, a1, a2, B, b1].
		if (navItems == null) {
			List navGroups = DataManager.getInstance(getApplicationContext()).getNavGroups();
			navItems = new ArrayList();
			if (navItems.size() == 0) {
				for (Iterator iter = navGroups.iterator() ; iter.hasNext() ;) {
					NavGroup grp = (NavGroup)iter.next();
					navItems.add(grp);
					
					List grpItems = grp.getItems();
					for (Iterator iter2 = grpItems.iterator() ; iter2.hasNext() ;) {
						NavItem itm = (NavItem)iter2.next();
						navItems.add(itm);
					}
				}
			}
		}
		
		
		// find major nav control to setup
		sliderPanel = (Panel)findViewById(R.id.slider_layer_panel);
		sliderPanel.setPanelListener(this);
		sliderPanel.setInterpolator(new PanelAnimation(Direction.OUT));

		pageNavCollapse = (TextView)findViewById(R.id.page_nav_collapse);
		pageNavCollapse.setOnClickListener(sliderPanel.clickListener);

		pageNavBar = (RelativeLayout)findViewById(R.id.page_nav_bar);
	
		// setup screen title area
		actionBarTitle = (TextView)findViewById(R.id.control_action_bar_title);
		
		driverNameView = (TextView)findViewById(R.id.menu_nav_list_driver_name);
		// With no current driver the name view keeps its layout text.
		if(DataManager.getInstance(getApplicationContext()).getCurrentDriver()!=null)
			driverNameView.setText(DataManager.getInstance(getApplicationContext()).getCurrentDriver().getDeviceId());

		// setup navigation menu
		menuListLayout = (LinearLayout)findViewById(R.id.menu_nav_list_layout);
		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (Iterator iter = navItems.iterator() ; iter.hasNext(); ) {
			View itemLayout = null;
			Object oNav = iter.next();
			if (oNav instanceof NavGroup) {
				itemLayout = (RelativeLayout)li.inflate(R.layout.menu_list_group_item, null);
				TextView nameView = (TextView)itemLayout.findViewById(R.id.menu_list_group_item_name);
				nameView.setText(((NavGroup)oNav).getTitle());
			} else if (oNav instanceof NavItem) {
				itemLayout = (RelativeLayout)li.inflate(R.layout.menu_list_item, null);
				TextView nameView = (TextView)itemLayout.findViewById(R.id.menu_list_item_name);
				nameView.setText(((NavItem)oNav).getTitle());
				ImageView iconView = (ImageView)itemLayout.findViewById(R.id.menu_list_item_icon);
				iconView.setImageResource(((NavItem)oNav).getIconRes());
			}
			// The tag carries the model object, so the shared click listener can tell which entry
			// was tapped and ignore group headers.
			itemLayout.setTag(oNav);
			itemLayout.setOnClickListener(new NavigationItemClickListener(this));
			menuListLayout.addView(itemLayout);
		}
		
		// setup pebble button
		pebbleButton = (ImageView)findViewById(R.id.control_action_bar_pebble);
		// Touches and clicks on the pebble button go to the panel's own listeners, so gestures on
		// it act on the panel.
		pebbleButton.setOnTouchListener(sliderPanel.touchListener);
		pebbleButton.setOnClickListener(sliderPanel.clickListener);
	}

    /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        logger = AppLogger.getInstance(getApplicationContext());
        setupNavigation();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    @Override
    protected void onPause() {
    	try{
        super.onPause();
        // A dialog still showing when its activity goes away leaks its window, so it is dismissed
        // on every pause.
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
        }
    	}catch(Exception e){
    		// Exceptions are logged and broadcast with this activity's class name instead of
    		// escaping the lifecycle callback.
    		AppLogger.getInstance(getApplicationContext()).errorWithThrowable("Exception caught",e);
            AppUtils.broadcastException(getApplicationContext(),getClass().getName());
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }

}
