/*
 * Keeps a persistent queue of pending defect reports, status records and sync requests, plus flags
 * for pending log and inspection downloads, and drains them by one of two paths. When the internet
 * is reachable and work is pending, nextSyncPacket starts this service, whose runSync posts the
 * queue head through settingsStore and whose canSync pulls driver logs and inspection reports.
 * Otherwise nextSyncPacket turns the queue head or a pending download into a SerialPacket, and the
 * matching process*Response, upload*HosLogs, completeInspectionDownload or handleSendTimeout call
 * consumes the reply. All of this shares static state: the queue, the flags, currentItem,
 * retryCount and lastSyncTime. nextSyncPacket must set currentItem before a response handler reads
 * it.
 */
package com.briratro.redbull.android.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.database.RedbullDao;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.model.SyncRequest;
import com.briratro.redbull.android.data.hos.DefectReport;
import com.briratro.redbull.android.data.hos.DriverDetail;
import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.serial.SerialPacket;
import com.briratro.redbull.android.serial.message.AssignmentRequest;
import com.briratro.redbull.android.serial.message.AssignmentResponse;
import com.briratro.redbull.android.serial.message.InspectionReportDownloadRequest;
import com.briratro.redbull.android.serial.message.InspectionRequest;
import com.briratro.redbull.android.serial.message.InspectionResponse;
import com.briratro.redbull.android.serial.message.Record;
import com.briratro.redbull.android.serial.message.RecordFactory;
import com.briratro.redbull.android.serial.message.StatusChangeInsertRequest;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.DeviceInfoManager;
import com.briratro.redbull.android.util.TimeSyncManager;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * settingsStore, dataStore, failureCount and lastSuccessTime are inherited fields used without
 * being declared here. retryDelays is read from ASyncService. The overridden hooks supply this
 * queue's behaviour to the base service.
 */
public class SvcSyncHosData extends ASyncService {
    /**
     * Time from DateTimeUtils.getUserTimeMillis, taken when this service instance is created in
     * onCreate.
     */
    protected long createdAt;
    /**
     * Static, so the packet path and the service path see one queue. It holds mixed item types.
     * Callers only peek at the head, and an item is removed only after a result, timeout or drop
     * decision. Every add or remove is followed by save(context) so the file copy stays in step.
     */
    protected static FileBackedList driverStatusQueue = new FileBackedList("driverstatus.dat", "driverstatus.dat.bk", "driverstatus.dat.bk.tmp");
    /**
     * Set by enqueueItem and setHosPending. While set, nextSyncPacket requests the current
     * driver's records. It is cleared by uploadPendingHosLogs, by canSync, or when there is no
     * driver session with hours of service.
     */
    protected static boolean hosLogPending = false;
    /**
     * Same as hosLogPending but drives the co-driver request. It is cleared by uploadRetryHosLogs,
     * canSync or clearHosPending.
     */
    protected static boolean hosLogRetryPending = false;
    /**
     * When true, nextSyncPacket and canSync download inspection reports once the queue and log
     * flags allow it. A successful inspection upload sets it again so the list is refreshed.
     */
    public static boolean inspectionPending = false;
    /**
     * Set true when the packet path starts an inspection download. Cleared by
     * completeInspectionDownload and canSync.
     */
    public static boolean inspectionDownloading = false;
    /**
     * The queue item most recently turned into a packet. The response handlers cast it to the type
     * they expect, so a reply must match the item that was sent, or the cast throws
     * ClassCastException.
     */
    protected static Object currentItem = null;
    /**
     * Consecutive-failure counter for the packet path, shared by all item types. It also indexes
     * retryDelays. Every handler leaves it between 0 and 5, so retryDelays needs at least six
     * entries.
     */
    protected static int retryCount = 0;
    /**
     * Time of the last accepted pass through nextSyncPacket. 0 means no pass has happened yet,
     * which makes the first call skip the delay.
     */
    protected static long lastSyncTime = 0L;

