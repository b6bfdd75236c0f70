/*
 * Copies each log file in the app's log folder and uploads the copies through TransferManager in
 * the background. doInBackground hands the context array to uploadLogs, which guards with the
 * static uploading flag, so a task started while another runs returns at once. Each pass fetches a
 * token, then walks the file list with uploadLogFile. That method makes an underscore-prefixed
 * copy via copyLogFile, uploads it under a timestamp-driver-name key to the configured log bucket
 * and deletes the copy. The task's result is always null, so success shows only in the log.
 */
package com.briratro.redbull.android.ui.activity.setting;

import android.content.Context;
import android.os.AsyncTask;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.TimeSyncManager;
import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.briratro.redbull.android.presign.TransferManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class LogUploadTask extends AsyncTask {
    /**
     * Shared by every instance. It is set by the call that passes the check and cleared in that
     * call's finally block.
     */
    private static boolean uploading = false;

    private static Object uploadLogs(Context... contextArray) {
        boolean started = false;
        try {
            boolean result = true;
            // A call that finds the flag already set does no work and returns null.
            if (!uploading) {
                uploading = true;
                // started records that this call owns the flag, so the finally block leaves alone
                // a flag held by another run.
                started = true;
                Context context = contextArray[0];
                AppLogger.getInstance(context);
                // Logs are read from the log subfolder of the app's private files directory.
                String logfile_path = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/log";
                File logFileFolder = new File(logfile_path);
                DataManager dataMgr = DataManager.getInstance(context);
                // The listing is taken once, so files added during the retries are not picked up.
                // File.list returns null when the folder does not exist; the loop over it would
                // then throw, and the outer catch returns null.
                String[] children = logFileFolder.list();
                int activeTokenFailCount = 0;
                // Another pass is made only while an upload has failed or no token came, at most 10 passes
                do {
                    // Reset at the start of each pass, so a later pass with no failure ends the
                    // loop.
                    result = true;
                    // A new TransferManager is made every pass, so each pass asks for its own
                    // token.
                    TransferManager transferMgr = new TransferManager(context);
                    String token = transferMgr.getToken();
                    // With no token, the pass sleeps ten minutes (600000 ms), counts toward the ten
                    // and fails, so the next pass asks for a token again.
                    if (token == null || token.length() == 0) {
                        result = false;
                        try {
                            Thread.sleep(600000);
                        } catch (Exception e) {
                        }
                    } else {
                        for (String child : children) {
                            String logfilePath = logFileFolder.getAbsolutePath() + "/" + child;
                            // Subdirectories and names not ending in log are skipped. The first
                            // failed upload stops the pass, so later files wait for the next pass,
                            // and files already sent in this pass are sent again then.
                            if (!new File(logfilePath).isDirectory() && logfilePath.endsWith("log") && !uploadLogFile(logfilePath, child, transferMgr, dataMgr, context)) {
                                result = false;
                                break;
                            }
                        }
                    }
                    // Counted on every pass, good or bad. For example, ten passes without a token
                    // sleep 10 × 600000 ms, about 100 minutes, before giving up.
                    activeTokenFailCount++;
                } while (!result && activeTokenFailCount < 10);
                return null;
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (started) {
                uploading = false;
            }
        }
    }

    /**
     * Uploads a temporary copy rather than the live file. It returns true only when a current
     * driver exists and the upload reports success.
     */
    private static boolean uploadLogFile(String filePath, String fileName, TransferManager transferMgr, DataManager dataMgr, Context context) {
        String tempFilePath = copyLogFile(filePath);
        // If copyLogFile returned null, new File throws NullPointerException here, before the try
        // block, and uploadLogs' catch handles it.
        File file = new File(tempFilePath);
        boolean uploadSuccess = false;
        // The time from TimeSyncManager, compactly formatted, becomes the prefix of the remote
        // name.
        String datetime = DateTimeUtils.formatCompactTimestamp(TimeSyncManager.getInstance(context).getCurrentTime());
        try {
            // With no current driver nothing is uploaded and false is returned, so the caller
            // treats the pass as failed and retries.
            if (dataMgr.getCurrentDriver() != null) {
                // For example, fileName app.log becomes <timestamp>-<driverId>-app.log in the
                // bucket.
                String newFileName = datetime + "-" + dataMgr.getCurrentDriver().getDriverId() + "-" + fileName;
                String logBucket = AssetConfig.getInstance(context).getString("log_bucket");
                if (transferMgr.upload(logBucket, newFileName, file)) {
                    AppLogger.debug(filePath + " uploaded to s3.");
                    uploadSuccess = true;
                } else {
                    AppLogger.error(filePath + " upload to s3 failed!");
                }
            }
            // The copy is removed whether the upload succeeded or not.
            try {
                file.delete();
            } catch (Exception e) {
            }
        } catch (Exception e) {
            AppLogger.error("Exception caught" + e);
            try {
                file.delete();
            } catch (Exception deleteError) {
            }
        } catch (Throwable error) {
            try {
                file.delete();
            } catch (Exception deleteError) {
            }
            throw error;
        }
        return uploadSuccess;
    }

    /**
     * Copies the file byte for byte to an underscore-prefixed sibling, e.g. /files/log/app.log to
     * /files/log/_app.log. It returns that path, or null if reading, writing or closing fails.
     */
    private static String copyLogFile(String originLogFile) {
        File file = new File(originLogFile);
        String directory = file.getParent();
        String tempFilePath = directory + "/_" + file.getName();
        String result = null;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(originLogFile);
            outputStream = new FileOutputStream(tempFilePath);
            // Only len bytes of each read are written, so the final short chunk is copied exactly.
            byte[] buf = new byte[1024];
            while (true) {
                int len = inputStream.read(buf);
                if (len == -1) {
                    break;
                }
                outputStream.write(buf, 0, len);
            }
            result = tempFilePath;
        } catch (Exception e) {
            AppLogger.errorWithThrowable("Failed to create temporary file  - " + tempFilePath, e);
        } finally {
            // A failure closing either stream makes the method return null, even after the copy
            // has finished.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                AppLogger.errorWithThrowable("Failed to close streams", e);
                return null;
            }
        }
        return result;
    }

    /**
     * The cast needs params to actually be a Context[] with the context first.
     */
    public final Object doInBackground(Object[] params) {
        return uploadLogs((Context[]) params);
    }
}
