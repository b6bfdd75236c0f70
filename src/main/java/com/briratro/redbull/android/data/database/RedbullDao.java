/*
 * Stores the app's local data in one SQLite file behind the DataStore interface, through a single
 * shared instance; the tables are AUTH, TIMEZONE, HOS_SETTING, INSPECTIONS, STATUS, JOB, TIMECARD,
 * DRIVER and FEATURE. Each data method is synchronized on that instance. Each one opens the shared
 * database field when it starts and closes it in a finally block, so no two calls overlap and no
 * connection is held between calls. Model objects are mapped to and from rows by column position,
 * using the static name arrays. Caught failures are logged and returned as false, -1, 0 or null
 * instead of being thrown.
 */
package com.briratro.redbull.android.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.model.KeyValue;
import com.briratro.redbull.android.data.dutystatus.DutyStatus;
import com.briratro.redbull.android.data.dutystatus.StatusUpdate;
import com.briratro.redbull.android.data.hos.DefectReport;
import com.briratro.redbull.android.data.hos.RuleEntry;
import com.briratro.redbull.android.data.hos.RuleRecord;
import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.data.timecard.TimecardEvent;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.FilePermissions;
import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton. Any caller that wants the per-call open/close and the locking must go
 * through getInstance, because the constructor is private.
 */
public final class RedbullDao implements DataStore {

    /**
     * The single shared instance, created lazily by getInstance and never replaced afterwards.
     */
    private static RedbullDao instance = null;

    /**
     * The cursor helpers read columns by index in the order of these arrays, and the writers pick
     * names by index. Reordering an entry in any array shifts every read and write that uses it.
     */
    static String[] authColumns = {"guid", "biscuit"};
    static String[] timezoneColumns = {"id", "javaTimeZoneId", "dst"};
    /**
     * Index 7 receives the login time passed to updateDriver, and listAllDrivers sorts on it.
     * driverFromCursor never reads it back.
     */
    static String[] driverColumns = {
            "id", "username", "password", "drivername","last_driver_log_sync_time",
            "last_job_sync_time","last_assignment_registration","last_loggin_time",
            "distance_unit","rule_set","paired_device"
    };
    static String[] featureColumns = {"id", "driver_id", "feature_name", "feature_value"};
    static String[] hosSettingColumns = {"id", "driver_id", "truck_number", "carrier_name", "usdot_number", "rule_set", "start_hour", "start_min", "timezone_id", "trailer_number", "shipping_doc"};
    /**
     * Holds 37 names in the order that statusToValues, cursorToStatus and the raw INSERT in
     * deleteAll expect. Index 16 is the key that deleteAll matches on, and index 34 is the filter
     * used by the status lookups.
     */
    static String[] statusColumns = {
            "id", "driver_id", "boximei", "status_datetime", "modification_time", "status_code",
            "codriver_flag", "trailer_number", "shipping_doc_num", "latitude",
            "longitude", "address", "odometer", "driver_notes", "mod_notes",
            "confirmed", "guid", "modification_time_ticks", "us_dot_number", "carrier_name",
            "timezone", "drivetime_used", "drivetime_left", "ondutytime_used", "ondutytime_left",
            "weekly_ondutytime_used", "weekly_ondutytime_left", "violation_code", "diagonstic_code",
            "rule_cycle", "codriver_id", "modification_flag", "history_flag", "truck_number",
            "auto_mated", "derived_odometer", "waiting_time"
    };
    /**
     * Holds 26 names that match, position for position, the VALUES list in replaceAll and the
     * reads in cursorToJob. Index 7 holds the job status number that the list methods filter on.
     */
    static String[] jobColumns = {
            "id", "driver_id", "description", "priority", "durationMinutes",
            "scheduledTime", "note","status", "modifyTimeTicks", "dispatchPrice",
            "driverPrice", "currencyCode","signature", "customerName", "locationName",
            "latitude", "longitude", "contact", "address",
            "phone", "jobTypeName","driverPriceIndicator","priceIndicator", "signatureIndicator", "statusUpdateDateTime",
            "jobTypeShortCode"
    };
    static String[] timecardColumns = {
            "id", "action", "timestamp",
            "user_enter_date", "modified_server", "latitude",
            "longitude", "server_id", "punch_in_id"
    };
    /**
     * Index 2 is the key the inspection methods filter by. Index 5 orders the rows and index 8
     * gives the newest timestamp. Index 9 is listed last, so cursor column 9 is the row id.
     */
    static String[] inspectionColumns = {"driver_id", "driver_name", "vehicle_id", "truck", "trailer", "display_date", "defect_found", "defect_detail", "record_timestamp", "id"};

    /**
     * Connection shared by every method. openDatabase sets it and closeDatabase clears it, so it
     * is non-null only inside one call.
     */
    private SQLiteDatabase database;
    int count;
    AppLogger logger = null;
    /**
     * Always the application context, because getInstance passes getApplicationContext. The
     * singleton therefore does not keep an Activity alive.
     */
    private Context context = null;
    private final DatabaseHelper dbHelper;

    private RedbullDao(Context context) {
        this.context = context;
        this.logger = AppLogger.getInstance(context);
        // The helper is given the file name rbdb.db, the same file that closeDatabase re-grants
        // access to after every close.
        this.dbHelper = new DatabaseHelper(this, context, "rbdb.db");
    }

    public static synchronized RedbullDao getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used. Later calls return the existing instance
            // and ignore their argument.
            instance = new RedbullDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public final synchronized boolean saveSettings(KeyValue keyValue) {
        if (openDatabase()) {
            database.beginTransaction();
            try {
                // AUTH keeps at most one row: everything is removed before the single insert, and
                // both steps share one transaction.
                database.delete("AUTH", null, null);
                ContentValues contentValues = new ContentValues();
                // The pair is stored crosswise: the value goes to column 0 and the key to column
                // 1. getSettings reads it back the same way.
                contentValues.put(authColumns[0], keyValue.getValue());
                contentValues.put(authColumns[1], keyValue.getKey());
                database.insert("AUTH", null, contentValues);
                database.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                logger.errorWithThrowable("Exception caught", e);
                return false;
            } finally {
                database.endTransaction();
                closeDatabase();
            }
        }
        return false;
    }

    @Override
    public final synchronized KeyValue getSettings() {
        // Returns null both when AUTH is empty and when the query fails, so a caller cannot tell
        // the two apart. Only SQLException is caught; any other error still closes the database
        // but propagates.
        if (openDatabase()) {
            try {
                Cursor cursor = database.query("AUTH", authColumns, null, null, null, null, null);
                KeyValue keyValue = null;
                cursor.moveToFirst();
                if (cursor.isAfterLast() == false) {
                    keyValue = new KeyValue();
                    keyValue.setValue(cursor.getString(0));
                    keyValue.setKey(cursor.getString(1));
                }
                cursor.close();
                return keyValue;
            } catch (SQLException e) {
                logger.errorWithThrowable("Exception caught", e);
                return null;
            } finally {
                closeDatabase();
            }
        }
        return null;
    }