    /**
     * Returns the next packet to send, or null when the delay has not passed, the work was handed
     * to the network service, or nothing is pending. It also flips flags and may drop bad queue
     * items as side effects.
     */
    public static SerialPacket nextSyncPacket(Context context, String hardwareId) {
        SerialPacket packet = null;
        long time = DateTimeUtils.getUserTimeMillis(context);
        // Throttle check in getUserTimeMillis units. Example: lastSyncTime 1000 with
        // retryDelays[retryCount] 5000 gives null at time 6000, because 6000 < 6000 is false, and
        // proceeds at 6001. A higher retryCount selects a later delay entry.
        if (lastSyncTime == 0L || (lastSyncTime + ASyncService.retryDelays[retryCount]) < time) {
            // Updated before any branch runs, so a pass that yields null, such as the hand-off to
            // the service, still restarts the wait.
            lastSyncTime = time;
            // The returned instance is ignored. Only the static reachability check that follows is
            // used.
            DeviceInfoManager.getInstance(context);
            // With internet and any pending work, the service's network path does the work and
            // this call returns null. Otherwise the branches below run in priority order: queue
            // head, driver logs, co-driver logs, inspection download.
            if (DeviceInfoManager.isInternetReachable() && (!driverStatusQueue.isEmpty() || hosLogPending || hosLogRetryPending || inspectionPending)) {
                context.startService(new Intent(context, SvcSyncHosData.class));
            } else if (!driverStatusQueue.isEmpty()) {
                // Peek, not remove. The item stays at the head until a handler or a drop removes
                // it, so an unanswered packet is rebuilt on a later pass.
                Object object = driverStatusQueue.peek();
                if (object instanceof DefectReport) {
                    // Recorded so processInspectionResponse can cast it back to a DefectReport.
                    currentItem = object;
                    DefectReport defectReport = (DefectReport) object;
                    InspectionRequest requestData;
                    // instanceof already excludes null, so only a null hardwareId reaches the
                    // throw. The exception propagates to the caller.
                    if ((defectReport != null) && (hardwareId != null)) {
                        requestData = new InspectionRequest(defectReport, hardwareId);
                    } else {
                        throw new IllegalArgumentException("Applciatin Objects is Null or Empty.");
                    }
                    packet = new SerialPacket(requestData, false);
                } else if (object instanceof StatusRecord) {
                    StatusRecord statusRecord = (StatusRecord) object;
                    // An item with rest time 2 and no trailer gets the trailer from the stored
                    // record with the same timestamp, if that stored record has one.
                    if (statusRecord.getRestTime() == 2 && statusRecord.getTrailer() == null) {
                        StatusRecord storedRecord = RedbullDao.getInstance(context).findStatusById(statusRecord.getTimestamp());
                        if (storedRecord != null && storedRecord.getTrailer() != null) {
                            statusRecord.setTrailer(storedRecord.getTrailer());
                        }
                    }
                    StatusChangeInsertRequest statusChangeRequest;
                    // Re-tested after the lookup. If the trailer is still missing, the record is
                    // dropped and persisted with no retry, and no request is built for it. In that
                    // case currentItem keeps whatever it held before.
                    if (statusRecord.getRestTime() == 2 && statusRecord.getTrailer() == null) {
                        driverStatusQueue.removeItem(statusRecord);
                        driverStatusQueue.save(context);
                        AppLogger.getInstance(context);
                        AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                        AppLogger.getInstance(context);
                        AppLogger.error("GetStatusChangeInsertApplicationPacket Unable to get guid for this edit status!");
                        statusChangeRequest = null;
                    } else {
                        // currentItem is set only when a request will really be sent for this
                        // record.
                        currentItem = statusRecord;
                        if ((statusRecord != null) && (hardwareId != null)) {
                            statusChangeRequest = new StatusChangeInsertRequest(statusRecord, hardwareId);
                        } else {
                            throw new IllegalArgumentException("Applciatin Objects is Null or Empty.");
                        }
                    }
                    packet = new SerialPacket(statusChangeRequest, false);
                } else if (object instanceof SyncRequest) {
                    // Recorded so processAssignmentResponse can cast it back to a SyncRequest.
                    currentItem = object;
                    SyncRequest syncRequest = (SyncRequest) object;
                    AssignmentRequest assignmentRequest;
                    if ((syncRequest != null) && (hardwareId != null)) {
                        assignmentRequest = new AssignmentRequest(syncRequest, hardwareId);
                    } else {
                        throw new IllegalArgumentException("Applciatin Objects is Null or Empty.");
                    }
                    packet = new SerialPacket(assignmentRequest, false);
                } else {
                    // An item of any other type is removed and persisted so it cannot hold the
                    // queue head forever. No packet is returned this pass.
                    driverStatusQueue.removeItem(object);
                    driverStatusQueue.save(context);
                    AppLogger.getInstance(context);
                    AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                    AppLogger.getInstance(context);
                    AppLogger.error("SvcSyncHosData VTU Unknow Sync Data Type!!!!!!!!!!!!!XXXX!!!!!!!!");
                }
            } else if (hosLogPending) {
                // Requests the current driver's records starting at the session's last
                // hours-of-service time. With no session or no hours of service, the flag is
                // cleared so this branch stops being chosen.
                DriverSession driverSession = DataManager.getInstance(context).getCurrentDriver();
                if ((driverSession != null) && (driverSession.hasHoursOfService())) {
                    Record record = RecordFactory.createRecord(driverSession.getDriverId(),
                            driverSession.getLastHosTime(), hardwareId);
                    packet = new SerialPacket(record, false);
                } else {
                    hosLogPending = false;
                }
            } else if (hosLogRetryPending) {
                // Co-driver counterpart of the branch above. It runs only after the queue is empty
                // and hosLogPending is false, and its packet uses true as the second constructor
                // argument.
                DriverSession coDriverSession = DataManager.getInstance(context).getCoDriver();
                if ((coDriverSession != null) && (coDriverSession.hasHoursOfService())) {
                    Record record = RecordFactory.createRecord(coDriverSession.getDriverId(),
                            coDriverSession.getLastHosTime(), hardwareId);
                    packet = new SerialPacket(record, true);
                } else {
                    hosLogRetryPending = false;
                }
            } else if (inspectionPending && DataManager.getInstance(context).getCurrentDriver() != null
                    && DataManager.getInstance(context).getHosSummary() != null) {
                // The flag is set and the UI broadcast goes out before the request is built. A
                // reply through completeInspectionDownload clears the flag.
                inspectionDownloading = true;
                context.sendBroadcast(new Intent("com.briratro.redbull.android.ui.activity.hos.StartInspectionDownload"));
                DriverSession driverSession = DataManager.getInstance(context).getCurrentDriver();
                // The summary's getTimeoutMillis value is used as defectId. The count of stored
                // statuses for that value is sent with the driver id and hardwareId.
                long defectId = DataManager.getInstance(context).getHosSummary().getTimeoutMillis();
                int driverId = driverSession.getDriverId();
                long value = RedbullDao.getInstance(context).countStatuses(defectId);
                InspectionReportDownloadRequest downloadRequestData;
                if (hardwareId != null) {
                    downloadRequestData = new InspectionReportDownloadRequest(driverId, defectId, value, hardwareId);
                } else {
                    // Reached only with a null hardwareId. By this point inspectionDownloading is
                    // already true and the start broadcast has been sent.
                    throw new IllegalArgumentException("Application Object is Null or Empty.");
                }
                packet = new SerialPacket(downloadRequestData, true);
            }
        }
        // null tells the caller there is nothing to send on this pass.
        return packet;
    }

