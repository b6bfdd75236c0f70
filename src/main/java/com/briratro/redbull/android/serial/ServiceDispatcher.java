/*
 * Android service that runs one worker thread and carries out a one-at-a-time request and response
 * exchange with a Bluetooth unit. Each call of dispatchNextRequest either moves already queued
 * outgoing or incoming work forward or, when everything is idle, builds a new request from
 * SerialSessions or SvcSyncHosData. It then records the expected reply in state and starts a
 * timeout. processIncoming takes one received record and hands it to ResponseHandler only when it
 * matches that expected reply, which returns state to None. If no match arrives in time, onTimeout
 * resets the connection, the data source and state. dispatchNextRequest and onTimeout take the
 * same class lock.
 */
package com.briratro.redbull.android.serial;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.briratro.redbull.android.data.AppState;
import com.briratro.redbull.android.data.AssignmentDatabase;
import com.briratro.redbull.android.data.DataListener;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.serial.message.Record;
import com.briratro.redbull.android.serial.message.RecordType;
import com.briratro.redbull.android.serial.packet.TransportPacket;
import com.briratro.redbull.android.service.SvcSyncHosData;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;

public class ServiceDispatcher extends Service
{
    /**
     * The listener and runnable are made once and reused each time a worker thread is started.
     */
    public ServiceDispatcher()
    {
        connection = null;
        receivedQueue = new LinkedList();
        timeoutMinutes = 10;
        timeoutTimer = null;
        state = DispatchState.None;
        dataListener = new SyncListener(this);
        workerRunnable = new DispatchRunnable(this);
    }

    /**
     * Repeated service starts reuse a running worker instead of making a second thread.
     */
    private synchronized void startWorker()
    {
        if(workerThread == null)
        {
            workerThread = new Thread(workerRunnable);
            workerThread.start();
            AppLogger.debug("ServiceDispatcher Create An New thread.");
        } else
        {
            AppLogger.debug("ServiceDispatcher Service Thread is still Running");
        }
    }

    /**
     * The field is cleared before the interrupt so a later startWorker creates a fresh thread.
     */
    private synchronized void stopWorker()
    {
        if(workerThread != null)
        {
            Thread thread = workerThread;
            workerThread = null;
            thread.interrupt();
        }
    }

    // Sends the next pending request when the link is idle and no response is awaited
    static synchronized void dispatchNextRequest(ServiceDispatcher dispatcher)
    {
        // Each check runs only if the ones before it are false, and the first three do work.
        // processIncoming runs only when sendNextPacket returns false and nothing is pending. A
        // new request starts only when every call reports no work, the source is not busy, and no
        // reply is awaited.
        if(!dispatcher.connection.sendNextPacket() && !dispatcher.connection.hasPending() && !dispatcher.processIncoming() && !dispatcher.dataSource.isBusy() && dispatcher.state == DispatchState.None)
        {
            BluetoothDevice device = dispatcher.dataSource.getConnectedDevice();
            // With no connected device nothing is sent and state stays None. A device name whose
            // text after "GENX_" is not an integer makes Integer.valueOf below throw
            // NumberFormatException.
            if(device != null)
            {
                // the unit number follows the "GENX_" prefix of the device name
                int unitNumber = Integer.valueOf(device.getName().replace("GENX_", ""));
                Context context = dispatcher.getApplicationContext();
                // Login and time-zone requests take priority, and the HOS sync packet is asked for
                // only when SerialSessions has nothing. While a driver's credentials stay set, the
                // same login goes out on each idle call.
                SerialPacket packet = SerialSessions.createSession(context, DataManager.getInstance(context).getAppVersion());
                if(packet == null)
                {
                    packet = SvcSyncHosData.nextSyncPacket(context, DataManager.getInstance(context).getAppVersion());
                }
                if(packet != null && packet.getRecord() != null)
                {
                    dispatcher.logMessage(" [OUTGOING] [" + packet.getRecord().getRecordType() + "]");
                    dispatcher.connection.startTransfer(packet.getRecord(), unitNumber);
                    // The record type picks which response processIncoming will accept. For login
                    // and download requests, expectsReply() true selects the co-driver wait state.
                    // For example, a co-driver login sets WaitingForCoDriverLoginResponse, and its
                    // LoginResponse is then handled with the co-driver flag true.
                    if(packet.getRecord().getRecordType() == RecordType.LoginRequest)
                    {
                        if(packet.expectsReply())
                        {
                            dispatcher.state = DispatchState.WaitingForCoDriverLoginResponse;
                        } else
                        {
                            dispatcher.state = DispatchState.WaitingForMainDriverLoginResponse;
                        }
                        dispatcher.startTimeout();
                    } else
                    if(packet.getRecord().getRecordType() == RecordType.StatusChangeDownloadRequest)
                    {
                        if(packet.expectsReply())
                        {
                            dispatcher.state = DispatchState.WaitingForCoDriverHosStatusChangeDownloadResponse;
                        } else
                        {
                            dispatcher.state = DispatchState.WaitingForMainDriverHosStatusChangeDownloadResponse;
                        }
                        dispatcher.startTimeout();
                    } else
                    if(packet.getRecord().getRecordType() == RecordType.StatusChangeInsertRequest)
                    {
                        dispatcher.state = DispatchState.WaitingForStatusChangeInsertResponse;
                        dispatcher.startTimeout();
                    } else
                    if(packet.getRecord().getRecordType() == RecordType.AssignmentRequest)
                    {
                        dispatcher.state = DispatchState.WaitingForAssignmentResponse;
                        dispatcher.startTimeout();
                    } else
                    if(packet.getRecord().getRecordType() == RecordType.InspectionRequest)
                    {
                        dispatcher.state = DispatchState.WaitingForInspectionResponse;
                        dispatcher.startTimeout();
                    } else
                    if(packet.getRecord().getRecordType() == RecordType.TimeZoneRequest)
                    {
                        dispatcher.state = DispatchState.WaitingForTimeZoneResponse;
                        dispatcher.startTimeout();
                    } else
                    if(packet.getRecord().getRecordType() == RecordType.InspectionReportDownloadRequest)
                    {
                        dispatcher.state = DispatchState.WaitingForInspectionReportDownloadResponse;
                        dispatcher.startTimeout();
                    } else
                    {
                        // An unknown type is still sent, but no wait state or timeout is set, so
                        // the next idle call may send another request.
                        dispatcher.logMessage("Unknow Application Request Package Type");
                    }
                }
            }
        }
    }

