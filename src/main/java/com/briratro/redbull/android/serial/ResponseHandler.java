/*
 * Routes a parsed Record from the serial link to the handler for its record type. Only
 * ResultRecord instances are handled, and their status text is checked first. Any status other
 * than "OK" or "UPGRADE" broadcasts a forced logout, and "UPGRADE" broadcasts a logout and reset.
 * Only "OK" reaches the per-type branches. The isRetry flag is passed on to the session reset and
 * chooses between the retry and pending upload paths for status change downloads.
 */
package com.briratro.redbull.android.serial;

import android.content.Context;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.hos.DriverDetail;
import com.briratro.redbull.android.serial.message.AssignmentResponse;
import com.briratro.redbull.android.serial.message.InspectionReportDownloadResponse;
import com.briratro.redbull.android.serial.message.InspectionResponse;
import com.briratro.redbull.android.serial.message.LoginResponse;
import com.briratro.redbull.android.serial.message.Record;
import com.briratro.redbull.android.serial.message.RecordType;
import com.briratro.redbull.android.serial.message.ResultRecord;
import com.briratro.redbull.android.serial.message.StatusChangeDownloadResponse;
import com.briratro.redbull.android.serial.message.StatusChangeInsertResponse;
import com.briratro.redbull.android.serial.message.TimeZoneResponse;
import com.briratro.redbull.android.service.SvcSyncHosData;
import com.briratro.redbull.android.util.logging.AppLogger;

public final class ResponseHandler {

    /**
     * Process HOS or Login events.
     *
     * @param record
     */
    public  static void handleResponse(Record record, Context context, boolean isRetry) {
        // Records that are not ResultRecord instances fall to the final else and are only logged.
        if (record instanceof ResultRecord) {
            ResultRecord resultRecord = (ResultRecord) record;
            // No Matter what operation was performed. If the result is not one of the
            // Following then force the user to logout.
            if (!(resultRecord.getStatusText().equals("OK") || resultRecord.getStatusText().equals("UPGRADE"))) {
                AppLogger.getInstance(context);
                AppLogger.error("web service authorisation has failed");
                DataManager.getInstance(context).broadcastForcedLogout();
            }
            else {
                if (resultRecord.getStatusText().equals("UPGRADE"))
                {
                    AppLogger.getInstance(context);
                    AppLogger.error("client forced to upgrade");
                    DataManager.getInstance(context).broadcastLogoutAndReset();
                } else {

                    // Each branch casts record to the subclass that matches its RecordType; a
                    // record whose type and class disagree would throw ClassCastException.
                    if (record.getRecordType() == RecordType.LoginResponse) {
                        LoginResponse loginResponse = (LoginResponse) record;
                        SerialSessions.resetSession(loginResponse.getSession(), context, isRetry);

                    } else if (record.getRecordType() == RecordType.StatusChangeDownloadResponse) {
                        StatusChangeDownloadResponse hos = (StatusChangeDownloadResponse) record;
                        // The same downloaded items go to a different upload routine depending on
                        // whether this response answers a retried request.
                        if (isRetry) {
                            SvcSyncHosData.uploadRetryHosLogs(hos.getItems(), context);
                        } else {
                            SvcSyncHosData.uploadPendingHosLogs(hos.getItems(), context);
                        }

                    } else if (record.getRecordType() == RecordType.StatusChangeInsertResponse) {
                        StatusChangeInsertResponse insertResponse = (StatusChangeInsertResponse) record;
                        DriverDetail inserted = insertResponse.getDriverDetail();
                        // A missing driver detail is replaced by a placeholder with driver number
                        // -1, so processStatusChangeResponse always receives a non-null object.
                        if (inserted == null) {
                            inserted = new DriverDetail();
                            inserted.setDriverNumber(-1);
                        }

                        SvcSyncHosData.processStatusChangeResponse(inserted, context);
                    } else if (record.getRecordType() == RecordType.AssignmentResponse) {
                        SvcSyncHosData.processAssignmentResponse((AssignmentResponse) record, context);
                    } else if (record.getRecordType() == RecordType.InspectionResponse) {
                        SvcSyncHosData.processInspectionResponse((InspectionResponse) record, context);
                    } else if (record.getRecordType() == RecordType.InspectionReportDownloadResponse) {

                        SvcSyncHosData.completeInspectionDownload(((InspectionReportDownloadResponse) record).getItems(), context);

                    } else if (record.getRecordType() == RecordType.TimeZoneResponse) {
                        SerialSessions.onDriversUpdated(((TimeZoneResponse) record).getZones(), context);
                    } else {
                        // Result records of any type not listed above are logged and otherwise
                        // dropped.
                        AppLogger.getInstance(context);
                        AppLogger.error("SerialManager.processApplciationPacket unknow appliation packat type:" + record.getRecordType().getClass());
                    }
                }
            }
        } else {
            AppLogger.getInstance(context);
            AppLogger.error("SerialManager.processApplciationPacket unsupport appliation packat type:" + record.getRecordType().getClass());
        }


    }
}
