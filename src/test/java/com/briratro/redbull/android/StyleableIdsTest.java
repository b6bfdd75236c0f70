package com.briratro.redbull.android;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Panel reads its attributes through the literal ids in StyleableIds: aapt must give them. */
public class StyleableIdsTest {
	@Test
	public void generatedAttrIdsMatchTheLiterals() {
		assertArrayEquals(new int[]{R.attr.animationDuration, R.attr.position, R.attr.linearFlying,
				R.attr.content, R.attr.closeOnClick, R.attr.weight}, StyleableIds.hexAttrResId);
		assertArrayEquals(new int[]{R.attr.pairFirst, R.attr.pairSecond}, StyleableIds.attrPairResId);
	}
}
