/*
 * Map-screen base activity on FmAbstractMapActivity with the same menu building as
 * AtvSliderNavigation. onCreate gets the logger and calls setupNavigation. That method flattens
 * DataManager's nav groups into rows tagged with their models and handled by
 * NavigationMapItemClickListener. It also wires the Panel, the collapse bar and the pebble button
 * together. Its panel callbacks only toggle the collapse bar, because this layout has no separate
 * top bar to reorder. The click listener reads sliderPanel, logger, logoutDialog and
 * getActivityClass from this instance.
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
import com.briratro.redbull.android.ui.FmAbstractMapActivity;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract public class AtvSliderNavigationMap extends FmAbstractMapActivity implements PanelListener {
	
	protected Panel sliderPanel; // slider layer panel control
	/**
	 * Written by NavigationMapItemClickListener when it shows the logout confirmation, and
	 * dismissed in onPause.
	 */
	AlertDialog logoutDialog; // logout confirmation dialog as Android Dialog widget
	
	AppLogger logger = null;
	
	private TextView actionBarTitle; // title in the action bar

	private TextView pageNavCollapse; // collapse bar

	private TextView driverNameView;
	private ImageView pebbleButton; // pebble button in the action bar
	
	private LinearLayout menuListLayout; // navigation menu content holder
	/**
	 * Holds NavGroup and NavItem objects together, in the order their rows appear.
	 */
	private List navItems; // navigation menu model list
	
	/**
	 * Lets the click listener skip starting the screen that is already showing.
	 */
	protected abstract Class getActivityClass();
	
	// Panel status listener
	@Override
	public final void onPanelClosed(Panel panel) {
		// Runs when Panel.notifyListener sees the opening flag set after a transition.
		Log.d("TestPanels",
		      "Panel [" + this.getResources().getResourceEntryName(panel.getId())
		      + "] closed");
		pageNavCollapse.setVisibility(View.GONE); // hide collapse bar
	}
	
	/**
	 * Its parameter is a String, so calls with a String argument resolve here and set the
	 * action-bar text view rather than Activity's CharSequence title.
	 */
	protected final void setTitle(String title) {
		actionBarTitle.setText(title);
	}
	
	// Panel status listener
	@Override
	public final void onPanelOpened(Panel panel) {
		//hide soft keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes the soft keyboard before the menu covers the page that may hold input focus.
		imm.hideSoftInputFromWindow(panel.getWindowToken(), 0);
		
		String name = this.getResources().getResourceEntryName(panel.getId());
		pageNavCollapse.setVisibility(View.VISIBLE); // show collapse bar
		Log.d("TestPanels", "Panel [" + name + "] opened");
	}

	protected final void setupNavigation() {
		// Flattened once per instance: a group G holding items x and y gives [G, x, y].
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

	
		// setup screen title area
		actionBarTitle = (TextView)findViewById(R.id.control_action_bar_title);
		
		driverNameView = (TextView)findViewById(R.id.menu_nav_list_driver_name);
		// Shows the current driver's device id; with no driver the view keeps its layout text.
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
			// Each row keeps its model in the tag, which the click listener uses to pick the
			// target and to ignore group headers.
			itemLayout.setTag(oNav);
			itemLayout.setOnClickListener(new NavigationMapItemClickListener(this));
			menuListLayout.addView(itemLayout);
		}
		
		// setup pebble button
		pebbleButton = (ImageView)findViewById(R.id.control_action_bar_pebble);
		// Hands gestures on the pebble button to the panel's listeners.
		pebbleButton.setOnTouchListener(sliderPanel.touchListener);
		pebbleButton.setOnClickListener(sliderPanel.clickListener);
	}
	
	/**
	 * Returns false in every case.
	 */
	protected boolean isRouteDisplayed(){
		return false;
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
        // Dismissed on pause so the dialog's window does not outlive the activity.
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
        }
    	}catch(Exception e){
    		// Failures are logged and broadcast with the concrete class name rather than thrown.
    		AppLogger.getInstance(getApplicationContext()).errorWithThrowable("Exception caught",e);
            AppUtils.broadcastException(getApplicationContext(),getClass().getName());
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }

}