    /**
     * Appends the item, persists the queue and starts the service. The service's onStartCommand
     * checks connectivity itself.
     */
    public static void enqueueItem(Context context, Object object) {
        driverStatusQueue.addItem(object);
        driverStatusQueue.save(context);
        AppLogger.getInstance(context);
        AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
        context.startService(new Intent(context, SvcSyncHosData.class));
        // All three flags are set on every enqueue. Once the queue drains, later passes also
        // refresh driver logs, co-driver logs and inspections.
        hosLogPending = true;
        hosLogRetryPending = true;
        inspectionPending = true;
    }

    /**
     * Applies the reply to a StatusChangeInsertRequest, using getDriverNumber as the result code.
     * currentItem must be a StatusRecord or null. With null nothing happens, and any other type
     * throws ClassCastException at the cast.
     */
    public static void processStatusChangeResponse(DriverDetail driverDetail, Context context) {
        StatusRecord statusRecord = (StatusRecord) currentItem;
        if (statusRecord != null) {
            switch (driverDetail.getDriverNumber()) {
                case 0:
                    driverStatusQueue.removeItem(statusRecord);
                    driverStatusQueue.save(context);
                    AppLogger.getInstance(context);
                    AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                    // For status codes 1 to 4, values from the reply are copied into the record,
                    // which is then written to the database under its timestamp. This happens
                    // after the record has left the queue.
                    if (statusRecord.getStatusCode() == 2 || statusRecord.getStatusCode() == 3 || statusRecord.getStatusCode() == 1 || statusRecord.getStatusCode() == 4) {
                        statusRecord.setTrailer(driverDetail.getDriverName());
                        statusRecord.setDbKey(Long.valueOf(driverDetail.getLoginTime()));
                        statusRecord.setVehicleId(driverDetail.getLicense());
                        RedbullDao.getInstance(context).updateStatus(statusRecord.getTimestamp(), statusRecord);
                    }
                    // Resetting the counter means the next item starts with retryDelays[0] in
                    // nextSyncPacket.
                    retryCount = 0;
                    AppLogger.getInstance(context);
                    AppLogger.info("ProcessStatusChangeInsertResponse Svc Success, Drop the Item!");
                    lastSuccessTime = DateTimeUtils.getUserTimeMillis(context);
                    break;
                case 1:
                    driverStatusQueue.removeItem(statusRecord);
                    driverStatusQueue.save(context);
                    AppLogger.getInstance(context);
                    AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                    retryCount = 0;
                    AppLogger.getInstance(context);
                    AppLogger.error("ProcessStatusChangeInsertResponse Svc Perm Error, Drop the Item!");
                    break;
                // Keeps the item for up to five consecutive failures. Starting from 0, counts 1 to
                // 5 leave it queued, and the sixth makes 6 > 5, so it is dropped and the counter
                // resets.
                case 2:
                    ++retryCount;
                    if (retryCount > 5) {
                        driverStatusQueue.removeItem(statusRecord);
                        driverStatusQueue.save(context);
                        AppLogger.getInstance(context);
                        AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                        retryCount = 0;
                        AppLogger.getInstance(context);
                        AppLogger.error("ProcessStatusChangeInsertResponse Svc Temp Error, Drop the Item!");
                    } else {
                        AppLogger.getInstance(context);
                        AppLogger.error("ProcessStatusChangeInsertResponse Svc Temp Error, Count++!");
                    }
                    break;
                // The counter rises and wraps to 0 after passing 4, but the item is never dropped.
                // It stays at the head for as long as this code keeps coming back, and only the
                // delay index changes.
                case 99:
                    ++retryCount;
                    if (retryCount > 4) {
                        retryCount = 0;
                    }
                    AppLogger.getInstance(context);
                    AppLogger.error("ProcessStatusChangeInsertResponse Svc Readonly, Count++!");
                    break;
                // Drops the item on the fifth consecutive failure from 0 (5 > 4). The counter is
                // shared with the other codes, so a mix adds up. For example, a count of 3 left by
                // code 2 drops the item on the second -1.
                case -1:
                    ++retryCount;
                    if (retryCount > 4) {
                        driverStatusQueue.removeItem(statusRecord);
                        driverStatusQueue.save(context);
                        AppLogger.getInstance(context);
                        AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                        retryCount = 0;
                        AppLogger.getInstance(context);
                        AppLogger.error("ProcessStatusChangeInsertResponse Svc Call Fail, Drop the Item!");
                        break;
                    } else {
                        AppLogger.getInstance(context);
                        AppLogger.error("ProcessStatusChangeInsertResponse Svc Call Fail, Count++!");
                    }
                    break;
                // Unknown codes change nothing. The same item is re-sent after the same delay.
                default:
                    AppLogger.getInstance(context);
                    AppLogger.error("ProcessStatusChangeInsertResponse Unknow Respone Status Code!");
                    break;
            }
        }
    }