    /**
     * Returns false only when the queue is empty; otherwise it removes one record and returns
     * true. A record that does not match the awaited reply is logged and dropped, leaving state
     * and the running timeout as they were.
     */
    final boolean processIncoming()
    {
        boolean flag;
        synchronized(receivedQueue)
        {
            if(receivedQueue.size() <= 0)
            {
                return false;
            }
            Record record = (Record)receivedQueue.poll();
            logMessage((new StringBuilder(" [INCOMMING] [")).append(record.getRecordType()).append("]").toString());
            if(state == DispatchState.WaitingForMainDriverLoginResponse && record.getRecordType() == RecordType.LoginResponse)
            {
                ResponseHandler.handleResponse(record, getApplicationContext(), false);
                state = DispatchState.None;
                cancelTimeout();
            } else
            if(state == DispatchState.WaitingForCoDriverLoginResponse && record.getRecordType() == RecordType.LoginResponse)
            {
                ResponseHandler.handleResponse(record, getApplicationContext(), true);
                state = DispatchState.None;
                cancelTimeout();
            } else
            if(state == DispatchState.WaitingForMainDriverHosStatusChangeDownloadResponse && record.getRecordType() == RecordType.StatusChangeDownloadResponse)
            {
                ResponseHandler.handleResponse(record, getApplicationContext(), false);
                state = DispatchState.None;
                cancelTimeout();
            } else
            if(state == DispatchState.WaitingForCoDriverHosStatusChangeDownloadResponse && record.getRecordType() == RecordType.StatusChangeDownloadResponse)
            {
                ResponseHandler.handleResponse(record, getApplicationContext(), true);
                state = DispatchState.None;
                cancelTimeout();
            } else
            if(state == DispatchState.WaitingForStatusChangeInsertResponse && record.getRecordType() == RecordType.StatusChangeInsertResponse)
            {
                ResponseHandler.handleResponse(record, getApplicationContext(), false);
                state = DispatchState.None;
                cancelTimeout();
            } else
            if(state == DispatchState.WaitingForAssignmentResponse && record.getRecordType() == RecordType.AssignmentResponse)
            {
                ResponseHandler.handleResponse(record, getApplicationContext(), false);
                state = DispatchState.None;
                cancelTimeout();
            } else
            if(state == DispatchState.WaitingForInspectionResponse && record.getRecordType() == RecordType.InspectionResponse)
            {
                ResponseHandler.handleResponse(record, getApplicationContext(), false);
                state = DispatchState.None;
                cancelTimeout();
            } else
            if(state == DispatchState.WaitingForTimeZoneResponse && record.getRecordType() == RecordType.TimeZoneResponse)
            {
                ResponseHandler.handleResponse(record, getApplicationContext(), false);
                state = DispatchState.None;
                cancelTimeout();
            } else
            if(state == DispatchState.WaitingForInspectionReportDownloadResponse && record.getRecordType() == RecordType.InspectionReportDownloadResponse)
            {
                ResponseHandler.handleResponse(record, getApplicationContext(), false);
                state = DispatchState.None;
                cancelTimeout();
            } else
            {
                logMessage("Unknow Application Response Package Type");
            }
            flag = true;
        }
        return flag;
    }

