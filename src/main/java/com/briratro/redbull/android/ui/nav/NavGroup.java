package com.briratro.redbull.android.ui.nav;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of navigation menu items (a header row in the panel).
 */
public class NavGroup {

	private String title;
	private final List items = new ArrayList();

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final List getItems() {
		return items;
	}

	public final void addItem(NavItem item) {
		items.add(item);
	}
}