    /**
     * Network-path handling of postDriverAssignment's result. It keeps the same code rules as
     * processAssignmentResponse but counts with the instance's failureCount instead of the static
     * retryCount.
     */
    private void handleAssignmentSendResult(SyncRequest syncRequest) {
        switch (settingsStore.postDriverAssignment(syncRequest)) {
            case 0:
                driverStatusQueue.removeItem(syncRequest);
                driverStatusQueue.save(getApplicationContext());
                AppLogger.getInstance(getApplicationContext());
                AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                failureCount = 0;
                // On success, the driver's last-seen time moves to the request's start time. The
                // driver row is written to the database only when the request carries a payload.
                DriverSession driverSession = dataStore.getCurrentDriver();
                if (driverSession != null) {
                    driverSession.setLastSeenTime(syncRequest.getStartTime().getTimeInMillis());
                    if (syncRequest.getPayload() != null) {
                        RedbullDao.getInstance(getApplicationContext()).updateDriver(driverSession, DateTimeUtils.getUserTimeMillis(getApplicationContext()));
                    }
                }
                AppLogger.info("CallInsertAssignment Svc Success, Drop the Item!");
                lastSuccessTime = DateTimeUtils.getUserTimeMillis(getApplicationContext());
                break;
            case 1:
                driverStatusQueue.removeItem(syncRequest);
                driverStatusQueue.save(getApplicationContext());
                AppLogger.getInstance(getApplicationContext());
                AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                failureCount = 0;
                AppLogger.error("CallInsertAssignment Svc Perm Error, Drop the Item!");
                break;
            case 2:
                // Keeps the item for five failures and drops it on the sixth (6 > 5), then resets.
                ++failureCount;
                if (failureCount > 5) {
                    driverStatusQueue.removeItem(syncRequest);
                    driverStatusQueue.save(getApplicationContext());
                    AppLogger.getInstance(getApplicationContext());
                    AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                    failureCount = 0;
                    AppLogger.error("CallInsertAssignment Svc Temp Error, Drop the Item!");
                } else {
                    AppLogger.error("CallInsertAssignment Svc Temp Error, Count++!");
                }
                break;
            case 99:
                // The count wraps after passing 4, but the item stays queued.
                ++failureCount;
                if (failureCount > 4) {
                    failureCount = 0;
                }
                AppLogger.info("CallInsertAssignment Svc Readonly, Count++!");
                break;
            case -1:
                // Drops the item on the fifth consecutive failure from 0 (5 > 4).
                ++failureCount;
                if (failureCount > 4) {
                    driverStatusQueue.removeItem(syncRequest);
                    driverStatusQueue.save(getApplicationContext());
                    AppLogger.getInstance(getApplicationContext());
                    AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                    failureCount = 0;
                    AppLogger.error("CallInsertAssignment Svc Call Fail, Drop the Item!");
                } else {
                    AppLogger.error("CallInsertAssignment Svc Call Fail, Count++!");
                }
                break;
            default:
                AppLogger.error("CallInsertAssignment Unknow Respone Status Code!");
                break;
        }

    }

    /**
     * Applies the reply to an AssignmentRequest. currentItem is cast to SyncRequest without a null
     * test, so it must hold the request that was sent. The counter rules match
     * processStatusChangeResponse.
     */
    public static void processAssignmentResponse(AssignmentResponse assignmentResponse, Context context) {
        SyncRequest syncRequest = (SyncRequest) currentItem;
        switch (assignmentResponse.getResult()) {
            case 0:
                driverStatusQueue.removeItem(syncRequest);
                driverStatusQueue.save(context);
                AppLogger.getInstance(context);
                AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                retryCount = 0;
                DriverSession driverSession = DataManager.getInstance(context).getCurrentDriver();
                if (driverSession != null) {
                    // The driver's last-seen time becomes the request's start time. runSync
                    // compares against this value for later requests.
                    driverSession.setLastSeenTime(syncRequest.getStartTime().getTimeInMillis());
                    if (syncRequest.getPayload() != null) {
                        RedbullDao.getInstance(context).updateDriver(driverSession, DateTimeUtils.getUserTimeMillis(context));
                    }
                }
                AppLogger.getInstance(context);
                AppLogger.info("ProcessAssignmentResponse Svc Success, Drop the Item!");
                lastSuccessTime = DateTimeUtils.getUserTimeMillis(context);
                break;
            case 1:
                driverStatusQueue.removeItem(syncRequest);
                driverStatusQueue.save(context);
                AppLogger.getInstance(context);
                AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                retryCount = 0;
                AppLogger.getInstance(context);
                AppLogger.error("ProcessAssignmentResponse Svc Perm Error, Drop the Item!");
                break;
            case 2:
                ++retryCount;
                if (retryCount > 5) {
                    driverStatusQueue.removeItem(syncRequest);
                    driverStatusQueue.save(context);
                    AppLogger.getInstance(context);
                    AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                    retryCount = 0;
                    AppLogger.getInstance(context);
                    AppLogger.error("ProcessAssignmentResponse Svc Temp Error, Drop the Item!");
                } else {
                    AppLogger.getInstance(context);
                    AppLogger.error("ProcessAssignmentResponse Svc Temp Error, Count++!");
                }
                break;
            // As elsewhere, the readonly code never removes the item. It only advances and wraps
            // the shared delay index.
            case 99:
                ++retryCount;
                if (retryCount > 4) {
                    retryCount = 0;
                }
                AppLogger.getInstance(context);
                AppLogger.info("ProcessAssignmentResponse Svc Readonly, Count++!");
                break;
            case -1:
                ++retryCount;
                if (retryCount > 4) {
                    driverStatusQueue.removeItem(syncRequest);
                    driverStatusQueue.save(context);
                    AppLogger.getInstance(context);
                    AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                    retryCount = 0;
                    AppLogger.getInstance(context);
                    AppLogger.error("ProcessAssignmentResponse Svc Call Fail, Drop the Item!");
                } else {
                    AppLogger.getInstance(context);
                    AppLogger.error("ProcessAssignmentResponse Svc Call Fail, Count++!");
                }
                break;
            default:
                AppLogger.getInstance(context);
                AppLogger.error("ProcessAssignmentResponse Unknow Respone Status Code!");
                break;
        }
    }

