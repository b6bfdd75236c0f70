/*
 * Declares how to delete, save and load objects by file path within a Context; FileAccessor
 * implements it.
 */
package com.briratro.redbull.android.data.storage;

import android.content.Context;

public interface ObjectStore {
	public boolean deleteFile(Context context, String path);

	public boolean saveObject(Context context, String path,
			Object object);

	public Object loadObject(Context context, String path);
}