    /**
     * timeoutMinutes of 10 gives a delay of 10 × 60000 = 600000 ms. Each call makes a new Timer,
     * which runs on its own background thread.
     */
    final void startTimeout()
    {
        Timer timer = new Timer();
        timer.schedule(new TimeoutTask(this), timeoutMinutes * 60000);
        timeoutTimer = timer;
    }

    /**
     * Timer.cancel discards the scheduled TimeoutTask and ends that timer's thread; timeoutTimer
     * is null whenever no timeout is scheduled.
     */
    private void cancelTimeout()
    {
        if(timeoutTimer != null)
        {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    final void onTimeout()
    {
        // Taking the class lock keeps a reset from interleaving with dispatchNextRequest, which is
        // static synchronized on the same class.
        synchronized(ServiceDispatcher.class)
        {
            cancelTimeout();
            // SvcSyncHosData.handleSendTimeout is reached only for the insert, assignment and
            // inspection waits. Login, download and time-zone waits, and None, only get the reset
            // below.
            if(state != DispatchState.WaitingForMainDriverLoginResponse && state != DispatchState.WaitingForCoDriverLoginResponse && state != DispatchState.WaitingForMainDriverHosStatusChangeDownloadResponse && state != DispatchState.WaitingForCoDriverHosStatusChangeDownloadResponse && state != DispatchState.WaitingForTimeZoneResponse && state != DispatchState.WaitingForInspectionReportDownloadResponse)
            {
                if(state == DispatchState.WaitingForStatusChangeInsertResponse || state == DispatchState.WaitingForAssignmentResponse || state == DispatchState.WaitingForInspectionResponse)
                {
                    SvcSyncHosData.handleSendTimeout(getApplicationContext());
                }
            }
            AppLogger.debug("ServiceDispatcher Timeout.");
            // Every timeout resets both sides and returns state to None, so the next idle dispatch
            // can start a new request.
            dataSource.reset();
            connection.reset();
            state = DispatchState.None;
        }
    }

    /**
     * Ends any wait at once through the same reset path as a real timeout.
     */
    public final void abortPending()
    {
        cancelTimeout();
        onTimeout();
    }

    public final void sendPacket(TransportPacket transportpacket)
    {
        // The packet is written through the shared AppState source; the log line records its type
        // and sequence number.
        dataSource.write(transportpacket.toBytes());
        logMessage((new StringBuilder(" [OUT] [")).append(transportpacket.getType()).append("] [SQ:").append((int) transportpacket.getSequence()).append("]").toString());
    }

    public final void logMessage(String s)
    {
        AppLogger.info(s);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service cannot be bound and runs only when started.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The connection and data source are created here, before onStart starts the worker that
        // uses them.
        logger = AppLogger.getInstance(getApplicationContext());
        connection = new SerialConnection(this);
        dataSource = AppState.getInstance();
        // Registering the listener lets the AppState source report data events to SyncListener.
        dataSource.setDataListener(dataListener);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        stopWorker();
        cancelTimeout();
    }

    @Override
    public void onStart(Intent intent, int i)
    {
        super.onStart(intent, i);
        // Each start command only ensures that a worker is running.
        startWorker();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        AppLogger logger = AppLogger.getInstance(getApplicationContext());
        logger.info ("Stopping service as the app has been swiped to close");

        // stopSelf leads to onDestroy, which stops the worker and cancels any timeout.
        this.stopSelf();
    }


    protected Thread workerThread;
    protected AppLogger logger;
    SerialConnection connection;
    AssignmentDatabase dataSource;
    Queue receivedQueue;
    private int timeoutMinutes;
    public Timer timeoutTimer;
    /**
     * Written by dispatchNextRequest, processIncoming and onTimeout; any value other than None
     * blocks new requests until the matching response or a timeout.
     */
    public DispatchState state;
    DataListener dataListener;
    private Runnable workerRunnable;

}