    /**
     * Applies the reply to an InspectionRequest. currentItem must be the DefectReport that was
     * sent, or the cast throws.
     */
    public static void processInspectionResponse(InspectionResponse inspectionResponse, Context context) {
        DefectReport defectReport = (DefectReport) currentItem;
        switch (inspectionResponse.getResult()) {
            case 0:
                driverStatusQueue.removeItem(defectReport);
                driverStatusQueue.save(context);
                AppLogger.getInstance(context);
                AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                retryCount = 0;
                AppLogger.getInstance(context);
                AppLogger.info("ProcessInspectionResponse Svc Success, Drop the Item!");
                // A successful upload re-arms the inspection download, so the stored list is
                // fetched again once the queue is empty.
                inspectionPending = true;
                lastSuccessTime = DateTimeUtils.getUserTimeMillis(context);
                break;
            case 1:
                driverStatusQueue.removeItem(defectReport);
                driverStatusQueue.save(context);
                AppLogger.getInstance(context);
                AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                retryCount = 0;
                AppLogger.getInstance(context);
                AppLogger.error("ProcessInspectionResponse Svc Perm Error, Drop the Item!");
                break;
            case 2:
                ++retryCount;
                // The sixth consecutive temporary failure from 0 drops the report.
                if (retryCount > 5) {
                    driverStatusQueue.removeItem(defectReport);
                    driverStatusQueue.save(context);
                    AppLogger.getInstance(context);
                    AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                    retryCount = 0;
                    AppLogger.getInstance(context);
                    AppLogger.error("ProcessInspectionResponse Svc Temp Error, Drop the Item!");
                } else {
                    AppLogger.getInstance(context);
                    AppLogger.error("ProcessInspectionResponse Svc Temp Error, Count++!");
                }
                break;
            case 99:
                ++retryCount;
                if (retryCount > 4) {
                    retryCount = 0;
                }
                AppLogger.getInstance(context);
                AppLogger.error("ProcessInspectionResponse Svc Readonly, Count++!");
                break;
            case -1:
                ++retryCount;
                // The fifth consecutive call failure from 0 drops the report.
                if (retryCount > 4) {
                    driverStatusQueue.removeItem(defectReport);
                    driverStatusQueue.save(context);
                    AppLogger.getInstance(context);
                    AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                    retryCount = 0;
                    AppLogger.getInstance(context);
                    AppLogger.error("ProcessInspectionResponse Svc Call Fail, Drop the Item!");
                } else {
                    AppLogger.getInstance(context);
                    AppLogger.error("ProcessInspectionResponse Svc Call Fail, Count++!");
                }
                break;
            default:
                AppLogger.getInstance(context);
                AppLogger.error("ProcessInspectionResponse Unknow Respone Status Code!");
                break;
        }
    }

    /**
     * Stores downloaded inspection reports through the summary, clears both inspection flags and
     * tells the UI to refresh. getHosSummary must be non-null here. Both nextSyncPacket and
     * canSync check for it before reaching this call.
     */
    public static void completeInspectionDownload(List list, Context context) {
        DataManager.getInstance(context).getHosSummary().save(context, list);
        inspectionPending = false;
        inspectionDownloading = false;
        context.sendBroadcast(new Intent("com.briratro.redbull.android.ui.activity.hos.UpdateInspectionList"));
    }

    /**
     * Looks only at the queue head. It returns false for an empty queue or an item of an unknown
     * type.
     */
    public static boolean hasStaleItem(Context context) {
        boolean staleItem = false;
        if (!driverStatusQueue.isEmpty()) {
            Object object = driverStatusQueue.peek();
            if (object instanceof DefectReport) {
                long timeInMillis = ((DefectReport) object).getDate().getTimeInMillis();
                Calendar calendar = TimeSyncManager.getInstance(context).getCurrentTime();
                // This moves the synced clock back 10 days. Example:
                // an item started 11 days ago is stale; one started 9 days ago is not.
                calendar.add(Calendar.DATE, -10);
                staleItem = timeInMillis < calendar.getTimeInMillis();
            } else if (object instanceof StatusRecord) {
                long timeInMillis = ((StatusRecord) object).getStatusTime().getTimeInMillis();
                Calendar calendar = TimeSyncManager.getInstance(context).getCurrentTime();
                calendar.add(Calendar.DATE, -10);
                staleItem = timeInMillis < calendar.getTimeInMillis();
            } else if (object instanceof SyncRequest) {
                long timeInMillis = ((SyncRequest) object).getStartTime().getTimeInMillis();
                Calendar calendar = TimeSyncManager.getInstance(context).getCurrentTime();
                calendar.add(Calendar.DATE, -10);
                staleItem = timeInMillis < calendar.getTimeInMillis();
            }
        }
        return staleItem;
    }

