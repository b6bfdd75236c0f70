/*
 * Builds and migrates the local SQLite schema for the DAO passed in, taking every column name for
 * AUTH, TIMEZONE, DRIVER, FEATURE, HOS_SETTING, STATUS, JOB, TIMECARD and INSPECTIONS from that
 * DAO's column-name arrays. The Android SQLiteOpenHelper machinery calls onCreate on a fresh
 * database and onUpgrade when the stored schema version is older than the one passed to the
 * constructor. Each path runs its SQL inside a transaction, logs any failure through the DAO's
 * logger and sets the DAO's shared count field to 0 or -1. Afterwards it hands the file rbdb.db in
 * the app's database directory to FilePermissions.grantReadWriteAccess.
 */
package com.briratro.redbull.android.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.briratro.redbull.android.util.FilePermissions;

import java.io.File;

final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * DAO supplying the column names for every CREATE and ALTER statement; the array index used
     * here decides which name gets which SQL type, so reordering an array changes the schema.
     */
    final RedbullDao manager;
    /**
     * Kept only for getDatabasePath when granting file permissions after create or upgrade.
     */
    private Context context = null;

    public DatabaseHelper(final RedbullDao dal, final Context context, final String dbName) {
        // Schema version 4 is passed here; the framework compares it with the version stored in
        // the file to decide between onCreate, onUpgrade or neither. The null argument selects the
        // default cursor factory.
        super( context, dbName, null, 4 );
        manager = dal;
        this.context = context;
    }

    /**
     * Called when the database is created for the first time. This is where the creation of tables and the initial population of the tables should happen.
     * 
     * @param db The database.
     */
    @Override
    public final void onCreate(final SQLiteDatabase db) {

        // All tables are created in one transaction: if any statement throws,
        // setTransactionSuccessful is skipped and endTransaction rolls everything back, so no
        // half-built schema remains.
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS AUTH (" + manager.authColumns[0] + " TEXT," + manager.authColumns[1] + " TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS TIMEZONE (" + manager.timezoneColumns[0] + " INTEGER," + manager.timezoneColumns[1] +
                       " TEXT," + manager.timezoneColumns[2] + " INTEGER)");
            // DRIVER is created with driverColumns 8 to 10 already present, the same columns older
            // files only gain through onUpgrade, so a fresh install needs no upgrade step.
            db.execSQL("CREATE TABLE IF NOT EXISTS DRIVER (" + manager.driverColumns[0] + " INTEGER PRIMARY KEY," + manager.driverColumns[1] +
                       " TEXT," + manager.driverColumns[2] + " TEXT," + manager.driverColumns[3] + " TEXT," + manager.driverColumns[4] +
                       " INTEGER," + manager.driverColumns[5] + " INTEGER," + manager.driverColumns[6] + " TEXT," + manager.driverColumns[7] +
                       " INTEGER," + manager.driverColumns[8] + " TEXT," + manager.driverColumns[9] + " INTEGER," + manager.driverColumns[10] + " TEXT" + ")");
            db.execSQL("CREATE TABLE IF NOT EXISTS FEATURE (" + manager.featureColumns[0] +
                       " INTEGER PRIMARY KEY AUTOINCREMENT," + manager.featureColumns[1] +
                       " INTEGER," + manager.featureColumns[2] + " TEXT," +
                       manager.featureColumns[3] + " INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS HOS_SETTING (" + manager.hosSettingColumns[0] +
                       " INTEGER PRIMARY KEY AUTOINCREMENT," + manager.hosSettingColumns[1] +
                       " INTEGER," + manager.hosSettingColumns[2] + " TEXT," + manager.hosSettingColumns[3] +
                       " TEXT," + manager.hosSettingColumns[4] + " TEXT," + manager.hosSettingColumns[5] +
                       " INTEGER," + manager.hosSettingColumns[6] + " INTEGER," + manager.hosSettingColumns[7] +
                       " INTEGER," + manager.hosSettingColumns[8] + " INTEGER," + manager.hosSettingColumns[9] +
                       " TEXT," + manager.hosSettingColumns[10] + " TEXT)");
            // STATUS gets all 37 columns, indices 0 to 36, including 35 and 36, which the upgrade
            // branches add with ALTER TABLE.
            db.execSQL("CREATE TABLE IF NOT EXISTS STATUS (" + manager.statusColumns[0] +
                       " INTEGER PRIMARY KEY AUTOINCREMENT," + manager.statusColumns[1] +
                       " INTEGER," + manager.statusColumns[2] + " TEXT," +
                       manager.statusColumns[3] + " INTEGER," + manager.statusColumns[4] + " INTEGER," +
                       manager.statusColumns[5] + " INTEGER," + manager.statusColumns[6] + " INTEGER," +
                       manager.statusColumns[7] + " TEXT," + manager.statusColumns[8] +
                       " TEXT," + manager.statusColumns[9] + " REAL," + manager.statusColumns[10] +
                       " REAL," + manager.statusColumns[11] + " TEXT," + manager.statusColumns[12] + " REAL," +
                       manager.statusColumns[13] + " TEXT," + manager.statusColumns[14] +
                       " TEXT," + manager.statusColumns[15] + " INTEGER," + manager.statusColumns[16] +
                       " TEXT," + manager.statusColumns[17] + " INTEGER," + manager.statusColumns[18] +
                       " INTEGER," + manager.statusColumns[19] + " TEXT," + manager.statusColumns[20] +
                       " INTEGER," + manager.statusColumns[21] + " INTEGER," + manager.statusColumns[22] +
                       " INTEGER," + manager.statusColumns[23] + " INTEGER," + manager.statusColumns[24] +
                       " INTEGER," + manager.statusColumns[25] + " INTEGER," + manager.statusColumns[26] +
                       " INTEGER," + manager.statusColumns[27] + " INTEGER," + manager.statusColumns[28] +
                       " INTEGER," + manager.statusColumns[29] + " INTEGER," + manager.statusColumns[30] +
                       " INTEGER," + manager.statusColumns[31] + " INTEGER," + manager.statusColumns[32] +
                       " INTEGER," + manager.statusColumns[33] + " TEXT," + manager.statusColumns[34] +
                       " INTEGER," + manager.statusColumns[35] + " INTEGER," + manager.statusColumns[36] + " INTEGER)");
            // A non-unique index on STATUS columns 0, 1 and 2 that helps queries filtering or
            // sorting on them; the array is read through the class here rather than through
            // manager.
            db.execSQL(String.format("CREATE INDEX unique_index ON %s (%s,%s,%s);", "STATUS",
                                 RedbullDao.statusColumns[0], RedbullDao.statusColumns[1], RedbullDao.statusColumns[2]));
            // JOB and DRIVER use a plain INTEGER PRIMARY KEY, so an id supplied on insert is
            // stored as given. FEATURE, HOS_SETTING, STATUS and TIMECARD use AUTOINCREMENT, which
            // never reuses the ids of deleted rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS JOB (" + manager.jobColumns[0] + " INTEGER PRIMARY KEY," +
                       manager.jobColumns[1] + " INTEGER," + manager.jobColumns[2] + " TEXT," +
                       manager.jobColumns[3] + " INTEGER," + manager.jobColumns[4] + " INTEGER," +
                       manager.jobColumns[5] + " INTEGER," + manager.jobColumns[6] + " TEXT," +
                       manager.jobColumns[7] + " INTEGER," + manager.jobColumns[8] + " INTEGER," +
                       manager.jobColumns[9] + " INTEGER," + manager.jobColumns[10] + " INTEGER," +
                       manager.jobColumns[11] + " TEXT," + manager.jobColumns[12] + " TEXT," +
                       manager.jobColumns[13] + " TEXT," + manager.jobColumns[14] + " TEXT," +
                       manager.jobColumns[15] + " REAL," + manager.jobColumns[16] + " REAL," +
                       manager.jobColumns[17] + " TEXT," + manager.jobColumns[18] + " TEXT," +
                       manager.jobColumns[19] + " TEXT," + manager.jobColumns[20] + " TEXT," +
                       manager.jobColumns[21] + " INTEGER," + manager.jobColumns[22] + " INTEGER," +
                       manager.jobColumns[23] + " INTEGER," + manager.jobColumns[24] + " INTEGER," +
                       manager.jobColumns[25] + " TEXT" + ")");
            db.execSQL("CREATE TABLE IF NOT EXISTS TIMECARD (" + manager.timecardColumns[0] +
                       " INTEGER PRIMARY KEY AUTOINCREMENT," +
                       manager.timecardColumns[1] + " INTEGER," +
                       manager.timecardColumns[2] + " INTEGER," +
                       manager.timecardColumns[3] + " INTEGER," +
                       manager.timecardColumns[4] + " INTEGER," +
                       manager.timecardColumns[5] + " REAL," +
                       manager.timecardColumns[6] + " REAL," +
                       manager.timecardColumns[7] + " INTEGER," +
                       manager.timecardColumns[8] + " INTEGER)");
            // INSPECTIONS puts its primary key in the last column, index 9. The three upgrade
            // branches that end at version 4 repeat this definition exactly, so a change to it
            // must be made in all four places.
            db.execSQL("CREATE TABLE IF NOT EXISTS INSPECTIONS (" + manager.inspectionColumns[0] +
                    " INTEGER," + manager.inspectionColumns[1] + " TEXT," +
                    manager.inspectionColumns[2] + " TEXT," + manager.inspectionColumns[3] + " TEXT," +
                    manager.inspectionColumns[4] + " TEXT," + manager.inspectionColumns[5] + " INTEGER," +
                    manager.inspectionColumns[6] + " INTEGER," + manager.inspectionColumns[7] + " TEXT," +
                    manager.inspectionColumns[8] + " INTEGER," + manager.inspectionColumns[9] + " INTEGER PRIMARY KEY)");

            db.setTransactionSuccessful();
            // Count 0 reports success to the DAO; the catch below replaces it with -1 if any
            // statement failed.
            manager.count = 0;
        }
        catch (Exception ex) {
            // The exception is logged and swallowed rather than rethrown, so opening continues and
            // count -1 is left on the DAO to record the failure.
            manager.logger.errorWithThrowable( "Exception caught", ex );
            manager.count = -1;
        }
        finally {
            db.endTransaction();
        }

        // set the permissions of the database file
        File dbFile = context.getDatabasePath( "rbdb.db" );
        // Runs whether table creation succeeded or not; the path is built from the fixed name
        // rbdb.db.
        FilePermissions.grantReadWriteAccess( context, dbFile );
    }

    @Override
    public final void onOpen( SQLiteDatabase db )
    {
        // Only delegates and adds nothing to the framework's own behaviour.
        super.onOpen( db );
    }
    
    /**
     * Called when the database needs to be upgraded. The implementation should use this method to drop tables, add tables, or do anything else it needs to upgrade to the new schema version.
     * 
     * @param db The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

        // Each branch matches one exact (old, new) pair, and any other pair runs no SQL here.
        // Example: a file at version 2 opened by this version-4 helper enters the 2 to 4 branch,
        // which adds the three DRIVER columns, backfills them, adds STATUS column 36 and creates
        // INSPECTIONS.
        if (oldVersion == 1 && newVersion == 2) {

            db.beginTransaction();
            try {
                // Going from 1 to 2 only adds STATUS column 35.
                db.execSQL("ALTER TABLE STATUS ADD "
                        + manager.statusColumns[35] + " INTEGER ");
                db.setTransactionSuccessful();
                manager.count = 0;
            } catch (Exception ex) {
                manager.logger.errorWithThrowable("Exception caught", ex);
                manager.count = -1;
            } finally {
                db.endTransaction();
            }

        } else if (oldVersion == 2 && newVersion == 3) {

            db.beginTransaction();
            try {
                // ALTER TABLE ADD fails if the column already exists, so each branch must add only
                // the columns its starting version lacks.
                db.execSQL("ALTER TABLE DRIVER ADD "
                        + manager.driverColumns[8] + " TEXT ");
                db.execSQL("ALTER TABLE DRIVER ADD "
                        + manager.driverColumns[9] + " INTEGER ");
                db.execSQL("ALTER TABLE DRIVER ADD "
                        + manager.driverColumns[10] + " TEXT ");
                // Backfills existing driver rows, which would otherwise hold NULL in the new
                // columns. For example, a driver row saved before the upgrade ends up with 'mile',
                // 1 and an empty string.
                db.execSQL("UPDATE DRIVER SET "
                        + manager.driverColumns[8] + " = 'mile', "
                        + manager.driverColumns[9] + " = 1,"
                        + manager.driverColumns[10] + " = '';");
                db.execSQL("ALTER TABLE STATUS ADD "
                        + manager.statusColumns[36] + " INTEGER ");
                db.setTransactionSuccessful();
                manager.count = 0;
            } catch (Exception ex) {
                manager.logger.errorWithThrowable("Exception caught", ex);
                manager.count = -1;
            } finally {
                db.endTransaction();
            }

        } else if (oldVersion == 1 && newVersion == 3) {

            // Combines the 1 to 2 and 2 to 3 steps in one transaction, so a failure in either
            // rolls back both.
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE STATUS ADD "
                        + manager.statusColumns[35] + " INTEGER ");
                db.execSQL("ALTER TABLE DRIVER ADD "
                        + manager.driverColumns[8] + " TEXT ");
                db.execSQL("ALTER TABLE DRIVER ADD "
                        + manager.driverColumns[9] + " INTEGER ");
                db.execSQL("ALTER TABLE DRIVER ADD "
                        + manager.driverColumns[10] + " TEXT ");
                db.execSQL("UPDATE DRIVER SET "
                        + manager.driverColumns[8] + " = 'mile', "
                        + manager.driverColumns[9] + " = 1,"
                        + manager.driverColumns[10] + " = '';");
                db.execSQL("ALTER TABLE STATUS ADD "
                        + manager.statusColumns[36] + " INTEGER ");
                db.setTransactionSuccessful();
                manager.count = 0;
            } catch (Exception ex) {
                manager.logger.errorWithThrowable("Exception caught", ex);
                manager.count = -1;
            } finally {
                db.endTransaction();
            }

        } else if (oldVersion == 1 && newVersion == 4) {

            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE STATUS ADD "
                        + manager.statusColumns[35] + " INTEGER ");
                db.execSQL("ALTER TABLE DRIVER ADD "
                        + manager.driverColumns[8] + " TEXT ");
                db.execSQL("ALTER TABLE DRIVER ADD "
                        + manager.driverColumns[9] + " INTEGER ");
                db.execSQL("ALTER TABLE DRIVER ADD "
                        + manager.driverColumns[10] + " TEXT ");
                db.execSQL("UPDATE DRIVER SET "
                        + manager.driverColumns[8] + " = 'mile', "
                        + manager.driverColumns[9] + " = 1,"
                        + manager.driverColumns[10] + " = '';");
                db.execSQL("ALTER TABLE STATUS ADD "
                        + manager.statusColumns[36] + " INTEGER ");
                // On top of the 1 to 3 steps, creates INSPECTIONS with the same definition as
                // onCreate.
                db.execSQL("CREATE TABLE IF NOT EXISTS INSPECTIONS ("
                        + manager.inspectionColumns[0] + " INTEGER,"
                        + manager.inspectionColumns[1] + " TEXT,"
                        + manager.inspectionColumns[2] + " TEXT,"
                        + manager.inspectionColumns[3] + " TEXT,"
                        + manager.inspectionColumns[4] + " TEXT,"
                        + manager.inspectionColumns[5] + " INTEGER,"
                        + manager.inspectionColumns[6] + " INTEGER,"
                        + manager.inspectionColumns[7] + " TEXT,"
                        + manager.inspectionColumns[8] + " INTEGER,"
                        + manager.inspectionColumns[9] + " INTEGER PRIMARY KEY)");
                db.setTransactionSuccessful();
                manager.count = 0;
            } catch (Exception ex) {
                manager.logger.errorWithThrowable("Exception caught", ex);
                manager.count = -1;
            } finally {
                db.endTransaction();
            }

        } else if (oldVersion == 2 && newVersion == 4) {

            // Same steps as 2 to 3, followed by creating INSPECTIONS.
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE DRIVER ADD "
                        + manager.driverColumns[8] + " TEXT ");
                db.execSQL("ALTER TABLE DRIVER ADD "
                        + manager.driverColumns[9] + " INTEGER ");
                db.execSQL("ALTER TABLE DRIVER ADD "
                        + manager.driverColumns[10] + " TEXT ");
                db.execSQL("UPDATE DRIVER SET "
                        + manager.driverColumns[8] + " = 'mile', "
                        + manager.driverColumns[9] + " = 1,"
                        + manager.driverColumns[10] + " = '';");
                db.execSQL("ALTER TABLE STATUS ADD "
                        + manager.statusColumns[36] + " INTEGER ");
                db.execSQL("CREATE TABLE IF NOT EXISTS INSPECTIONS ("
                        + manager.inspectionColumns[0] + " INTEGER,"
                        + manager.inspectionColumns[1] + " TEXT,"
                        + manager.inspectionColumns[2] + " TEXT,"
                        + manager.inspectionColumns[3] + " TEXT,"
                        + manager.inspectionColumns[4] + " TEXT,"
                        + manager.inspectionColumns[5] + " INTEGER,"
                        + manager.inspectionColumns[6] + " INTEGER,"
                        + manager.inspectionColumns[7] + " TEXT,"
                        + manager.inspectionColumns[8] + " INTEGER,"
                        + manager.inspectionColumns[9] + " INTEGER PRIMARY KEY)");
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                manager.logger.errorWithThrowable("Exception caught", ex);
                manager.count = -1;
            } finally {
                db.endTransaction();
            }

        } else if (oldVersion == 3 && newVersion == 4) {

            db.beginTransaction();
            try {
                // A version-3 file already has every STATUS and DRIVER column, so only INSPECTIONS
                // is added.
                db.execSQL("CREATE TABLE IF NOT EXISTS INSPECTIONS ("
                        + manager.inspectionColumns[0] + " INTEGER,"
                        + manager.inspectionColumns[1] + " TEXT,"
                        + manager.inspectionColumns[2] + " TEXT,"
                        + manager.inspectionColumns[3] + " TEXT,"
                        + manager.inspectionColumns[4] + " TEXT,"
                        + manager.inspectionColumns[5] + " INTEGER,"
                        + manager.inspectionColumns[6] + " INTEGER,"
                        + manager.inspectionColumns[7] + " TEXT,"
                        + manager.inspectionColumns[8] + " INTEGER,"
                        + manager.inspectionColumns[9] + " INTEGER PRIMARY KEY)");
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                manager.logger.errorWithThrowable("Exception caught", ex);
                manager.count = -1;
            } finally {
                db.endTransaction();
            }

        }

        // set the permissions of the database file
        File dbFile = context.getDatabasePath("rbdb.db");
        // Runs after whichever branch ran, or when none matched or one failed, so the file
        // permissions are reapplied on every upgrade call.
        FilePermissions.grantReadWriteAccess(context, dbFile);
        manager.count = 0;

    }
}