    @Override
    public final synchronized boolean saveAll(List<RuleEntry> timeZones) {
        boolean result = false;

        if (openDatabase()) {
            database.beginTransaction();
            try {
                // Replaces the whole TIMEZONE table in one transaction. An empty list leaves the
                // table empty and still returns true, and a failure on any row rolls the table
                // back to its old contents.
                database.delete("TIMEZONE", null, null);
                for (RuleEntry timeZone : timeZones) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(timezoneColumns[0], timeZone.getRuleId());
                    contentValues.put(timezoneColumns[1], timeZone.getLabel());
                    // The flag is stored as 1 or 0. listDrivers turns it back into true only for
                    // 1.
                    contentValues.put(timezoneColumns[2], timeZone.isActive() ? 1 : 0);
                    database.insert("TIMEZONE", null, contentValues);
                }
                database.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                database.endTransaction();
                closeDatabase();
            }
        }

        return result;
    }

    @Override
    public final synchronized List<RuleEntry> listDrivers() {
        // Reads every TIMEZONE row back into RuleEntry objects. This gives an empty list when the
        // table has no rows and null when the database cannot be opened or the query fails.
        if (openDatabase()) {
            try {
                List<RuleEntry> timeZones = null;
                Cursor cursor = database.query("TIMEZONE", timezoneColumns, null, null, null, null, null);
                timeZones = new ArrayList<RuleEntry>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    RuleEntry timeZone = new RuleEntry();
                    timeZone.setRuleId(cursor.getInt(0));
                    timeZone.setLabel(cursor.getString(1));
                    timeZone.setActive(cursor.getInt(2) == 1);
                    timeZones.add(timeZone);
                    cursor.moveToNext();
                }
                cursor.close();
                return timeZones;
            } catch (SQLException e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return null;
    }

    @Override
    public final synchronized RuleRecord findFeature(int driverId) {
        if (openDatabase()) {
            try {
                RuleRecord settings = null;
                // Only the first matching row is used. updateJob removes old rows before
                // inserting, so it leaves at most one row per driver.
                Cursor cursor = database.query("HOS_SETTING", hosSettingColumns, hosSettingColumns[1] + " = ?", new String[]{String.valueOf(driverId)}, null, null, null);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    settings = new RuleRecord();
                    settings.setName(cursor.getString(2));
                    settings.setCode(cursor.getString(3));
                    settings.setDescription(cursor.isNull(4) ? null : cursor.getString(4));
                    // Column 5 holds three states: -1 becomes null, 1 becomes true, and any other
                    // value becomes false. For example, a stored 0 reads back as false.
                    settings.setEnabled(cursor.getInt(5) == -1 ? null : cursor.getInt(5) == 1);
                    settings.setMaxHours(cursor.getInt(6));
                    settings.setMinHours(cursor.getInt(7));
                    settings.setResetHours(cursor.getInt(8));
                    settings.setTimezone(cursor.getString(9));
                    settings.setBreaksFromString(cursor.getString(10));
                }
                cursor.close();
                return settings;
            } catch (SQLException e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return null;
    }

    @Override
    public final synchronized boolean updateJob(int driverId, RuleRecord settings) {
        boolean result = false;

        if (openDatabase()) {
            database.beginTransaction();
            try {
                // Clears any earlier row for this driver before the insert. Both steps sit in one
                // transaction, so a failed insert leaves the previous settings in place.
                database.delete("HOS_SETTING", hosSettingColumns[1] + " = ?", new String[]{String.valueOf(driverId)});
                ContentValues contentValues = new ContentValues();
                contentValues.put(hosSettingColumns[1], driverId);
                contentValues.put(hosSettingColumns[2], settings.getName());
                contentValues.put(hosSettingColumns[3], settings.getCode());
                if (settings.getDescription() == null) {
                    contentValues.putNull(hosSettingColumns[4]);
                } else {
                    contentValues.put(hosSettingColumns[4], settings.getDescription());
                }
                // Encodes the nullable flag as null → -1, true → 1, false → 0, the reverse of the
                // decoding in findFeature.
                contentValues.put(hosSettingColumns[5], settings.getEnabled() == null ? -1 : settings.getEnabled() ? 1 : 0);
                contentValues.put(hosSettingColumns[6], settings.getMaxHours());
                contentValues.put(hosSettingColumns[7], settings.getMinHours());
                contentValues.put(hosSettingColumns[8], settings.getResetHours());
                contentValues.put(hosSettingColumns[9], settings.getTimezone());
                contentValues.put(hosSettingColumns[10], settings.getBreaksText());
                database.insert("HOS_SETTING", null, contentValues);
                database.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                database.endTransaction();
                closeDatabase();
            }
        }

        return result;
    }

    @Override
    public final synchronized long countStatuses(long driverId) {
        if (openDatabase()) {
            try {
                long value = 0L;
                // Finds the largest record_timestamp among INSPECTIONS rows whose column 2 equals
                // the argument, by sorting descending with a limit of 1. Returns 0 when there are
                // no rows or on failure.
                Cursor cursor = database.query("INSPECTIONS", new String[]{inspectionColumns[8]}, inspectionColumns[2] + " = ?", new String[]{String.valueOf(driverId)}, null, null, inspectionColumns[8] + " DESC", "1");
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    value = cursor.getLong(0);
                }
                cursor.close();
                return value;
            } catch (SQLException e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return 0L;
    }

    @Override
    public final synchronized boolean deleteList(List<TimecardEvent> timecardEvents) {
        if (openDatabase()) {
            try {
                // Before inserting, this removes every TIMECARD row whose user_enter_date is
                // earlier than the current clock time. It runs outside a transaction, so the
                // delete stays in effect even if a later insert throws.
                database.execSQL("DELETE FROM TIMECARD WHERE " + timecardColumns[3] + " < ? ", new String[]{(Calendar.getInstance().getTimeInMillis() + "")});
                boolean result = false;
                for (TimecardEvent timecardEvent : timecardEvents) {
                    ContentValues values = timecardToValues(timecardEvent);
                    // result is overwritten on each pass, so the return value reflects only the
                    // last insert. An empty list returns false after the delete has already run.
                    result = database.insertOrThrow("TIMECARD", null, values) > 0L;
                }

                return result;
            } catch (Exception e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return false;
    }

    @Override
    public final synchronized boolean saveAllForDriver(List<DefectReport> inspections, long driverId) {
        boolean saved = false;
        if (openDatabase()) {
            try {
                boolean result = false;

                // Each insert runs on its own, with no transaction around the loop. If one row
                // throws, the rows inserted before it stay, and saved keeps its false value.
                for (DefectReport inspection : inspections) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(inspectionColumns[0], inspection.getDriverId());
                    contentValues.put(inspectionColumns[1], inspection.getDriverName());
                    contentValues.put(inspectionColumns[2], inspection.getVehicleId());
                    contentValues.put(inspectionColumns[3], inspection.getTruck());
                    contentValues.put(inspectionColumns[4], inspection.getTrailer());
                    contentValues.put(inspectionColumns[5], inspection.getDate().getTimeInMillis());
                    contentValues.put(inspectionColumns[6], inspection.isDefectFound() ? 1 : 0);
                    contentValues.put(inspectionColumns[7], inspection.getDefectDetail());
                    contentValues.put(inspectionColumns[8], inspection.getDownloadTime().getTimeInMillis());
                    contentValues.put(inspectionColumns[9], inspection.getDbKey());
                    result = database.insertOrThrow("INSPECTIONS", null, contentValues) > 0L;
                }

                // The trim below runs under a fresh open even if the inserts failed, so older rows
                // are pruned in either case.
                saved = result;
            } catch (Exception e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }

            // Trim the table to the 50 newest rows with this vehicle_id
            if (openDatabase()) {
                try {
                    database.beginTransaction();
                    // Keeps the 50 rows with the latest display_date for this column-2 value and
                    // deletes every other row by id. For example, with 53 matching rows, the 3
                    // with the oldest display_date are deleted. The value is concatenated into the
                    // SQL as a number.
                    database.execSQL("DELETE FROM INSPECTIONS WHERE " + inspectionColumns[2] + " = " + driverId + " AND " + inspectionColumns[9] + " NOT IN(" + "SELECT " + inspectionColumns[9] + " FROM INSPECTIONS WHERE " + inspectionColumns[2] + " = " + driverId + " ORDER BY " + inspectionColumns[5] + " DESC LIMIT " + 50 + ");");
                    database.setTransactionSuccessful();
                } catch (SQLException e) {
                    logger.errorWithThrowable("Exception caught", e);
                } finally {
                    database.endTransaction();
                    closeDatabase();
                }
            }
        }

        return saved;
    }

    @Override
    public final synchronized List<DefectReport> listByJob(long driverId) {
        if (openDatabase()) {
            try {
                List<DefectReport> inspections = null;
                // Returns the inspections for one column-2 value, newest display_date first, with
                // the same stored millis turned back into UTC calendars. A query with no matches
                // gives an empty list, and a failure gives null.
                Cursor cursor = database.query("INSPECTIONS", inspectionColumns, inspectionColumns[2] + " = ?", new String[]{String.valueOf(driverId)}, null, null, inspectionColumns[5] + " DESC");
                inspections = new ArrayList<DefectReport>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DefectReport inspection = new DefectReport();
                    inspection.setDriverId(cursor.getInt(0));
                    inspection.setDriverName(cursor.getString(1));
                    inspection.setVehicleId(cursor.getString(2));
                    inspection.setTruck(cursor.getString(3));
                    inspection.setTrailer(cursor.getString(4));
                    inspection.setDate(DateTimeUtils.calendarFromMillisUtc(cursor.getLong(5)));
                    inspection.setDefectFound(cursor.getInt(6) == 1);
                    inspection.setDefectDetail(cursor.getString(7));
                    inspection.setDownloadTime(DateTimeUtils.calendarFromMillisUtc(cursor.getLong(8)));
                    inspection.setDbKey(cursor.getInt(9));
                    inspections.add(inspection);
                    cursor.moveToNext();
                }
                cursor.close();
                return inspections;
            } catch (SQLException e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return null;
    }

    @Override
    public final synchronized boolean updateStatus(long symRowId, StatusRecord status) {
        if (openDatabase()) {
            try {
                // The row id goes directly into the where clause. statusToValues leaves out column
                // 0, so the row keeps its id, and the call succeeds only when exactly one row
                // changed.
                String rowIdString = statusColumns[0] + "=" + symRowId;
                ContentValues values = statusToValues(status);
                return database.update("STATUS", values, rowIdString, null) == 1;
            } catch (Exception e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return false;
    }

    @Override
    public final synchronized boolean saveTimeZone(StatusUpdate jobUpdate) {
        if (openDatabase()) {
            try {
                ContentValues contentValues = new ContentValues();
                // Only fields that are not null are written, so the other columns of the job row
                // keep their stored values.
                if (jobUpdate.getStatusCode() != null) {
                    contentValues.put(jobColumns[7], jobUpdate.getStatusCode());
                }
                if (jobUpdate.getSubStatusCode() != null) {
                    contentValues.put(jobColumns[10], jobUpdate.getSubStatusCode());
                }
                if (jobUpdate.getLocation() != null) {
                    contentValues.put(jobColumns[6], jobUpdate.getLocation());
                }
                if (jobUpdate.getVehicle() != null) {
                    contentValues.put(jobColumns[12], jobUpdate.getVehicle());
                }
                if (jobUpdate.getTime() != null) {
                    contentValues.put(jobColumns[24], jobUpdate.getTime().getTimeInMillis());
                }
                // If every field was null, ContentValues is empty. SQLiteDatabase rejects an empty
                // update by throwing, and the catch turns that into false. True requires exactly
                // one JOB row to match the id.
                return database.update("JOB", contentValues, jobColumns[0] + " = ? ", new String[]{String.valueOf(jobUpdate.getId())}) == 1;
            } catch (Exception e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return false;
    }

    @Override
    public final synchronized boolean replaceAll(List<DutyStatus> oldJobs, List<DutyStatus> newJobs, int driverId) {
        if (openDatabase()) {
            database.beginTransaction();
            try {
                // Old jobs are deleted and new ones written in a single transaction. If any
                // statement throws, neither change is kept and the method returns false.
                for (DutyStatus job : oldJobs) {
                    database.delete("JOB", jobColumns[0] + " = ?", new String[]{String.valueOf(job.getLogId())});
                }
                for (DutyStatus job : newJobs) {
                    // Text values are inlined by doubling each single quote, so O'Neil is written
                    // as 'O''Neil'. A null from any getter called directly with replace throws and
                    // rolls back the batch. The remark goes through String.valueOf, so a null
                    // remark is stored as the text null.
                    database.execSQL("INSERT OR REPLACE INTO JOB (" + jobColumns[0] + ", " + jobColumns[1] + ", " + jobColumns[2] + ", " + jobColumns[3] + ", " + jobColumns[4] + ", " + jobColumns[5] + ", " + jobColumns[6] + ", " + jobColumns[7] + ", " + jobColumns[8] + ", " + jobColumns[9] + ", " + jobColumns[10] + ", " + jobColumns[11] + ", " + jobColumns[12] + ", " + jobColumns[13] + ", " + jobColumns[14] + ", " + jobColumns[15] + ", " + jobColumns[16] + ", " + jobColumns[17] + ", " + jobColumns[18] + ", " + jobColumns[19] + ", " + jobColumns[20] + ", " + jobColumns[21] + ", " + jobColumns[22] + ", " + jobColumns[23] + ", " + jobColumns[24] + ", " + jobColumns[25] + ") " + "VALUES ( " + job.getLogId() + ", " + driverId + ", '" + job.getDriverName().replace("'", "''") + "', " + job.getRuleSetId() + ", " + job.getSequence() + ", " + job.getStartTime().getTimeInMillis() + ", " + "'" + job.getLocation().replace("'", "''") + "', " + job.getStatus() + ", " + job.getServerTime() + ", " + job.getFlags() + ", " + job.getOdometer() + ", '" + job.getVehicleName().replace("'", "''") + "'" + ", '" + job.getEndLocation().replace("'", "''") + "', '" + job.getSource().replace("'", "''") + "', '" + job.getComment().replace("'", "''") + "', " + job.getLatitude() + ", " + job.getLongitude() + ", '" + job.getDriverNote().replace("'", "''") + "', '" + job.getVehicleNumber().replace("'", "''") + "', '" + job.getDeviceId().replace("'", "''") + "', '" + job.getTrailerNumber().replace("'", "''") + "', " + job.getDistance() + ", " + job.getEngineHours() + ", " + job.getSpeed() + ", " + job.getEndTime().getTimeInMillis() + ", '" + String.valueOf(job.getRemark()).replace("'", "''") + "');");
                }
                database.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                database.endTransaction();
                closeDatabase();
            }
        }
        return false;
    }

    @Override
    public final synchronized boolean updateDriver(DriverSession driverSession, long lastLoginTime) {
        if (openDatabase()) {
            database.beginTransaction();
            try {
                // Writes the driver row with INSERT OR REPLACE keyed by driver id, inlining text
                // with doubled quotes. The dispatch note and current status note go through
                // String.valueOf, so a null in either becomes the text null. A null in the other
                // text getters throws and rolls back.
                String driverSql = "INSERT OR REPLACE INTO DRIVER (" + driverColumns[0] + ", " + driverColumns[1] + ", " + driverColumns[2] + ", " + driverColumns[3] + ", " +driverColumns[4]+", "+driverColumns[5]+", "+driverColumns[6]+", "+driverColumns[7]+", "+driverColumns[8]+", "+driverColumns[9]+", "+driverColumns[10]+")" +" " + "VALUES ( " + driverSession.getDriverId() + ", " + "'" + driverSession.getDriverKey().toString().replace("'", "''") + "', " + "'" + driverSession.getDriverName().toString().replace("'", "''") + "', " + "'" + driverSession.getDeviceId().toString().replace("'", "''") + "', " +driverSession.getLastHosTime()+", "+driverSession.getLastJobSync()+", '"
                        +driverSession.getStatusDetail().toString().replace("'", "''") + "', " +lastLoginTime+
                        ", '"+String.valueOf(driverSession.getDispatchNote()).replace("'", "''")+"',"+driverSession.getRuleSetType()+",'"+String.valueOf(driverSession.getCurrentStatusNote()).replace("'", "''")+"');";
                database.execSQL(driverSql);
                for (Map.Entry<String, Integer> entry : driverSession.getSettings().entrySet()) {
                    String featureName = (String) entry.getKey();
                    Integer featureValue = (Integer) entry.getValue();
                    // The subquery copies the id of any existing row with the same driver and
                    // feature name. INSERT OR REPLACE then overwrites that row and does not add a
                    // second one for the same name.
                    String featureSql = "INSERT OR REPLACE INTO FEATURE (" + featureColumns[0] + ", " + featureColumns[1] + ", " + featureColumns[2] + ", " + featureColumns[3] + ") " + "VALUES (" + " (SELECT " + featureColumns[0] + " FROM FEATURE WHERE " + featureColumns[1] + " = " + driverSession.getDriverId() + " AND " + featureColumns[2] + " = '" + String.valueOf(featureName).replace("'", "''") + "'), " + driverSession.getDriverId() + ", '" + String.valueOf(featureName).replace("'", "''") + "', " + featureValue + ");";
                    database.execSQL(featureSql);
                }
                database.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                database.endTransaction();
                closeDatabase();
            }
        }
        return false;
    }

    /**
     * Returns the most recent run of TIMECARD events in chronological order. It returns null, not
     * an empty list, when nothing is collected.
     */
    @Override
    public final synchronized List<TimecardEvent> listAllStatuses() {
        if (openDatabase()) {
            try {
                List<TimecardEvent> dutyStatuses = null;
                // Rows are walked by descending id, newest first. Only rows above the first older
                // type-2 event are collected, and the list is reversed afterwards.
                Cursor cursor = database.query("TIMECARD", timecardColumns, null, null, null, null, timecardColumns[0] + " desc");
                List<TimecardEvent> newestFirst = new ArrayList<TimecardEvent>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    TimecardEvent dutyStatus = cursorToTimecard(cursor);
                    // Stop at the first type 2 event below the newest row
                    if (!cursor.isFirst() && dutyStatus.getType() == 2) {
                        break;
                    }
                    newestFirst.add(dutyStatus);
                    cursor.moveToNext();
                }
                if (newestFirst.size() > 0) {
                    dutyStatuses = new ArrayList<TimecardEvent>();
                    for (int i = newestFirst.size() - 1; i >= 0; i--) {
                        dutyStatuses.add(newestFirst.get(i));
                    }
                }
                cursor.close();
                return dutyStatuses;
            } catch (SQLException e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return null;
    }

    @Override
    public final synchronized List<TimecardEvent> listFeatures() {
        if (openDatabase()) {
            try {
                List<TimecardEvent> timecardEvents = null;
                // Same walk as listAllStatuses without the exception for the first row: a type-2
                // event at the newest id stops the walk at once, and the method then returns null.
                Cursor cursor = database.query("TIMECARD", timecardColumns, null, null, null, null, timecardColumns[0] + " desc");
                List<TimecardEvent> newestFirst = new ArrayList<TimecardEvent>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    TimecardEvent timecardEvent = cursorToTimecard(cursor);
                    if (timecardEvent.getType() == 2) {
                        break;
                    }
                    newestFirst.add(timecardEvent);
                    cursor.moveToNext();
                }
                if (newestFirst.size() > 0) {
                    timecardEvents = new ArrayList<TimecardEvent>();
                    for (int i = newestFirst.size() - 1; i >= 0; i--) {
                        timecardEvents.add(newestFirst.get(i));
                    }
                }
                cursor.close();
                return timecardEvents;
            } catch (SQLException e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return null;
    }

    @Override
    public final synchronized List<StatusRecord> listStatusesInRange(int driverId, long startTime, long endTime) {
        if (openDatabase()) {
            try {
                List<StatusRecord> statuses = null;
                // Returns statuses whose status_datetime falls within startTime to endTime, both
                // ends included, and whose column 34 is 0, in ascending time order.
                Cursor cursor = database.query("STATUS", statusColumns, statusColumns[1] + " = ? AND " + statusColumns[3] + " >= ? AND " + statusColumns[3] + " <= ?" + " AND " + statusColumns[34] + " = 0", new String[]{String.valueOf(driverId), String.valueOf(startTime), String.valueOf(endTime)}, null, null, statusColumns[3]);
                statuses = new ArrayList<StatusRecord>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    statuses.add(cursorToStatus(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
                return statuses;
            } catch (SQLException e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return null;
    }
    @Override
    public final synchronized List<StatusRecord> listStatusesForDriver(int driverId, long startTime, long endTime) {
        if (openDatabase()) {
            try {
                // Same inclusive time window as listStatusesInRange, but without the column-34
                // filter, so rows with any value there are returned.
                Cursor cursor = database.query("STATUS", statusColumns, statusColumns[1] + " = ? AND " + statusColumns[3] + " >= ? AND " + statusColumns[3] + " <= ?", new String[]{String.valueOf(driverId), String.valueOf(startTime), String.valueOf(endTime)}, null, null, statusColumns[3]);
                List<StatusRecord> statuses = new ArrayList<StatusRecord>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    statuses.add(cursorToStatus(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
                return statuses;
            } catch (SQLException e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return null;
    }
    @Override
    public final synchronized List<DutyStatus> listDriverStatuses(int driverId) {
        // Prunes old jobs with status 7 or 8 first. That helper opens and closes the shared
        // connection itself, so it must finish before this method opens its own.
        deleteCompletedJobs(driverId);
        if (openDatabase()) {
            try {
                List<DutyStatus> statuses = null;
                // Selects this driver's jobs whose status is one of 1 through 6. Each number is
                // bound as a separate argument to the six placeholders.
                Cursor cursor = database.query("JOB", jobColumns, jobColumns[1] + " = ? AND " + jobColumns[7] + " IN (?, ?, ?, ?, ?, ?) ", new String[]{String.valueOf(driverId), String.valueOf(1), String.valueOf(2), String.valueOf(3), String.valueOf(4), String.valueOf(5), String.valueOf(6)}, null, null, null);
                statuses = new ArrayList<DutyStatus>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    statuses.add(cursorToJob(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
                return statuses;
            } catch (SQLException e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return null;
    }

    @Override
    public final synchronized List<DutyStatus> listFeaturesFor(int driverId) {
        deleteCompletedJobs(driverId);
        if (openDatabase()) {
            try {
                List<DutyStatus> statuses = null;
                // Selects this driver's jobs with status 7 or 8, the same two values that
                // deleteCompletedJobs prunes by age.
                Cursor cursor = database.query("JOB", jobColumns, jobColumns[1] + " = ? AND " + jobColumns[7] + " IN (?, ?) ", new String[]{String.valueOf(driverId), String.valueOf(7), String.valueOf(8)}, null, null, null);
                statuses = new ArrayList<DutyStatus>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    statuses.add(cursorToJob(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
                return statuses;
            } catch (SQLException e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return null;
    }

    @Override
    public final synchronized TimecardEvent getTimecardStore() {
        if (openDatabase()) {
            try {
                TimecardEvent timecardEvent = null;
                // Returns only the TIMECARD row with the highest id, or null when the table is
                // empty.
                Cursor cursor = database.query("TIMECARD", timecardColumns, null, null, null, null, timecardColumns[0] + " desc");
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    timecardEvent = cursorToTimecard(cursor);
                    cursor.moveToNext();
                }
                cursor.close();
                return timecardEvent;
            } catch (SQLException e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return null;
    }

    @Override
    public final synchronized StatusRecord findLatestStatus(int driverId, long time) {
        if (openDatabase()) {
            try {
                String timeText = String.valueOf(time);
                String order = statusColumns[3] + " DESC";
                // Finds the latest status at or before the given time for this driver with column
                // 34 equal to 0. The descending sort with a limit of 1 means the timestamp need
                // not match exactly. findStatus and findStatusOfDriver run the same query.
                Cursor cursor = database.query("STATUS", statusColumns, statusColumns[1] + " = ? AND " + statusColumns[3] + " <= ? AND " + statusColumns[34] + " = 0", new String[]{String.valueOf(driverId), timeText}, null, null, order, "1");
                StatusRecord status = null;
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    status = cursorToStatus(cursor);
                }
                cursor.close();
                return status;
            } catch (SQLException e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return null;
    }

    @Override
    public final synchronized StatusRecord findStatusById(long statusDbKey) {
        if (openDatabase()) {
            try {
                // Looks up a status by row id. Unlike the other lookups, this catches every
                // Exception, so errors inside cursorToStatus also come back as null.
                Cursor cursor = database.query("STATUS", statusColumns, statusColumns[0] + " = ?", new String[]{String.valueOf(statusDbKey)}, null, null, null, null);
                StatusRecord status = null;
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    status = cursorToStatus(cursor);
                }
                cursor.close();
                return status;
            } catch (Exception e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return null;
    }

    @Override
    public final synchronized long insertTimecard(TimecardEvent timecardEvent) {
        if (openDatabase()) {
            try {
                ContentValues values = timecardToValues(timecardEvent);
                // Returns the new row id. Failures are caught and reported as -1, the same value
                // insert itself uses for failure.
                return database.insertOrThrow("TIMECARD", null, values);
            } catch (Exception e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return -1L;
    }

    @Override
    public final synchronized StatusRecord findStatus(int driverId, long statusTime) {
        if (openDatabase()) {
            try {
                String timeText = String.valueOf(statusTime);
                String order = statusColumns[3] + " DESC";
                Cursor cursor = database.query("STATUS", statusColumns, statusColumns[1] + " = ? AND " + statusColumns[3] + " <= ? AND " + statusColumns[34] + " = 0", new String[] {String.valueOf(driverId), timeText}, null, null, order, "1");
                StatusRecord status = null;
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    status = cursorToStatus(cursor);
                }
                cursor.close();
                return status;
            } catch (SQLException e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return null;
    }

    @Override
    public final synchronized StatusRecord findJob(int driverId) {
        if (openDatabase()) {
            try {
                String order = statusColumns[3] + " DESC";
                // Returns this driver's status with the latest status_datetime and column 34 equal
                // to 0, with no time bound, or null if there is none.
                Cursor cursor = database.query("STATUS", statusColumns, statusColumns[1] + " = ? AND " + statusColumns[34] + " = 0", new String[]{String.valueOf(driverId)}, null, null, order, "1");
                StatusRecord status = null;
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    status = cursorToStatus(cursor);
                }
                cursor.close();
                return status;
            } catch (SQLException e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return null;
    }

    @Override
    public final synchronized StatusRecord findStatusOfDriver(int driverId, long statusTime) {
        if (openDatabase()) {
            try {
                String order = statusColumns[3] + " DESC";
                Cursor cursor = database.query("STATUS", statusColumns, statusColumns[1] + " = ? AND " + statusColumns[3] + " <= ? AND " + statusColumns[34] + " = 0", new String[]{String.valueOf(driverId), String.valueOf(statusTime)}, null, null, order, "1");
                StatusRecord status = null;
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    status = cursorToStatus(cursor);
                }
                cursor.close();
                return status;
            } catch (SQLException e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return null;
    }

    @Override
    public final synchronized StatusRecord findStatusAt(int driverId, long statusTime) {
        if (openDatabase()) {
            try {
                String order = statusColumns[3] + " DESC";
                // Like findStatusOfDriver, except that it accepts column-34 values below 2 (both 0
                // and 1), not just 0.
                Cursor cursor = database.query("STATUS", statusColumns, statusColumns[1] + " = ? AND " + statusColumns[3] + " <= ? AND " + statusColumns[34] + " < 2" , new String[]{String.valueOf(driverId), String.valueOf(statusTime)}, null, null, order, "1");
                StatusRecord status = null;
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    status = cursorToStatus(cursor);
                }
                cursor.close();
                return status;
            } catch (SQLException e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return null;
    }

    @Override
    public final synchronized long insertStatus(StatusRecord status) {
        if (openDatabase()) {
            try {
                ContentValues values = statusToValues(status);
                // Column 0 is not in the values, so SQLite assigns the id that is returned here.
                // On failure the method returns -1.
                return database.insertOrThrow("STATUS", null, values);
            } catch (Exception e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return -1L;
    }

    @Override
    public final synchronized List<TimecardEvent> listStatusesBetween(Calendar startTime, Calendar endTime) {
        if (openDatabase()) {
            try {
                List<TimecardEvent> timecardEvents = null;
                // Both bounds are exclusive, and no order is requested, so callers must not rely
                // on the order of the returned events.
                String where = timecardColumns[3] + " > " + startTime.getTimeInMillis() + " AND " + timecardColumns[3] + " < " + endTime.getTimeInMillis();
                Cursor cursor = database.query("TIMECARD", timecardColumns, where, null, null, null, null);
                timecardEvents = new ArrayList<TimecardEvent>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    timecardEvents.add(cursorToTimecard(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
                return timecardEvents;
            } catch (SQLException e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return null;
    }

    @Override
    public final synchronized boolean deleteJob(DutyStatus job) {
        if (openDatabase()) {
            try {
                // True only when exactly one JOB row had this id. If no row had it, the result is
                // false.
                return database.delete("JOB", jobColumns[0] + " = ?", new String[]{String.valueOf(job.getLogId())}) == 1;
            } catch (Exception e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return false;
    }

    @Override
    public final synchronized List<DriverSession> listAllDrivers() {
        if (openDatabase()) {
            try {
                List<DriverSession> driverSessions = null;
                // Sorts by column 7, the login time stored by updateDriver, so the most recent
                // login comes first. Feature maps are not loaded here, unlike in findDriver.
                Cursor cursor = database.query("DRIVER", driverColumns, null, null, null, null, driverColumns[7]+" DESC", null);
                driverSessions = new ArrayList<DriverSession>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    driverSessions.add(driverFromCursor(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
                return driverSessions;
            } catch (SQLException e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return null;
    }

    @Override
    public final synchronized DriverSession findDriver(int driverId) {
        if (openDatabase()) {
            try {
                DriverSession driverSession = null;
                Cursor cursor = database.query("DRIVER", driverColumns, driverColumns[0] + " = ?", new String[]{String.valueOf(driverId)}, null, null, null);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    driverSession = driverFromCursor(cursor);
                }
                cursor.close();
                if (driverSession != null) {
                    // The feature rows for this driver become a name-to-value map. The map is
                    // attached only when the driver row exists.
                    Cursor featureCursor = database.query("FEATURE", featureColumns, featureColumns[1] + " = ?", new String[]{String.valueOf(driverId)}, null, null, null);
                    Map<String, Integer> features = new HashMap<String, Integer>();
                    featureCursor.moveToFirst();
                    while (!featureCursor.isAfterLast()) {
                        features.put(featureCursor.getString(2), featureCursor.getInt(3));
                        featureCursor.moveToNext();
                    }
                    featureCursor.close();
                    driverSession.setSettings(features);
                }
                return driverSession;
            } catch (SQLException e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return null;
    }

    @Override
    public final synchronized DriverSession findDriverByCredentials(String code, String password) {
        if (openDatabase()) {
            try {
                DriverSession driverSession = null;
                // Matches columns 1 and 2 exactly, as bound arguments, and uses only the first
                // matching row.
                Cursor cursor = database.query("DRIVER", driverColumns, driverColumns[1] + " = ? AND " + driverColumns[2] + " = ?", new String[]{code, password}, null, null, null);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    driverSession = driverFromCursor(cursor);
                }
                cursor.close();
                if (driverSession != null) {
                    // Loads features by the id read from the matched row, because the caller
                    // supplied only the two match values.
                    Cursor featureCursor = database.query("FEATURE", featureColumns, featureColumns[1] + " = ?", new String[]{String.valueOf(driverSession.getDriverId())}, null, null, null);
                    Map<String, Integer> features = new HashMap<String, Integer>();
                    featureCursor.moveToFirst();
                    while (!featureCursor.isAfterLast()) {
                        features.put(featureCursor.getString(2), featureCursor.getInt(3));
                        featureCursor.moveToNext();
                    }
                    featureCursor.close();
                    driverSession.setSettings(features);
                }
                return driverSession;
            } catch (SQLException e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return null;
    }

    /**
     * Expects a cursor positioned on a DRIVER row in driverColumns order. Column 7 is skipped, so
     * the stored login time is not copied into the session.
     */
    private DriverSession driverFromCursor(Cursor cursor) {
        DriverSession driverSession = new DriverSession(context);
        driverSession.setDriverId(cursor.getInt(0));
        driverSession.setDriverKey(cursor.getString(1));
        driverSession.setDriverName(cursor.getString(2));
        driverSession.setDeviceId(cursor.getString(3));
        driverSession.setLastHosTime(cursor.getLong(4));
        driverSession.setLastJobSync(cursor.getLong(5));
        driverSession.setStatusDetail(cursor.getString(6));
        driverSession.setDispatchNote(cursor.getString(8));
        driverSession.setRuleSetType(cursor.getInt(9));
        driverSession.setCurrentStatusNote(cursor.getString(10));
        return driverSession;
    }

    @Override
    public final synchronized boolean deleteBefore(Calendar before) {
        if (openDatabase()) {
            try {
                // Returns true whenever the delete ran, including when no row was older than the
                // cutoff.
                database.execSQL("DELETE FROM TIMECARD WHERE " + timecardColumns[3] + " < ? ", new String[]{String.valueOf(before.getTimeInMillis())});
                return true;
            } catch (Exception e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
        return false;
    }

    /**
     * Not synchronized itself, but its only callers are the two synchronized job-list methods, so
     * it runs under their lock. It opens and closes the connection on its own.
     */
    private void deleteCompletedJobs(int driverId) {
        if (openDatabase()) {
            try {
                // Converts the configured day count into milliseconds. For example, 3 days is 3 ×
                // 86400000 = 259200000 ms before the user's current time.
                long keepMs = 86400000L * AssetConfig.getInstance(context).getInt("COMPLETE_JOB_KEEPING_DAYS");
                // Deletes only rows with status 7 or 8 whose scheduledTime is earlier than the
                // cutoff, and logs how many rows were removed.
                int deletedRecords = database.delete("JOB", jobColumns[1] + " = ? AND " + jobColumns[5] + " < ? AND " + jobColumns[7] + " IN (?, ?) ", new String[]{String.valueOf(driverId), String.valueOf(DateTimeUtils.getUserTimeMillis(context) - keepMs), String.valueOf(7), String.valueOf(8)});
                logger.info("RedbullDao.clearJob : " + String.valueOf(deletedRecords));
            } catch (SQLException e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                closeDatabase();
            }
        }
    }

    @Override
    public final synchronized boolean deleteAll(List<StatusRecord> statuses) {
        if (openDatabase()) {
            database.beginTransaction();
            try {
                for (StatusRecord status : statuses) {
                    // A status whose marker is 'C' is upserted by its column-16 key, and any other
                    // status has its rows with that key deleted. The whole batch is in one
                    // transaction, so one failure undoes every row.
                    if(status.getMarker() != null && status.getMarker() == 'C') {
                        // The id subquery reuses an existing row's id when one has the same
                        // column-16 key, so INSERT OR REPLACE overwrites it. The inlined values
                        // follow statusToValues' encodings, and the marker is cast to its char
                        // code, so 'C' is stored as 67.
                        String sql = "INSERT OR REPLACE INTO STATUS" +
                                " (" + statusColumns[0] + ", " + statusColumns[1] + ", " + statusColumns[2] + ", " + statusColumns[3] + ", " + statusColumns[4] +
                                ", " + statusColumns[5] + ", " + statusColumns[6] + ", " + statusColumns[7] + ", " + statusColumns[8] + ", " + statusColumns[9] +
                                ", " + statusColumns[10] + ", " + statusColumns[11] + ", " + statusColumns[12] + ", " + statusColumns[13] + ", " + statusColumns[14] +
                                ", " + statusColumns[15] + ", " + statusColumns[16] + ", " + statusColumns[17] + ", " + statusColumns[18] + ", " + statusColumns[19] +
                                ", " + statusColumns[20] + ", " + statusColumns[21] + ", " + statusColumns[22] + ", " + statusColumns[23] + ", " + statusColumns[24] +
                                ", " + statusColumns[25] + ", " + statusColumns[26] + ", " + statusColumns[27] + ", " + statusColumns[28] + ", " + statusColumns[29] +
                                ", " + statusColumns[30] + ", " + statusColumns[31] + ", " + statusColumns[32] + ", " + statusColumns[33] + ", " + statusColumns[34] +
                                ", " + statusColumns[35] + ", " + statusColumns[36] + ")" +
                                " VALUES ( (SELECT " + statusColumns[0] + " FROM STATUS WHERE " + statusColumns[16] + " = '"+String.valueOf(status.getTrailer()).replace("'", "''")+"')" +
                                ", " + status.getRecordType() + ", '" + status.getDriverId().toString().replace("'", "''") + "', " + status.getStatusTime().getTimeInMillis() +
                                ", " + status.getEndTime().getTimeInMillis() + ", " + status.getStatusCode() + ", " + (status.isFlagged() ? 1 : 0) +
                                ", '" + status.getLocation().replace("'", "''") + "'" + ", '" + status.getEndLocation().replace("'", "''") + "'" + ", " + status.getLatitude() +
                                ", " + status.getLongitude() + ", '" + status.getVehicleId().replace("'", "''") + "'" + ", " + status.getAccuracy() +
                                ", '" + status.getDriverName().replace("'", "''") + "'" + ", '" + status.getTruck().replace("'", "''") + "'" +
                                ", " + (status.isDefectFound() ? 1 : 0) + ", '" + (status.getTrailer() == null ? "" : status.getTrailer().replace("'", "''")) + "'" +
                                ", " + (status.getDbKey() == null ? -1L : status.getDbKey()) + ", " + (status.getRuleSetId() == null ? -1 : status.getRuleSetId()) +
                                ", '" + status.getNote().replace("'", "''") + "'" + ", " + status.getBreakTimeUsed() + ", " + status.getDriveTimeUsed() +
                                ", " + status.getDriveTimeRemaining() + ", " + status.getDutyTimeUsed() + ", " + status.getCycleRemaining() +
                                ", " + status.getCycleDutyUsed() + ", " + status.getDrivingLimit() + ", " + status.getDutyLimit() +
                                ", " + status.getCycleLimit() + ", " + status.getRestBreakMinutes() + ", " + (status.getEventCount() == null ? -1 : status.getEventCount()) +
                                ", " + status.getRestTime() + ", " + (status.getMarker() == null ? -1 : (int)status.getMarker()) + ",'" + status.getLabel().replace("'", "''") + "'" +
                                ", " + status.getAutomated() + "," + ((status.getAverageSpeed() == null) ? -1.0F : status.getAverageSpeed()) + "," + status.getWaitingTime() +
                                ");";

                        database.execSQL(sql);
                    }else {
                        // The delete binds the key as an argument, and Android rejects a null bind
                        // value by throwing, so a status with no key rolls back the batch.
                        database.delete("STATUS", statusColumns[16] + " = ?", new String[]{status.getTrailer()});
                    }
                }
                database.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                logger.errorWithThrowable("Exception caught", e);
            } finally {
                database.endTransaction();
                closeDatabase();
            }
        }
        return false;
    }

    private boolean openDatabase() {
        try {
            // Sets the shared field that every query uses. A caller must check the result before
            // touching the field, because it is null after a failure.
            database = dbHelper.getWritableDatabase();
            return database != null;
        } catch (Exception e) {
            database = null;
            logger.errorWithThrowable("Exception caught", e);
            // Besides logging, announces the failure through a broadcast carrying this class's
            // name.
            AppUtils.broadcastException(context, getClass().getName());
            return false;
        }
    }

    private void closeDatabase() {
        try {
            if (database != null) {
                database.close();
                // Clearing the field means no later code can reuse a closed connection by mistake.
                database = null;
            }
            // Re-grants read and write access on the database file after every close, because the
            // file may have been created or rewritten during the call.
            FilePermissions.grantReadWriteAccess(context, context.getDatabasePath("rbdb.db"));
        } catch (Exception e) {
            logger.errorWithThrowable("Exception caught closing DB", e);
        }
    }

    /**
     * Leaves out column 0, so inserts get a new id and updates keep the row id. Nullable fields
     * become sentinels: a null key becomes "", a null db key or event count becomes -1, a null
     * marker becomes -1 and otherwise its char code, and a null speed becomes -1.0f.
     */
    private static ContentValues statusToValues(StatusRecord status) {
        ContentValues values = new ContentValues();
        values.put(statusColumns[1], status.getRecordType());
        values.put(statusColumns[2], status.getDriverId());
        values.put(statusColumns[3], status.getStatusTime().getTimeInMillis());
        values.put(statusColumns[4], status.getEndTime().getTimeInMillis());
        values.put(statusColumns[5], status.getStatusCode());
        values.put(statusColumns[6], status.isFlagged() ? 1 : 0);
        values.put(statusColumns[7], status.getLocation());
        values.put(statusColumns[8], status.getEndLocation());
        values.put(statusColumns[9], status.getLatitude());
        values.put(statusColumns[10], status.getLongitude());
        values.put(statusColumns[11], status.getVehicleId());
        values.put(statusColumns[12], status.getAccuracy());
        values.put(statusColumns[13], status.getDriverName());
        values.put(statusColumns[14], status.getTruck());
        values.put(statusColumns[15], status.isDefectFound() ? 1 : 0);
        values.put(statusColumns[16], status.getTrailer() == null ? "" : status.getTrailer());
        values.put(statusColumns[17], status.getDbKey() == null ? -1L : status.getDbKey());
        values.put(statusColumns[18], status.getRuleSetId());
        values.put(statusColumns[19], status.getNote());
        values.put(statusColumns[20], status.getBreakTimeUsed());
        values.put(statusColumns[21], status.getDriveTimeUsed());
        values.put(statusColumns[22], status.getDriveTimeRemaining());
        values.put(statusColumns[23], status.getDutyTimeUsed());
        values.put(statusColumns[24], status.getCycleRemaining());
        values.put(statusColumns[25], status.getCycleDutyUsed());
        values.put(statusColumns[26], status.getDrivingLimit());
        values.put(statusColumns[27], status.getDutyLimit());
        values.put(statusColumns[28], status.getCycleLimit());
        values.put(statusColumns[29], status.getRestBreakMinutes());
        values.put(statusColumns[30], status.getEventCount() == null ? -1 : status.getEventCount());
        values.put(statusColumns[31], status.getRestTime());
        values.put(statusColumns[32], status.getMarker() == null ? -1 : (int)(char)status.getMarker());
        values.put(statusColumns[33], status.getLabel());
        values.put(statusColumns[34], status.getAutomated());
        values.put(statusColumns[35], status.getAverageSpeed() == null ? -1.0F : status.getAverageSpeed());
        values.put(statusColumns[36], status.getWaitingTime());
        return values;
    }

    /**
     * Leaves out column 0, so SQLite assigns the id. The four optional fields are added only when
     * they are not null, so a missing value is left to the column's default.
     */
    private static ContentValues timecardToValues(TimecardEvent timecardEvent) {
        ContentValues values = new ContentValues();
        values.put(timecardColumns[1], timecardEvent.getType());
        values.put(timecardColumns[2], timecardEvent.getStartTime().getTimeInMillis());
        values.put(timecardColumns[3], timecardEvent.getTime().getTimeInMillis());
        values.put(timecardColumns[4], timecardEvent.getSynced() ? 1 : 0);
        if (timecardEvent.getLatitude() != null) {
            values.put(timecardColumns[5], timecardEvent.getLatitude());
        }
        if (timecardEvent.getLongitude() != null) {
            values.put(timecardColumns[6], timecardEvent.getLongitude());
        }
        if (timecardEvent.getVehicleId() != null) {
            values.put(timecardColumns[7], timecardEvent.getVehicleId());
        }
        if (timecardEvent.getEndVehicleId() != null) {
            values.put(timecardColumns[8], timecardEvent.getEndVehicleId());
        }
        return values;
    }

    /**
     * Reverses statusToValues. An empty column 16 becomes null, and -1 in columns 17, 30 and 32 or
     * -1.0f in column 35 becomes null, so 67 in column 32 reads back as 'C'. The row id from
     * column 0 is passed to setTimestamp.
     */
    private static StatusRecord cursorToStatus(Cursor cursor) {
        StatusRecord status = new StatusRecord();
        status.setTimestamp(cursor.getLong(0));
        status.setRecordType(cursor.getInt(1));
        status.setDriverId(cursor.getString(2));
        status.setStatusTime(DateTimeUtils.calendarFromMillisUtc(cursor.getLong(3)));
        status.setEndTime(DateTimeUtils.calendarFromMillisUtc(cursor.getLong(4)));
        status.setStatusCode(cursor.getInt(5));
        status.setFlagged(cursor.getInt(6) == 1);
        status.setLocation(cursor.getString(7));
        status.setEndLocation(cursor.getString(8));
        status.setLatitude(cursor.getFloat(9));
        status.setLongitude(cursor.getFloat(10));
        status.setVehicleId(cursor.getString(11));
        status.setAccuracy(cursor.getFloat(12));
        status.setDriverName(cursor.getString(13));
        status.setTruck(cursor.getString(14));
        status.setDefectFound(cursor.getInt(15) == 1);
        status.setTrailer(cursor.getString(16).equals("") ? null : cursor.getString(16));
        status.setDbKey(cursor.getLong(17) == -1L ? null : cursor.getLong(17));
        status.setRuleSetId(cursor.getInt(18));
        status.setNote(cursor.getString(19));
        status.setBreakTimeUsed(cursor.getInt(20));
        status.setDriveTimeUsed(cursor.getInt(21));
        status.setDriveTimeRemaining(cursor.getInt(22));
        status.setDutyTimeUsed(cursor.getInt(23));
        status.setCycleRemaining(cursor.getInt(24));
        status.setCycleDutyUsed(cursor.getInt(25));
        status.setDrivingLimit(cursor.getInt(26));
        status.setDutyLimit(cursor.getInt(27));
        status.setCycleLimit(cursor.getInt(28));
        status.setRestBreakMinutes(cursor.getInt(29));
        status.setEventCount(cursor.getInt(30) == -1 ? null : cursor.getInt(30));
        status.setRestTime(cursor.getInt(31));
        status.setMarker(cursor.getInt(32) == -1 ? null : (char)cursor.getInt(32));
        status.setLabel(cursor.getString(33));
        status.setAutomated(cursor.getInt(34));
        status.setAverageSpeed(cursor.getFloat(35) == -1.0F ? null : cursor.getFloat(35));
        status.setWaitingTime(cursor.getInt(36));
        return status;
    }

    /**
     * Reads a JOB row in jobColumns order. Column 1, the driver id, is not copied into the object,
     * and the stored millis are turned back into UTC calendars.
     */
    private static DutyStatus cursorToJob(Cursor cursor) {
        DutyStatus job = new DutyStatus();
        job.setLogId(cursor.getLong(0));
        job.setDriverName(cursor.getString(2));
        job.setRuleSetId(cursor.getInt(3));
        job.setSequence(cursor.getInt(4));
        job.setStartTime(DateTimeUtils.calendarFromMillisUtc(cursor.getLong(5)));
        job.setLocation(cursor.getString(6));
        job.setStatus(cursor.getInt(7));
        job.setServerTime(cursor.getLong(8));
        job.setFlags(cursor.getInt(9));
        job.setOdometer(cursor.getInt(10));
        job.setVehicleName(cursor.getString(11));
        job.setEndLocation(cursor.getString(12));
        job.setSource(cursor.getString(13));
        job.setComment(cursor.getString(14));
        job.setLatitude(cursor.getFloat(15));
        job.setLongitude(cursor.getFloat(16));
        job.setDriverNote(cursor.getString(17));
        job.setVehicleNumber(cursor.getString(18));
        job.setDeviceId(cursor.getString(19));
        job.setTrailerNumber(cursor.getString(20));
        job.setDistance(cursor.getInt(21));
        job.setEngineHours(cursor.getInt(22));
        job.setSpeed(cursor.getInt(23));
        job.setEndTime(DateTimeUtils.calendarFromMillisUtc(cursor.getLong(24)));
        job.setRemark(cursor.getString(25));
        return job;
    }

    /**
     * Reads a TIMECARD row in timecardColumns order. Column 0, the id, is skipped, and column 4
     * counts as synced only when it is 1.
     */
    private static TimecardEvent cursorToTimecard(Cursor cursor) {
        TimecardEvent timecardEvent = new TimecardEvent();
        timecardEvent.setType(cursor.getInt(1));
        timecardEvent.setStartTime(DateTimeUtils.calendarFromMillisUtc(cursor.getLong(2)));
        timecardEvent.setTime(DateTimeUtils.calendarFromMillisUtc(cursor.getLong(3)));
        timecardEvent.setSynced(cursor.getInt(4) == 1);
        timecardEvent.setLatitude(cursor.getDouble(5));
        timecardEvent.setLongitude(cursor.getDouble(6));
        timecardEvent.setVehicleId(cursor.getInt(7));
        timecardEvent.setEndVehicleId(cursor.getInt(8));
        return timecardEvent;
    }
}