    /**
     * Called when a sent packet gets no reply. It counts toward the same retryCount as error
     * replies. The sixth consecutive timeout from 0 drops currentItem. The tag only changes the
     * log text.
     */
    public static void handleSendTimeout(Context context) {
        if (currentItem != null) {
            String tag = "";
            if (currentItem instanceof DefectReport) {
                tag += "ProcessResponseSendingTimeout." + "uploadInsception";
            } else if (currentItem instanceof StatusRecord) {
                tag += "ProcessResponseSendingTimeout." + "uploadDriverStatus";
            } else if (currentItem instanceof SyncRequest) {
                tag += "ProcessResponseSendingTimeout." + "callInsertAssignment";
            } else {
                tag += "ProcessResponseSendingTimeout." + "Unknow Item";
            }
            ++retryCount;
            if (retryCount > 5) {
                driverStatusQueue.removeItem(currentItem);
                driverStatusQueue.save(context);
                AppLogger.getInstance(context);
                AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                retryCount = 0;
                AppLogger.getInstance(context);
                AppLogger.error(tag + " Svc Temp Error, Drop the Item!");
            } else {
                AppLogger.getInstance(context);
                AppLogger.error(tag + " Svc Temp Error, Count++!");
            }
        }
    }

    /**
     * Stores the records received for the current driver. It clears hosLogPending even when no
     * session accepts them, so the next pass moves on to the co-driver.
     */
    public static void uploadPendingHosLogs(List list, Context context) {
        DriverSession driverSession = DataManager.getInstance(context).getCurrentDriver();
        if ((driverSession != null) && (driverSession.hasHoursOfService())) {
            driverSession.saveStatusChanges(context, list);
        }
        hosLogPending = false;
    }

    /**
     * Co-driver counterpart. Clearing hosLogRetryPending lets the next pass reach the inspection
     * branch.
     */
    public static void uploadRetryHosLogs(List list, Context context) {
        DriverSession coDriverSession = DataManager.getInstance(context).getCoDriver();
        if ((coDriverSession != null) && (coDriverSession.hasHoursOfService())) {
            coDriverSession.saveStatusChanges(context, list);
        }
        hosLogRetryPending = false;
    }

    /**
     * Returns the queue's current size and changes no state.
     */
    public static int stopSync() {
        return driverStatusQueue.size();
    }

    /**
     * Clears both log flags, so nextSyncPacket skips the log branches until they are set again.
     */
    public static void clearHosPending() {
        hosLogPending = false;
        hosLogRetryPending = false;
    }

    /**
     * Sets both log flags, so the driver and co-driver requests are made once the queue is empty.
     */
    public static void setHosPending() {
        hosLogPending = true;
        hosLogRetryPending = true;
    }

    /**
     * No action after a sync run.
     */
    @Override
    protected final void onSyncFinished(boolean flag) {
    }

    /**
     * Returns true when the queue is empty and false while items remain.
     */
    @Override
    protected final boolean hasPendingData() {
        return driverStatusQueue.isEmpty();
    }

