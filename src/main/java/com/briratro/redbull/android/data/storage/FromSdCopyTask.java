/*
 * Copies a named file from a fixed public directory on external storage into the app's internal
 * file area, and is meant to be run on a worker thread as a Runnable. It does nothing unless
 * external storage is reported available. The directory and the internal target are created if
 * missing, then the bytes move through file channels. Any failure is logged, and every stream and
 * channel that was opened is closed in the finally block.
 */
package com.briratro.redbull.android.data.storage;

import android.content.Context;
import android.os.Environment;

import com.briratro.redbull.android.util.DeviceInfoManager;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class FromSdCopyTask implements Runnable {
	private String fileName;
	private Context context;

	public FromSdCopyTask(String copyFile, Context cxt) {
		fileName = copyFile;
		context = cxt;
	}

	@Override
	public final void run() {
		if (DeviceInfoManager.getInstance(context).isExternalStorageAvailable() == true) {
			FileChannel src = null;
			FileChannel dst = null;
			FileInputStream inStream = null;
			FileOutputStream outStream = null;
			try {
				File externalPublicDir = Environment
						.getExternalStoragePublicDirectory("Data.ExampleVendor");
				// mkdirs returns false when the directory already exists; that result is ignored.
				externalPublicDir.mkdirs();

				File internalFile = context.getFileStreamPath(fileName);
				File externalFile = new File(externalPublicDir, fileName);
				externalFile.exists();

				if (internalFile.exists() == false) {
					internalFile.createNewFile();
				}

				// If the external file does not exist this throws FileNotFoundException, and the
				// copy is logged as failed.
				inStream = new FileInputStream(externalFile);
				outStream = new FileOutputStream(internalFile);
				src = inStream.getChannel();
				dst = outStream.getChannel();

				long allSize = src.size();
				long nowSize = 0;
				// transferFrom may move fewer bytes than requested, so the loop advances the
				// position until the full source size is copied; a 10000-byte file moved as 8192
				// then 1808 bytes ends after two passes. An empty source skips the loop and leaves
				// an empty internal file.
				while (nowSize < allSize) {
					nowSize += dst.transferFrom(src, nowSize, allSize - nowSize);
				}
			} catch (Exception ex) {
				AppLogger.getInstance(context);
				AppLogger.error("Copy  " + fileName + " from SD failed: "
						+ ex);
			} finally {
				// Closing a stream also closes its channel; closing an already-closed channel has
				// no effect, so the later channel closes are harmless.
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
					}
				}
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
					}
				}
				if (src != null) {
					try {
						src.close();
					} catch (IOException e) {
					}
				}
				if (dst != null) {
					try {
						dst.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
}
