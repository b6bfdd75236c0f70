package com.briratro.redbull.android;

/**
 * Wrapper for the "styleable" int[]s.
 */
public final class StyleableIds{
	
	// styleable attribute resource ids
	public static final int[] hexAttrResId = new int[]{2130771968, 2130771969,
		2130771970, 2130771971, 2130771972, 2130771973};
	/**
	 * Two-element array, so valid indexes are only 0 and 1.
	 */
	public static final int[] attrPairResId = new int[]{2130771974, 2130771975};
}
