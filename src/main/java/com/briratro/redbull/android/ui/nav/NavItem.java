package com.briratro.redbull.android.ui.nav;

/**
 * A navigation menu row: title, icon and the class name of the screen it opens (none for logout).
 */
public class NavItem {

	private String title;
	private int iconRes;
	private String className;
	private boolean expandable;
	private boolean defaultItem;

	public final void reset() {
		title = null;
		iconRes = 0;
		className = null;
		expandable = false;
		defaultItem = false;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final int getIconRes() {
		return iconRes;
	}

	public final void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public final String getClassName() {
		return className;
	}

	public final void setActivityClass(String className) {
		this.className = className;
	}

	public final void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}

	public final void markDefault() {
		defaultItem = true;
	}
}