    /**
     * Network path. Each call handles only the queue head, sending it synchronously through
     * settingsStore. Result codes follow the same drop and count rules as the packet handlers,
     * using failureCount.
     */
    @Override
    protected final void runSync() {
        if (!driverStatusQueue.isEmpty()) {
            Object item = driverStatusQueue.peek();
            Intent intent;
            if (item instanceof DefectReport) {
                DefectReport defectReport = (DefectReport) item;
                switch (settingsStore.postInspection(defectReport)) {
                    case 0:
                        driverStatusQueue.removeItem(defectReport);
                        driverStatusQueue.save(getApplicationContext());
                        AppLogger.getInstance(getApplicationContext());
                        AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                        failureCount = 0;
                        // As on the packet path, a successful upload re-arms the inspection
                        // download.
                        inspectionPending = true;
                        AppLogger.info("UploadInsception Svc Success, Drop the Item!");
                        lastSuccessTime = DateTimeUtils.getUserTimeMillis(getApplicationContext());
                        break;
                    case 1:
                        driverStatusQueue.removeItem(defectReport);
                        driverStatusQueue.save(getApplicationContext());
                        AppLogger.getInstance(getApplicationContext());
                        AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                        failureCount = 0;
                        AppLogger.error("UploadInsception Svc Perm Error, Drop the Item!");
                        break;
                    case 2:
                        ++failureCount;
                        // The sixth consecutive temporary failure from 0 drops the report.
                        if (failureCount > 5) {
                            driverStatusQueue.removeItem(defectReport);
                            driverStatusQueue.save(getApplicationContext());
                            AppLogger.getInstance(getApplicationContext());
                            AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                            failureCount = 0;
                            AppLogger.error("UploadInsception Svc Temp Error, Drop the Item!");
                        } else {
                            AppLogger.error("UploadInsception Svc Temp Error, Count++!");
                        }
                        break;
                    case 99:
                        ++failureCount;
                        // The readonly code wraps the counter and leaves the report queued.
                        if (failureCount > 4) {
                            failureCount = 0;
                        }
                        AppLogger.error("UploadInsception Svc Readonly, Count++!");
                        break;
                    case -1:
                        ++failureCount;
                        // The fifth consecutive call failure from 0 drops the report.
                        if (failureCount > 4) {
                            driverStatusQueue.removeItem(defectReport);
                            driverStatusQueue.save(getApplicationContext());
                            AppLogger.getInstance(getApplicationContext());
                            AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                            failureCount = 0;
                            AppLogger.error("UploadInsception Svc Call Fail, Drop the Item!");
                        } else {
                            AppLogger.error("UploadInsception Svc Call Fail, Count++!");
                        }
                        break;
                    default:
                        AppLogger.error("UploadInsception Unknow Respone Status Code!");
                        break;
                }
            } else if (item instanceof StatusRecord) {
                StatusRecord statusRecord = (StatusRecord) item;
                // Same trailer lookup as in nextSyncPacket: the trailer is copied from the stored
                // record with the same timestamp.
                if (statusRecord.getRestTime() == 2 && statusRecord.getTrailer() == null) {
                    StatusRecord storedRecord = RedbullDao.getInstance(getApplicationContext()).findStatusById(statusRecord.getTimestamp());
                    if (storedRecord != null && storedRecord.getTrailer() != null) {
                        statusRecord.setTrailer(storedRecord.getTrailer());
                    }
                }
                // Still missing a trailer: the record is dropped and persisted without being
                // posted.
                if (statusRecord.getRestTime() == 2 && statusRecord.getTrailer() == null) {
                    driverStatusQueue.removeItem(statusRecord);
                    driverStatusQueue.save(getApplicationContext());
                    AppLogger.error("UploadHosStatusChange Unable to get guid for this edit status!");
                } else {
                    DriverDetail driverDetail;
                    driverDetail = settingsStore.postDriverStatus(statusRecord);
                    // The returned DriverDetail carries the result code in getDriverNumber, the
                    // same way as the packet reply.
                    switch (driverDetail.getDriverNumber()) {
                        case 0:
                            driverStatusQueue.removeItem(statusRecord);
                            driverStatusQueue.save(getApplicationContext());
                            AppLogger.getInstance(getApplicationContext());
                            AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                            // For status codes 1 to 4, the reply's values are stored on the record
                            // and in the database after the record is dequeued.
                            if (statusRecord.getStatusCode() == 2 || statusRecord.getStatusCode() == 3 || statusRecord.getStatusCode() == 1 || statusRecord.getStatusCode() == 4) {
                                statusRecord.setTrailer(driverDetail.getDriverName());
                                statusRecord.setDbKey(Long.valueOf(driverDetail.getLoginTime()));
                                statusRecord.setVehicleId(driverDetail.getLicense());
                                RedbullDao.getInstance(getApplicationContext()).updateStatus(statusRecord.getTimestamp(), statusRecord);
                            }
                            failureCount = 0;
                            AppLogger.info("UploadHosStatusChange Svc Success, Drop the Item!");
                            lastSuccessTime = DateTimeUtils.getUserTimeMillis(getApplicationContext());
                            break;
                        case 1:
                            driverStatusQueue.removeItem(statusRecord);
                            driverStatusQueue.save(getApplicationContext());
                            AppLogger.getInstance(this.getApplicationContext());
                            AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                            failureCount = 0;
                            AppLogger.error("UploadHosStatusChange Svc Perm Error, Drop the Item!");
                            break;
                        case 2:
                            ++failureCount;
                            // Six consecutive temporary failures from 0 drop the record.
                            if (failureCount > 5) {
                                driverStatusQueue.removeItem(statusRecord);
                                driverStatusQueue.save(getApplicationContext());
                                AppLogger.getInstance(getApplicationContext());
                                AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                                failureCount = 0;
                                AppLogger.error("UploadHosStatusChange Svc Temp Error, Drop the Item!");
                            } else {
                                AppLogger.error("UploadHosStatusChange Svc Temp Error, Count++!");
                            }
                            break;
                        case 99:
                            ++failureCount;
                            if (failureCount > 4) {
                                failureCount = 0;
                            }
                            AppLogger.error("UploadHosStatusChange Svc Readonly, Count++!");
                            break;
                        case -1:
                            ++failureCount;
                            // Five consecutive call failures from 0 drop the record.
                            if (failureCount > 4) {
                                driverStatusQueue.removeItem(statusRecord);
                                driverStatusQueue.save(getApplicationContext());
                                AppLogger.getInstance(getApplicationContext());
                                AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                                failureCount = 0;
                                AppLogger.error("UploadHosStatusChange Svc Call Fail, Drop the Item!");
                            } else {
                                AppLogger.error("UploadHosStatusChange Svc Call Fail, Count++!");
                            }
                            break;
                        default:
                            AppLogger.error("UploadHosStatusChange Unknow Respone Status Code!");
                            break;
                    }
                }
            } else if (item instanceof SyncRequest) {
                SyncRequest syncRequest = (SyncRequest) item;
                // A request with no status code but with a payload is first checked through
                // validateRegistration, using its sequence number and payload.
                if (syncRequest.getStatusCode() == null) {
                    if (syncRequest.getPayload() != null) {
                        List vehicleList = settingsStore.validateRegistration(syncRequest.getSequenceNumber(), syncRequest.getPayload());
                        // With a non-empty vehicle list, the request is kept when there is no
                        // current driver, or the driver's last update or last-seen time is at or
                        // after the request's start. It is stripped of its payload and posted
                        // below. Example: start 1000 with lastUpdate 900 and lastSeen 950 fails
                        // both tests, so the request is dropped and broadcast instead.
                        if (vehicleList != null && vehicleList.size() != 0) {
                            if (this.dataStore.getCurrentDriver() == null
                                    || (this.dataStore.getCurrentDriver().getLastUpdateTime() >= syncRequest.getStartTime().getTimeInMillis() || this.dataStore.getCurrentDriver().getLastSeenTime() >= syncRequest.getStartTime().getTimeInMillis())) {
                                syncRequest.setStatusCode((Integer) null);
                                syncRequest.setPayload((String) null);
                            } else {
                                driverStatusQueue.removeItem(syncRequest);
                                driverStatusQueue.save(getApplicationContext());
                                // The broadcast carries the start time, the payload as the
                                // registration, and the vehicle list. It then returns without
                                // posting the assignment.
                                intent = new Intent("com.briratro.redbull.android.service.Assignment.Vehicle");
                                intent.putExtra("com.briratro.redbull.android.service.Assignment.StartTime", syncRequest.getStartTime().getTimeInMillis());
                                intent.putExtra("com.briratro.redbull.android.service.Assignment.Registration", syncRequest.getPayload());
                                intent.putExtra("com.briratro.redbull.android.service.Assignment.Vehicles", (Serializable) vehicleList);
                                this.sendBroadcast(intent);
                                return;
                            }
                        } else if (this.dataStore.getCurrentDriver() == null
                                || (this.dataStore.getCurrentDriver().getLastUpdateTime() >= syncRequest.getStartTime().getTimeInMillis() || this.dataStore.getCurrentDriver().getLastSeenTime() >= syncRequest.getStartTime().getTimeInMillis())) {
                            syncRequest.setStatusCode((Integer) null);
                            syncRequest.setPayload((String) null);
                        } else {
                            driverStatusQueue.removeItem(syncRequest);
                            driverStatusQueue.save(getApplicationContext());
                            intent = new Intent("com.briratro.redbull.android.service.Assignment.Fail");
                            intent.putExtra("com.briratro.redbull.android.service.Assignment.StartTime", syncRequest.getStartTime().getTimeInMillis());
                            intent.putExtra("com.briratro.redbull.android.service.Assignment.Registration", syncRequest.getPayload());
                            this.sendBroadcast(intent);
                            return;
                        }
                    }
                }
                // Reached for every SyncRequest except one dropped by a broadcast branch, which
                // has already returned.
                handleAssignmentSendResult(syncRequest);
            } else {
                // An item of an unknown type is removed so it cannot block the queue.
                driverStatusQueue.removeItem(item);
                driverStatusQueue.save(getApplicationContext());
                AppLogger.getInstance(getApplicationContext());
                AppLogger.debug("SvcSyncHosData Queue Count : " + String.valueOf(driverStatusQueue.size()));
                AppLogger.error("SvcSyncHosData Network Unknow Sync Data Type!!!!!!!!!!!!!XXXX!!!!!!!!!!!!!!!");
            }
        } else {
            AppLogger.debug("SvcSyncHosData no Hos Status Changes.");
        }
    }

