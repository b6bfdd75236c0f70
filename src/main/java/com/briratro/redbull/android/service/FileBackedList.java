/*
 * Keeps an in-memory list of objects that is read from and written to an XML file in the app's
 * private storage, with two older copies of the file kept under separate names. The constructor
 * loads the list at once through the shared app context. It tries the primary file, then the
 * secondary, then a copy pulled from SD storage. save moves the files along one name (primary to
 * secondary to backup), writes a new primary, then starts a background copy to SD storage. Every
 * method that touches the list is synchronized on the instance, so the list and the file work done
 * in load and save share one lock.
 */
package com.briratro.redbull.android.service;

import android.content.Context;

import com.briratro.redbull.android.data.storage.FromSdCopyTask;
import com.briratro.redbull.android.data.storage.ToSdCopyTask;
import com.briratro.redbull.android.data.storage.XmlSyncFileAccessor;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.util.FilePermissions;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A utility class for handling lists backed by files.
 */
public final class FileBackedList {

    /**
     * File names inside the context's private files directory: primary holds the current data,
     * secondary the previous save and backup the save before that.
     */
    private String primaryFileName;
    private String secondaryFileName;
    private String backupFileName;
    /**
     * Raw list of whatever objects XmlSyncFileAccessor returns; it starts empty and stays empty if
     * load finds nothing.
     */
    private List items = new ArrayList();

    public FileBackedList(String aPrimary, String aSecondary, String aBackup) {
        primaryFileName = aPrimary;
        secondaryFileName = aSecondary;
        backupFileName = aBackup;
        // Loading happens during construction, so the app context must already be available; a
        // failed load is only logged and leaves the list empty.
        load(AppUIShareData.getAppContext());
    }

    private synchronized void load(Context context) {

        try {

            boolean fileLoaded = false;

            // File.length() returns 0 for a missing file as well as an empty one, so both count as
            // not loaded.
            File file = context.getFileStreamPath(primaryFileName);
            long fileSize = file.length();
            if (fileSize > 0) {
                fileLoaded = true;
            } else {

                file = context.getFileStreamPath(secondaryFileName);
                fileSize = file.length();
                if (fileSize > 0) {
                    fileLoaded = true;

                    // The secondary is renamed to the primary name so that the XML read below only
                    // ever reads primaryFileName.
                    context.getFileStreamPath(secondaryFileName).renameTo(
                            context.getFileStreamPath(primaryFileName));
                }

            }


            if (fileLoaded == false) {

                // The copy runs on its own thread, and the length check below waits for it to
                // finish.
                FromSdCopyTask task =
                        new FromSdCopyTask(primaryFileName,
                                context);
                Thread thread = new Thread(task);
                thread.start();
                thread.join();

                // Only the primary name is checked again, so the SD copy counts only if it left a
                // non-empty file under that name.
                file = context.getFileStreamPath(primaryFileName);
                fileSize = file.length();
                if (fileSize > 0) {
                    fileLoaded = true;
                }
            }


          if (fileLoaded == true) {
                List aList = XmlSyncFileAccessor.readSyncData(
                        context, primaryFileName);
                // A null result from the reader leaves the current items as they are rather than
                // clearing them.
                if (aList != null) {
                    items.clear();
                    items.addAll(aList);
                }
            }

        } catch(Exception e) {
            AppLogger.getInstance(context);
            AppLogger.errorWithThrowable("Exception caught", e);
        }
    }

    /**
     * Returns the first item without removing it; null means either an empty list or a stored null
     * item.
     */
    public synchronized Object peek() {
        return (items.isEmpty() ? null : items.get(0));
    }

    public synchronized void save(Context context) {

        try {

            // Files are rotated before writing: the backup is deleted, the secondary becomes the
            // backup and the primary becomes the secondary. Each rename therefore targets a name
            // just vacated, and primaryFileName is free for the new data. After a save, load can
            // fall back to the secondary, which holds the previous save.
            File file = context.getFileStreamPath(backupFileName);
            if (file.exists()) {
                context.deleteFile(backupFileName);
            }

            file = context.getFileStreamPath(secondaryFileName);
            if (file.exists()) {
                context.getFileStreamPath(secondaryFileName).renameTo(
                        context.getFileStreamPath(backupFileName));
            }

            file = context.getFileStreamPath(primaryFileName);
            if (file.exists()) {
                context.getFileStreamPath(primaryFileName).renameTo(
                        context.getFileStreamPath(secondaryFileName));
            }

            XmlSyncFileAccessor.writeSyncData(context, primaryFileName, items);
            // Permissions are set after the write so they apply to the newly written primary file.
            FilePermissions.grantReadWriteAccess(context,
                    context.getFileStreamPath(primaryFileName));

            ToSdCopyTask task =
                new ToSdCopyTask(primaryFileName, context);
            // The SD copy thread is not joined, so save returns, and releases the lock, while the
            // copy may still be running.
            Thread thread = new Thread(task);
            thread.start();

        } catch(Exception e) {
            AppLogger.getInstance(context);
            AppLogger.errorWithThrowable("Exception caught", e);
        }

    }

    public synchronized void addItem(Object item) {
        items.add(item);
    }

    public synchronized int size() {
        return items.size();
    }

    /**
     * Removes only the first element equal to item by equals; an absent item is ignored.
     */
    public synchronized void removeItem(Object item) {
        items.remove(item);
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }
}
