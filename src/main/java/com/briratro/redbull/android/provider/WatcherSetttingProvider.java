/*
 * Read-only content provider that answers one query URI with a single row holding this app's
 * package name and whether HOS is enabled in the saved driver session. The other ContentProvider
 * operations do nothing and return 0 or null.
 */
package com.briratro.redbull.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.storage.FileAccessor;
import com.briratro.redbull.android.util.logging.AppLogger;

public class WatcherSetttingProvider extends ContentProvider {

    private final static UriMatcher uriMatcher;
    private static final FileAccessor fileAccessor = new FileAccessor();

    static {
        // Only the authority plus path "watcher" maps to code 1; any other URI stays NO_MATCH, the
        // switch skips it, and query returns null.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.briratro.redbull.android", "watcher", 1);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        MatrixCursor retCur = null;

        try {
            switch (uriMatcher.match(uri)) {
                case 1: // watcher
                    retCur = new MatrixCursor(
                            new String[]{"Package", "Setting"});

                    boolean isHosEnabled = false;
                    // Checking the file first means a device with no saved session reports "false"
                    // without calling loadObject.
                    if (getContext().getFileStreamPath("rb_driver").exists()) {
                        final DriverSession session = (DriverSession) fileAccessor.loadObject(getContext(), "rb_driver");
                        if (session != null) {
                            isHosEnabled = session.isHosEnabled();
                        }
                    }
                    // The setting is sent as the text "true" or "false", not as a boolean column.
                    retCur.addRow(new Object[]{getContext().getApplicationContext().getPackageName(), (isHosEnabled) ? "true" : "false" });

                    break;
            }
        } catch (Exception e) {
            // On any exception the error is logged and whatever was built is returned: null if the
            // failure came before the cursor existed, otherwise a cursor with no row.
            final AppLogger appLogger = AppLogger.getInstance(getContext());

            appLogger.errorWithThrowable("Exception caught", e);
        }
        return retCur;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
