/*
 * Loads interface-to-implementation bindings as properties from the raw di resource; the stream is
 * closed even when loading fails.
 */
package com.briratro.redbull.android.di;

import android.content.Context;

import com.briratro.redbull.android.R;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceBindingLookup extends PropertyBindingLookup {
	public ResourceBindingLookup(Context context) throws IOException {
		InputStream in = context.getResources().openRawResource(R.raw.di);
		try {
			this.load(in);
		} finally {
			in.close();
		}
	}
}
