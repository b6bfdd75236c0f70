package com.briratro.redbull.android.di;

import android.content.Context;

import com.briratro.redbull.android.R;

import java.io.IOException;

public final class ResourceBindingLookup extends PropertyBindingLookup {
	/**
	 * Bindings are read from the raw di resource in properties format. A read failure propagates
	 * as IOException.
	 */
	public ResourceBindingLookup(Context context) throws IOException {
		this.load(context.getResources().openRawResource(R.raw.di));
	}
}