    /**
     * Pulls data down before the upload step. It fetches driver and co-driver records since each
     * session's last hours-of-service time, and inspection reports when pending. It always returns
     * true.
     */
    @Override
    protected final boolean canSync() {
        DriverSession driverSession;
        List list;
        driverSession = dataStore.getCurrentDriver();
        if (driverSession != null && driverSession.hasHoursOfService()) {
            list = settingsStore.getStops(driverSession.getDriverId(), driverSession.getLastHosTime());
            if (list != null) {
                driverSession.saveStatusChanges(getApplicationContext(), list);
            }
        }
        // Cleared whether or not the fetch returned records, so a failed fetch is not repeated
        // until the flag is set again.
        hosLogPending = false;
        DriverSession coDriverSession = dataStore.getCoDriver();
        if (coDriverSession != null && coDriverSession.hasHoursOfService()) {
            list = settingsStore.getStops(coDriverSession.getDriverId(), coDriverSession.getLastHosTime());
            if (list != null) {
                coDriverSession.saveStatusChanges(this.getApplicationContext(), list);
            }
        }
        hosLogRetryPending = false;
        if (inspectionPending && dataStore.getHosSummary() != null) {
            long defectId = dataStore.getHosSummary().getTimeoutMillis();
            // Uses the current driver fetched above and the status count for the summary's
            // getTimeoutMillis value, as the packet path does.
            List downloadList = settingsStore.getInspectionReports(driverSession.getDriverId(), RedbullDao.getInstance(getApplicationContext()).countStatuses(defectId), defectId);
            if (downloadList != null) {
                completeInspectionDownload(downloadList, getApplicationContext());
            }
            // Both flags are cleared even when downloadList is null. A fresh download then waits
            // until enqueueItem or a successful inspection upload sets the flag again.
            inspectionPending = false;
            inspectionDownloading = false;
        }
        return true;
    }

    @Override
    protected final boolean shouldRetry() {
        // No retry is requested from the base service.
        return false;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind, so the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createdAt = DateTimeUtils.getUserTimeMillis(getApplicationContext());
        // failureCount is reset for each new instance. The static queue, flags and retryCount
        // carry over between instances.
        failureCount = 0;
        AppLogger.debug("Created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.debug("Destroyed");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DeviceInfoManager.getInstance(this.getApplicationContext());
        // This gate uses isNetworkConnected, while nextSyncPacket uses isInternetReachable to
        // decide on the hand-off. START_REDELIVER_INTENT has the system restart the service and
        // redeliver the intent if it is killed.
        if (DeviceInfoManager.isNetworkConnected()) {
            startSync();
        }
        return START_REDELIVER_INTENT;
    }

    @Override public void onTaskRemoved(Intent rootIntent) {
        AppLogger.getInstance(getApplicationContext());
        AppLogger.info("Stopping service as the app has been swiped to close");
        // Stops the service when the app's task is removed. The queue stays on disk.
        stopSelf();
    }

}
