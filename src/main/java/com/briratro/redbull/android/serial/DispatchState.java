package com.briratro.redbull.android.serial;

// Depending on the state of this service we may be waiting for a response
enum DispatchState {
    /**
     * Each Waiting value names one reply kind; main and co-driver requests are tracked separately.
     */
    None, WaitingForMainDriverLoginResponse, WaitingForCoDriverLoginResponse, WaitingForMainDriverHosStatusChangeDownloadResponse, WaitingForCoDriverHosStatusChangeDownloadResponse, WaitingForStatusChangeInsertResponse, WaitingForAssignmentResponse, WaitingForInspectionResponse, WaitingForTimeZoneResponse, WaitingForInspectionReportDownloadResponse
}
