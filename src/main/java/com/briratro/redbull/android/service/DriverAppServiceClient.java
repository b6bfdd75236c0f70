/*
 * Wraps the driver app's web service calls behind one lazily created instance. Each public method
 * builds a query URL or an XML body by string concatenation, sends it through an ApiClient, checks
 * the response and, for most calls, hands the body to a parser made for that call. Most session
 * calls first refresh driver details while connected, then require both a connection and a
 * non-null daily summary from the DataManager before sending anything. A 200 response with a body
 * is still rejected when the service reports it unauthorised, which clears the driver cache, or
 * demands an upgrade, which broadcasts a logout and reset. Failures are logged and returned as
 * null, false or -1 rather than thrown. The nearby-vehicle lookup can also sort its results by
 * fetched distances and repeat itself with server grouping.
 */
package com.briratro.redbull.android.service;

import android.content.Context;
import android.os.Build;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.service.http.ApiClient;
import com.briratro.redbull.android.service.http.ApiResponse;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.briratro.redbull.android.data.model.DriverDetails;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One instance is kept in a static field and handed out by getInstance. Its collaborators are
 * looked up once in the constructor and reused by every call.
 */
public final class DriverAppServiceClient {

    /**
     * Set by the first getInstance call and never reset here, so the Context passed on that first
     * call is the one stored for the life of the instance.
     */
    private static DriverAppServiceClient instance = null;

    /**
     * Supplies the driver session state. It provides refreshDriverDetails before calls,
     * getDailySummary as the gate for session calls, and clearDriverCache or
     * broadcastLogoutAndReset when a reply is rejected.
     */
    private com.briratro.redbull.android.data.DataManager dataStore = null;
    /**
     * Source of the service base URLs, read by key: driver_app_service_url for most calls and
     * driver_app_auth_service_url for login.
     */
    private com.briratro.redbull.android.config.AssetConfig appConfig = null;
    /**
     * Every failure path writes here instead of throwing, so the log is the only record of why a
     * call returned its default.
     */
    private AppLogger logger = null;
    /**
     * Used to build each parser and the TimeSyncManager lookup. getNearbyVehicles,
     * postPointOfInterest and buildDriverPOI use their own context argument instead.
     */
    private Context context = null;
    private com.briratro.redbull.android.util.DeviceInfoManager deviceHelper = null;
    /**
     * Shared by every call except getServerTime, which builds its own ApiClient. Session calls use
     * postAuthorised or fetchAuthorised, while login and downloadFile use the plain post and
     * fetch.
     */
    private ApiClient httpClient = null;

    /**
     * Resolves each collaborator's singleton from the given context. The constructor is private,
     * so instances come only from getInstance.
     */
    private DriverAppServiceClient(Context context) {
        this.context = context;
        logger = AppLogger.getInstance(context);
        dataStore = com.briratro.redbull.android.data.DataManager.getInstance(context);
        appConfig = com.briratro.redbull.android.config.AssetConfig.getInstance(context);
        deviceHelper = com.briratro.redbull.android.util.DeviceInfoManager.getInstance(context);
        // Built once here with the two-argument constructor; getServerTime uses the one-argument
        // form instead.
        httpClient = new ApiClient(context, (byte) 0);
    }

    /**
     * Returns the stored instance, creating it on the first call. Once the instance exists, the
     * context argument is ignored.
     */
    public static DriverAppServiceClient getInstance(Context context) {
        if (instance == null) {
            instance = new DriverAppServiceClient(context);
        }
        return instance;
    }

    /**
     * Writes a distance into each record's odometer field and sorts the list in place with
     * DoubleValueComparator. It returns true only when DistanceMatrixClient returned a non-empty
     * list and nothing threw. Every element must be an EventRecord with non-null latitude and
     * longitude; a bad cast or a null coordinate is caught, logged and yields false. Distances are
     * matched to records by index, so distances.get(0) goes to vehicles.get(0). A distance list
     * longer than the record list throws inside the try and also yields false.
     */
    private boolean sortStopsByDistance(Context context, double latitude, double longitude, List vehicles) {

        boolean result = false;

        try {

            // Sized to the record count, so points holds one entry per record, in list order.
            ArrayList points = new ArrayList( vehicles.size() );

            // The origin and every point are narrowed from double to float before the lookup.
            com.briratro.redbull.android.data.model.LatLong source = new com.briratro.redbull.android.data.model.LatLong();
            source.setLatitude((float) latitude);
            source.setLongitude((float) longitude);

            // build list of points
            for (Iterator i = vehicles.iterator(); i.hasNext(); ) {

                // A non-EventRecord element throws ClassCastException here before any odometer is
                // changed.
                com.briratro.redbull.android.data.model.EventRecord itemVeh = (com.briratro.redbull.android.data.model.EventRecord)i.next();

                com.briratro.redbull.android.data.model.LatLong pnt = new com.briratro.redbull.android.data.model.LatLong();
                pnt.setLatitude(itemVeh.getLatitude().floatValue());
                pnt.setLongitude(itemVeh.getLongitude().floatValue());

                points.add(pnt);
            }

            com.briratro.redbull.android.util.DistanceMatrixClient client = new com.briratro.redbull.android.util.DistanceMatrixClient(context);
            // The returned list is read in the same order as points. A null or empty result leaves
            // every record untouched and the method returns false.
            List distances = client.fetchDistances(points, source);
            if (distances != null && distances.size() > 0) {

                // copy distance back into the odometer field
                for (int i = 0; i < distances.size(); i++) {
                    com.briratro.redbull.android.data.model.EventRecord itemVeh = (com.briratro.redbull.android.data.model.EventRecord) vehicles.get(i);

                    com.briratro.redbull.android.data.model.SpeedReading dist = (com.briratro.redbull.android.data.model.SpeedReading) distances.get(i);
                    // Each element is cast to SpeedReading, and its getSpeed value overwrites the
                    // record's previous odometer value.
                    itemVeh.setOdometer(Double.valueOf(dist.getSpeed()));
                }

                // sort by distance
                Collections.sort(vehicles, new DoubleValueComparator(this));

                result = true;
            }

        }
        catch(Exception ex) {
            // The exception is logged and not rethrown, so the caller only sees false.
            logger.errorWithThrowable("Exception", ex);
        }

        return result;
    }

    /**
     * Posts a defect report built by buildInspection to rb/insp and returns the integer
     * IntegerParser reads from the reply. It returns -1 in any of these cases: offline, no daily
     * summary held, a missing, empty or non-200 response, an unauthorised or upgrade-required
     * reply, or any exception.
     */
    public final int postInspection(com.briratro.redbull.android.data.hos.DefectReport defect){
        int result = -1;

        try {

            // Driver details are refreshed only while connected. The connection is tested again
            // below together with the daily summary, so the post is skipped if either fails after
            // the refresh.
            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected()){
                dataStore.refreshDriverDetails();
            }

            // A null daily summary blocks the post even when connected; result then stays -1 and
            // nothing is logged.
            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected() && dataStore.getDailySummary() != null) {
                String bodyXml = buildInspection(defect);
                String url = String.format("%s/rb/insp", appConfig.getString("driver_app_service_url"));

                 // postAuthorised is used here, where login uses the plain post. The checks that
                 // follow reject null, empty or non-200 replies before the body is inspected.
                 ApiResponse response = httpClient.postAuthorised(url, bodyXml);
                if (response != null && response.getBody() != null &&
                        response.getBody().length() != 0 &&
                        response.getStatusCode() == 200) {

                    // Authorisation failure is tested before the upgrade flag, so a reply that is
                    // both unauthorised and upgrade-required only clears the driver cache.
                    if( !response.isAuthorised() ) {
                        logger.error( "web service authorisation has failed" );
                        dataStore.clearDriverCache();
                    }else if( response.isUpgradeRequired() ){
                        logger.error( "client forced to upgrade" );
                        dataStore.broadcastLogoutAndReset();
                    }
                    else {

                        com.briratro.redbull.android.service.parsers.IntegerParser parser = new com.briratro.redbull.android.service.parsers.IntegerParser(context);
                        // Only a reply that passes every check reaches the parser, so -1 can also
                        // mean the service answered but was refused.
                        result = parser.parseInteger(response.getBody());
                    }
                }else {

                    // The full request body is logged on failure, including the free-text defect
                    // notes.
                    logger.error("Post to url failed - " + url);
                    logger.error("bodyXml = " + bodyXml);

                }
            }
        }catch(Exception ex){
            logger.errorWithThrowable("Exception caught", ex);
        }
        return result;
    }

    // build the xml
    private String buildInspection(com.briratro.redbull.android.data.hos.DefectReport folio){
        StringBuilder sb = new StringBuilder("");
        // The i prefix is declared on the root even though this body never uses i:nil.
        sb.append( "<drinsp xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");

        sb.append( "<doid>" + folio.getDriverId() + "</doid>" );

        if( folio.getVehicleId() == null )
            sb.append( "<bimei></bimei>" );
        else
            sb.append( "<bimei>" + folio.getVehicleId() + "</bimei>" );


        if( folio.getTruck() == null )
            sb.append( "<trk></trk>" );
        else
            sb.append( "<trk>" + escapeXml(folio.getTruck()) + "</trk>" );


        if( folio.getTrailer() == null )
            sb.append( "<trl></trl>" );
        else
            sb.append( "<trl>" + escapeXml(folio.getTrailer()) + "</trl>" );

        // A report without a date is stamped with the current time from TimeSyncManager at the
        // moment the body is built.
        if( folio.getDate() == null )
            sb.append( "<dt>" + com.briratro.redbull.android.util.DateTimeUtils.formatIsoTimestamp(com.briratro.redbull.android.util.TimeSyncManager.getInstance(context).getCurrentTime()) + "</dt>" );
        else
            sb.append( "<dt>" + com.briratro.redbull.android.util.DateTimeUtils.formatIsoTimestamp(folio.getDate()) + "</dt>" );

        // Written as the literal text true or false.
        sb.append("<df>" + (folio.isDefectFound()?"true":"false") + "</df>");


        if( folio.getDefectDetail() == null )
            sb.append( "<nt></nt>" );
        else
            sb.append( "<nt>" + escapeXml(folio.getDefectDetail() ) + "</nt>" );



        sb.append("</drinsp>");
        return sb.toString();
    }

    // build the xml
    public final int postDriverAssignment(com.briratro.redbull.android.data.model.SyncRequest folio){
        int result = -1;

        try {

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected()){
                dataStore.refreshDriverDetails();
            }

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected() && dataStore.getDailySummary() != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("<drvasgn xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");

                // Fields map to elements by position: status code to void, sequence number to doid
                // and timestamp to imei.
                if( folio.getStatusCode() == null )
                    sb.append( "<void i:nil=\"true\"/>" );
                else
                    sb.append( "<void>" + folio.getStatusCode() + "</void>" );


                sb.append( "<doid>" + folio.getSequenceNumber() + "</doid>" );

                if( folio.getTimestamp() == null )
                    sb.append( "<imei i:nil=\"true\"/>" );
                else
                    sb.append( "<imei>" + folio.getTimestamp() + "</imei>" );

                // The start time has no null branch, unlike the end time below, so it must be set
                // before calling.
                sb.append( "<stdt>" + com.briratro.redbull.android.util.DateTimeUtils.formatIsoTimestamp(folio.getStartTime()) + "</stdt>" );

                if( folio.getEndTime() == null )
                    sb.append( "<endt i:nil=\"true\"/>" );
                else
                    sb.append( "<endt>" + com.briratro.redbull.android.util.DateTimeUtils.formatIsoTimestamp(folio.getEndTime()) + "</endt>" );


                sb.append("</drvasgn>");
                // The finished body is kept in bodyXml so the failure branch can log exactly what
                // was sent.
                String bodyXml = sb.toString();

                // Example: a base URL S gives S/da/drasgn; no query parameters are added.
                String url = String.format("%s/da/drasgn", appConfig.getString("driver_app_service_url"));

                ApiResponse response = httpClient.postAuthorised(url, bodyXml);
                if (response != null && response.getBody() != null &&
                        response.getBody().length() != 0 &&
                        response.getStatusCode() == 200) {

                    if( !response.isAuthorised() ) {
                        logger.error( "web service authorisation has failed" );
                        dataStore.clearDriverCache();
                    }else if( response.isUpgradeRequired() ){
                        logger.error( "client forced to upgrade" );
                        dataStore.broadcastLogoutAndReset();
                    }
                    else {

                        com.briratro.redbull.android.service.parsers.IntegerParser parser = new com.briratro.redbull.android.service.parsers.IntegerParser(context);
                        result = parser.parseInteger(response.getBody());
                    }
                }else {

                    logger.error("Post to url failed - " + url);
                    logger.error("bodyXml = " + bodyXml);

                }
            }
        }catch(Exception ex){
            logger.errorWithThrowable("Exception caught", ex);
        }
        return result;
    }


    // build the xml
    public final int postJobUpdate(com.briratro.redbull.android.data.dutystatus.StatusUpdate folio){
        int result = -1;

        try {

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected()){
                dataStore.refreshDriverDetails();
            }

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected() && dataStore.getDailySummary() != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("<jobupd xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
                sb.append( "<id>" + folio.getId() + "</id>" );


                if( folio.getStatusCode() == null )
                    sb.append( "<st i:nil=\"true\"/>" );
                else
                    sb.append( "<st>" + folio.getStatusCode() + "</st>" );

                if( folio.getSubStatusCode() == null )
                    sb.append( "<drpr i:nil=\"true\"/>" );
                else
                    sb.append( "<drpr>" + folio.getSubStatusCode() + "</drpr>" );

                // Only the location text is escaped. The other values are written in their default
                // string form.
                if( folio.getLocation() == null )
                    sb.append( "<nt i:nil=\"true\"/>" );
                else
                    sb.append( "<nt>" + escapeXml(folio.getLocation()) + "</nt>" );

                if( folio.getVehicle() == null )
                    sb.append( "<sg i:nil=\"true\"/>" );
                else
                    sb.append( "<sg>" + folio.getVehicle() + "</sg>" );

                if( folio.getTime() == null )
                    sb.append( "<dvdt i:nil=\"true\"/>" );
                else
                    sb.append( "<dvdt>" + com.briratro.redbull.android.util.DateTimeUtils.formatIsoTimestamp(folio.getTime()) + "</dvdt>" );

                if( folio.getLatitude() == null )
                    sb.append( "<lt i:nil=\"true\"/>" );
                else
                    sb.append( "<lt>" + folio.getLatitude() + "</lt>" );

                if( folio.getLongitude() == null )
                    sb.append( "<ln i:nil=\"true\"/>" );
                else
                    sb.append( "<ln>" + folio.getLongitude() + "</ln>" );

                sb.append("</jobupd>");
                String bodyXml = sb.toString();
                // Example: base URL S and kind 7 give S/ph/updjob?doid=7.
                String url = String.format("%s/ph/updjob?doid=%s", appConfig.getString("driver_app_service_url"), String.valueOf(folio.getKind()));

                ApiResponse response = httpClient.postAuthorised(url, bodyXml);
                if (response != null && response.getBody() != null &&
                        response.getBody().length() != 0 &&
                        response.getStatusCode() == 200) {

                    if( !response.isAuthorised() ) {
                        logger.error( "web service authorisation has failed" );
                        dataStore.clearDriverCache();
                    }else if( response.isUpgradeRequired() ){
                        logger.error( "client forced to upgrade" );
                        dataStore.broadcastLogoutAndReset();
                    }
                    else {

                        com.briratro.redbull.android.service.parsers.IntegerParser parser = new com.briratro.redbull.android.service.parsers.IntegerParser(context);
                        result = parser.parseInteger(response.getBody());
                    }
                }else {

                    logger.error("Post to url failed - " + url);
                    logger.error("bodyXml = " + bodyXml);

                }
            }
        }catch(Exception ex){
            logger.errorWithThrowable("Exception caught", ex);
        }
        return result;
    }


    // build the xml
    public final com.briratro.redbull.android.data.hos.DriverDetail postDriverStatus(com.briratro.redbull.android.data.hos.StatusRecord record){
        com.briratro.redbull.android.data.hos.DriverDetail result = null;

        try {

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected()){
                dataStore.refreshDriverDetails();
            }

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected() && dataStore.getDailySummary() != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("<drstatus xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");

                // Record fields map to the service's element names by fixed position; for example,
                // the record type goes to doid and the driver id to bimei.
                sb.append( "<doid>" + record.getRecordType() + "</doid>");
                sb.append( "<bimei>" + record.getDriverId() + "</bimei>");
                // Both timestamps are formatted without a null check, so the status time and end
                // time must be set.
                sb.append( "<stdt>" + com.briratro.redbull.android.util.DateTimeUtils.formatIsoTimestamp(record.getStatusTime()) + "</stdt>");

                sb.append( "<mddt>" + com.briratro.redbull.android.util.DateTimeUtils.formatIsoTimestamp(record.getEndTime()) + "</mddt>");

                sb.append( "<stcd>" + record.getStatusCode() + "</stcd>");

                sb.append("<cdfl>" + (record.isFlagged()?"true":"false") + "</cdfl>");

                // Optional strings become an empty string before escapeXml, so these fields are
                // sent as empty elements rather than i:nil.
                String location = (record.getLocation() == null ? "" : record.getLocation());
                sb.append( "<trnm>" + escapeXml(location) + "</trnm>" );

                String endloc = (record.getEndLocation() == null ? "" : record.getEndLocation());
                sb.append( "<shdc>" + escapeXml(endloc) + "</shdc>" );

                sb.append( "<la>" + record.getLatitude() + "</la>");
                sb.append( "<ln>" + record.getLongitude() + "</ln>");

                String vehid = (record.getVehicleId() == null ? "" : record.getVehicleId());
                sb.append( "<addr>" + escapeXml(vehid) + "</addr>" );

                sb.append( "<od>" + record.getAccuracy() + "</od>");

                String driverNm = (record.getDriverName() == null ? "" : record.getDriverName());
                sb.append( "<drnote>" + escapeXml(driverNm) + "</drnote>" );

                String truck = (record.getTruck() == null ? "" : record.getTruck());
                sb.append( "<modnote>" + escapeXml(truck) + "</modnote>" );

                sb.append("<cnfm>" + (record.isDefectFound()?"true":"false") + "</cnfm>");

                // Trailer, key, rule set, event count, marker and average speed are the fields
                // sent as i:nil when null; every other value is always written.
                if( record.getTrailer() == null )
                    sb.append( "<guid i:nil=\"true\"/>" );
                else
                    sb.append( "<guid>" + record.getTrailer() + "</guid>" );

                if( record.getDbKey() == null )
                    sb.append( "<mddtticks i:nil=\"true\"/>" );
                else
                    sb.append( "<mddtticks>" + record.getDbKey() + "</mddtticks>" );

                if( record.getRuleSetId() == null )
                    sb.append( "<dot i:nil=\"true\"/>" );
                else
                    sb.append( "<dot>" + record.getRuleSetId().toString() + "</dot>" );

                String driverNote = (record.getNote() == null ? "" : record.getNote());
                sb.append( "<crnm>" + escapeXml(driverNote) + "</crnm>" );

                // The timing values are appended through plain concatenation, so their Java string
                // forms are exactly what the body carries.
                sb.append( "<tz>" + record.getBreakTimeUsed() + "</tz>");
                sb.append( "<t4dru>" + record.getDriveTimeUsed() + "</t4dru>");
                sb.append( "<t4drr>" + record.getDriveTimeRemaining() + "</t4drr>");
                sb.append( "<t4odu>" + record.getDutyTimeUsed() + "</t4odu>");
                sb.append( "<t4odr>" + record.getCycleRemaining() + "</t4odr>");
                sb.append( "<wku>" + record.getCycleDutyUsed() + "</wku>");
                sb.append( "<wkr>" + record.getDrivingLimit() + "</wkr>");
                sb.append( "<vcbm>" + record.getDutyLimit() + "</vcbm>");
                sb.append( "<dcbm>" + record.getCycleLimit() + "</dcbm>");
                sb.append( "<rc>" + record.getRestBreakMinutes() + "</rc>");

                if( record.getEventCount() == null )
                    sb.append( "<cdoid i:nil=\"true\"/>" );
                else
                    sb.append( "<cdoid>" + record.getEventCount() + "</cdoid>" );

                sb.append( "<mf>" + record.getRestTime() + "</mf>");

                // The marker character is sent as its numeric code; for example, 'D' is written as
                // 68.
                if( record.getMarker() == null )
                    sb.append( "<hf i:nil=\"true\"/>" );
                else
                    sb.append( "<hf>" + (int)record.getMarker().charValue() + "</hf>" );

                String label = (record.getLabel() == null ? "" : record.getLabel());
                sb.append( "<trknm>" + escapeXml(label) + "</trknm>" );

                // String.valueOf gives the same text that concatenation would for the automated
                // flag and waiting time.
                sb.append( "<auto>" + String.valueOf(record.getAutomated()) + "</auto>");


                if( record.getAverageSpeed() == null )
                    sb.append( "<dod i:nil=\"true\"/>" );
                else
                    sb.append( "<dod>" + record.getAverageSpeed() + "</dod>" );

                sb.append( "<wtime>" + String.valueOf(record.getWaitingTime()) + "</wtime>" );

                sb.append("</drstatus>");

                String bodyXml = sb.toString();

                // Example: base URL S gives S/rb/instatus.
                String url = String.format("%s/rb/instatus", appConfig.getString("driver_app_service_url"));

                ApiResponse response = httpClient.postAuthorised(url, bodyXml);
                if (response != null && response.getBody() != null &&
                        response.getBody().length() != 0 &&
                        response.getStatusCode() == 200) {

                    if( !response.isAuthorised() ) {
                        logger.error( "web service authorisation has failed" );
                        dataStore.clearDriverCache();
                    }else if( response.isUpgradeRequired() ){
                        logger.error( "client forced to upgrade" );
                        dataStore.broadcastLogoutAndReset();
                    }
                    else {

                        // StatusInsertResponseParser is used here instead of IntegerParser, which
                        // is why this post returns a DriverDetail.
                        com.briratro.redbull.android.service.parsers.StatusInsertResponseParser parser = new com.briratro.redbull.android.service.parsers.StatusInsertResponseParser(context);
                        result = parser.parseInsertResponse(response.getBody());
                    }
                }else {

                    logger.error("Post to url failed - " + url);
                    logger.error("bodyXml = " + bodyXml);

                }
            }
        }catch(Exception ex){
            logger.errorWithThrowable("Exception caught", ex);
        }

        // Reached on every path, including after a caught exception, so a failed post always
        // yields this default object.
        if( result == null ){
            result = new com.briratro.redbull.android.data.hos.DriverDetail();
            result.setDriverNumber(-1);
        }

        return result;
    }



    /**
     * Fetches one driver assignment by id from da/gcda and returns what DriverAssignmentParser
     * reads, or null on any failure. Unlike most calls it neither refreshes driver details nor
     * checks the connection or the daily summary, so the request is attempted whatever the
     * connection state.
     */
    public final com.briratro.redbull.android.data.model.SyncRequest getDriverAssignment(int assignmentId) {

        try {

            // Example: base URL S and id 42 give S/da/gcda?doid=42.
            String url = String.format("%s/da/gcda?doid=%s", appConfig.getString("driver_app_service_url"), String.valueOf(assignmentId));

            ApiResponse response = httpClient.fetchAuthorised(url);
            if (response != null && response.getBody() != null &&
                    response.getBody().length() != 0 &&
                    response.getStatusCode() == 200) {

                if( !response.isAuthorised() ) {
                    logger.error( "web service authorisation has failed" );
                    dataStore.clearDriverCache();
                }else if( response.isUpgradeRequired() ){
                    logger.error( "client forced to upgrade" );
                    dataStore.broadcastLogoutAndReset();
                }
                else {
                    com.briratro.redbull.android.service.parsers.DriverAssignmentParser parser = new com.briratro.redbull.android.service.parsers.DriverAssignmentParser(context);
                    // Returning from inside the try skips the shared null return below.
                    return parser.parseDriverAssignment(response.getBody());
                }
            }else {

                logger.error("Get from url failed - " + url);

            }
        }catch( Exception ex){
            logger.errorWithThrowable("Exception caught", ex);
        }
        return null;
    }

    /**
     * Posts a timecard event built by buildTimecardEvent to a8/ins and returns the TimecardStatus
     * that InsertResponseParser reads, or null on failure. Unlike postDriverStatus, no default
     * object is substituted.
     */
    public final com.briratro.redbull.android.data.timecard.TimecardStatus postTimecardEvent(com.briratro.redbull.android.data.timecard.TimecardEvent event) {

        com.briratro.redbull.android.data.timecard.TimecardStatus result = null;

        try {

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected()){
                dataStore.refreshDriverDetails();
            }

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected() && dataStore.getDailySummary() != null) {
                // Building the body inside the try means a missing current driver or timestamp is
                // logged and returns null.
                String bodyXml = buildTimecardEvent(event);
                String url = String.format("%s/a8/ins", appConfig.getString("driver_app_service_url"));

                ApiResponse response = httpClient.postAuthorised(url, bodyXml);
                if (response != null && response.getBody() != null &&
                        response.getBody().length() != 0 &&
                        response.getStatusCode() == 200) {

                    if( !response.isAuthorised() ) {
                        logger.error( "web service authorisation has failed" );
                        dataStore.clearDriverCache();
                    }else if( response.isUpgradeRequired() ){
                        logger.error( "client forced to upgrade" );
                        dataStore.broadcastLogoutAndReset();
                    }
                    else {

                        com.briratro.redbull.android.service.parsers.InsertResponseParser parser = new com.briratro.redbull.android.service.parsers.InsertResponseParser(context);
                        // The parser sees the body only after the authorisation and upgrade checks
                        // pass.
                        result = parser.parse(response.getBody());
                    }
                }else {

                    logger.error("Post to url failed - " + url);
                    logger.error("bodyXml = " + bodyXml);
                }
            }
        }catch( Exception ex){
            logger.errorWithThrowable("Exception caught", ex);
        }
        return result;
    }

    // build the xml
    private String buildTimecardEvent(com.briratro.redbull.android.data.timecard.TimecardEvent detail){

        StringBuilder sb = new StringBuilder("");
        sb.append( "<tcle xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");

        sb.append( "<doid>" + com.briratro.redbull.android.data.DataManager.getInstance(context).getCurrentDriver().getDriverId() + "</doid>" );

        sb.append( "<st>" + detail.getType() + "</st>");

        sb.append( "<udt>" + com.briratro.redbull.android.util.DateTimeUtils.formatIsoTimestamp(detail.getTime()) + "</udt>" );

        sb.append( "<ldt>" + com.briratro.redbull.android.util.DateTimeUtils.formatIsoTimestamp(detail.getStartTime()) + "</ldt>" );

        // Latitude and longitude are written as a pair: if either is null, both are sent as i:nil
        // and the present coordinate is not sent.
        if( detail.getLatitude() != null && detail.getLongitude() != null) {
            sb.append("<lt>" + detail.getLatitude() + "</lt>");
            sb.append("<ln>" + detail.getLongitude() + "</ln>");
        }else{
            sb.append("<lt i:nil=\"true\" />");
            sb.append("<ln i:nil=\"true\" />");
        }

        // The end vehicle id is the only other nullable field; type, time and start time are
        // written without checks.
        if( detail.getEndVehicleId() != null )
            sb.append( "<piid>" + detail.getEndVehicleId() + "</piid>" );
        else
            sb.append( "<piid i:nil=\"true\" />" );

        sb.append("</tcle>");

        return sb.toString();
    }

    /**
     * Authenticates against the separate auth URL with a plain post and returns the DriverDetails
     * parsed by AuthResponseParser. It returns null when offline, on a failed response or on any
     * exception. It neither refreshes driver details nor requires a daily summary, and it skips
     * the authorisation and upgrade checks the other calls apply.
     */
    public final DriverDetails login(String login, String pwd) {

        DriverDetails result = null;

        try {

            // Connectivity is the only gate here; no daily summary is needed.
            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected()) {

                Object phone = context.getSystemService(Context.TELEPHONY_SERVICE);
                com.briratro.redbull.android.data.DataManager manager = com.briratro.redbull.android.data.DataManager.getInstance(context);
                com.briratro.redbull.android.util.DeviceInfoManager deviceHelper = com.briratro.redbull.android.util.DeviceInfoManager.getInstance(context);

                // state of the always-on background service
                String alwaysOn = "N/A";
                // Maps the DataManager mode to a label: 0 UNKNOWN, 1 NOTFOUND, 2 INSTALLED, 3
                // RUNNING. Any other value leaves N/A, and getMode is called again for each branch
                // tested.
                if( manager.getMode() == 0){
                    alwaysOn = "UNKNOWN";
                }else if( manager.getMode() == 1){
                    alwaysOn = "NOTFOUND";
                }else if( manager.getMode() == 2){
                    alwaysOn = "INSTALLED";
                }else if( manager.getMode() == 3){
                    alwaysOn = "RUNNING";
                }

                // %S upper-cases its argument, so the always-on label, model and manufacturer are
                // sent in capitals; a model of abc1 becomes ABC1. The other values keep their
                // case, and the whole string goes into devinfo without escapeXml.
                String devInf = String.format("DA/AND OS=[%s] SDK=[%s] DEVICE=[%s] ALWAYS_ON=[%S] MODEL=[%S] MANU=[%S]", Build.VERSION.RELEASE, Build.VERSION.SDK, Build.DEVICE, alwaysOn, Build.MODEL, Build.MANUFACTURER);

                // String.valueOf turns a null login or password into the text null before
                // escaping, so escapeXml never sees null here.
                String node_ln = "<ln>" + escapeXml(String.valueOf(login)) + "</ln>";

                String node_pd = "<pd>" + escapeXml(String.valueOf(pwd)) + "</pd>";
                String node_imei = "<imei>" + com.briratro.redbull.android.util.DeviceInfoManager.getDeviceIdentifier() + "</imei>";
                String node_clver = "<clver>" + manager.getAppVersion() + "</clver>";
                String node_dvtp = "<dvtp>1</dvtp>";
                String node_devinfo = "<devinfo>" + devInf + "</devinfo>";

                String bodyXml = "<auth xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">" + node_ln + node_pd + node_imei + node_clver + node_dvtp + node_devinfo + "</auth>";


                // The format only copies the configured auth URL; no path or query is added.
                String url = String.format("%s", appConfig.getString("driver_app_auth_service_url"));
                // post is used here, where the session calls use postAuthorised or
                // fetchAuthorised.
                ApiResponse response = httpClient.post(url, bodyXml);
                if (response != null && response.getBody() != null &&
                        response.getBody().length() != 0 &&
                        response.getStatusCode() == 200) {

                    com.briratro.redbull.android.service.parsers.AuthResponseParser loginParser = new com.briratro.redbull.android.service.parsers.AuthResponseParser(context);
                    // The parser receives any 200 reply with a body; this call applies no
                    // authorisation or upgrade check of its own.
                    result = loginParser.parse(response.getBody());
                }else {

                    logger.error("Post to url failed - " + url);
                    // the password is masked before logging
                    logger.error("bodyXml = " + bodyXml.replace(node_pd, "<pd>***</pd>"));

                }
            }
        }catch( Exception ex){
            logger.errorWithThrowable("Exception caught", ex);
        }
        return result;
    }

    /**
     * Reads the server's current date and time from dbtime and returns the Calendar that
     * DateTimeParser produces, or null on failure. It uses a fresh ApiClient with an unauthorised
     * fetch and needs only a connection, not a daily summary, though it still refreshes driver
     * details first when connected.
     */
    public final Calendar getServerTime() {
        Calendar result = null;

        try {

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected()){
                dataStore.refreshDriverDetails();
            }

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected()) {
                // The current millisecond count is sent as the a parameter, so each request URL
                // differs from the last.
                String url = String.format("%s/dbtime?a=%s", appConfig.getString("driver_app_service_url"), String.valueOf(System.currentTimeMillis()));
                ApiClient client = new ApiClient(context);
                // This ApiClient is created per call and not shared with httpClient.
                ApiResponse response = client.fetch(url);
                if (response != null && response.getBody() != null &&
                        response.getBody().length() != 0 &&
                        response.getStatusCode() == 200) {

                    com.briratro.redbull.android.service.parsers.DateTimeParser parser = new com.briratro.redbull.android.service.parsers.DateTimeParser(context);
                    // A reply that DateTimeParser cannot read leaves whatever the parser returns;
                    // only a thrown exception forces null.
                    result = parser.parseDateTime(response.getBody());
                } else {

                    logger.error("GET failed - " + url);

                }
            }
        }catch(Exception ex){
            logger.errorWithThrowable("Exception", ex);
        }

        return result;
    }

    // list of stops
    public final List getStops(int driverId, long truckId) {

        List result = null;

        try {

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected()){
                dataStore.refreshDriverDetails();
            }

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected() && dataStore.getDailySummary() != null) {
                // Example: base URL S, driver 3 and truck 11 give S/rb/stlist?doid=3&tk=11.
                String url = String.format("%s/rb/stlist?doid=%s&tk=%s", appConfig.getString("driver_app_service_url"), String.valueOf(driverId), String.valueOf(truckId));

                ApiResponse response = httpClient.fetchAuthorised(url);
                if (response != null && response.getBody() != null &&
                        response.getBody().length() != 0 &&
                        response.getStatusCode() == 200) {

                    if( !response.isAuthorised() ) {
                        logger.error( "web service authorisation has failed" );
                        dataStore.clearDriverCache();
                    }else if( response.isUpgradeRequired() ){
                        logger.error( "client forced to upgrade" );
                        dataStore.broadcastLogoutAndReset();
                    }
                    else {
                        com.briratro.redbull.android.service.parsers.DriverStatusListParser parser = new com.briratro.redbull.android.service.parsers.DriverStatusListParser(context);
                        result = parser.parseStatuses(response.getBody());
                    }

                }else{
                    logger.error("Get to url failed - " + url);
                }
            }
        }catch(Exception ex){
            logger.errorWithThrowable("Exception caught", ex);
        }

        return result;
    }

    /**
     * Fetches rb/insreps with driver, truck and trailer ids sent as doid, tk and im, and returns
     * DriverInspectionParser's list, or null under the same failures as getStops.
     */
    public final List getInspectionReports(int driverId, long truckId, long trailerId) {

        List result = null;

        try {

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected()){
                dataStore.refreshDriverDetails();
            }

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected() && dataStore.getDailySummary() != null) {
                // Example: driver 3, truck 11 and trailer 20 give S/rb/insreps?doid=3&tk=11&im=20
                // for base URL S.
                String url = String.format("%s/rb/insreps?doid=%s&tk=%s&im=%s", appConfig.getString("driver_app_service_url"), String.valueOf(driverId), String.valueOf(truckId), String.valueOf(trailerId));

                 ApiResponse response = httpClient.fetchAuthorised(url);
                if (response != null && response.getBody() != null &&
                        response.getBody().length() != 0 &&
                        response.getStatusCode() == 200) {

                    if( !response.isAuthorised() ) {
                        logger.error( "web service authorisation has failed" );
                        dataStore.clearDriverCache();
                    }else if( response.isUpgradeRequired() ){
                        logger.error( "client forced to upgrade" );
                        dataStore.broadcastLogoutAndReset();
                    }
                    else {
                        com.briratro.redbull.android.service.parsers.DriverInspectionParser parser = new com.briratro.redbull.android.service.parsers.DriverInspectionParser(context);
                        result = parser.parseDriverInspections(response.getBody());
                    }

                }else{
                    logger.error("Get to url failed - " + url);
                }
            }
        }catch(Exception ex){
            logger.errorWithThrowable("Exception caught", ex);
        }

        return result;
    }



    /**
     * Looks up a registration through da/vreg and returns the list VehicleListParser builds, or
     * null under the shared failures.
     */
    public final List validateRegistration(int driverId, String registration) {

        List result = null;

        try {

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected()){
                dataStore.refreshDriverDetails();
            }

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected() && dataStore.getDailySummary() != null) {

                // The registration is trimmed and then URL-encoded as UTF-8, so " AB 12 " is sent
                // as AB+12. A null registration throws here, and the method logs it and returns
                // null.
                String reg = URLEncoder.encode(registration.trim(), "UTF-8");
                String url = String.format("%s/da/vreg?doid=%s&reg=%s", appConfig.getString("driver_app_service_url"), String.valueOf(driverId), reg);

                ApiResponse response = httpClient.fetchAuthorised(url);
                if (response != null && response.getBody() != null &&
                        response.getBody().length() != 0 &&
                        response.getStatusCode() == 200) {

                    if( !response.isAuthorised() ) {
                        logger.error( "web service authorisation has failed" );
                        dataStore.clearDriverCache();
                    }else if( response.isUpgradeRequired() ){
                        logger.error( "client forced to upgrade" );
                        dataStore.broadcastLogoutAndReset();
                    }
                    else {
                        com.briratro.redbull.android.service.parsers.VehicleListParser parser = new com.briratro.redbull.android.service.parsers.VehicleListParser(context);
                        result = parser.parse(response.getBody());
                    }

                }else{
                    logger.error("Get to url failed - " + url);
                }
            }
        }catch(Exception ex){
            logger.errorWithThrowable("Exception caught", ex);
        }

        return result;
    }

    /**
     * Fetches a8/sts for a driver over a time window and returns TcleListParser's list, or null
     * under the shared failures.
     */
    public final List getStatusesBetween(int driverId, Calendar start, Calendar endTime) {

        List result = null;

        try {

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected()){
                dataStore.refreshDriverDetails();
            }

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected() && dataStore.getDailySummary() != null ) {

                // Both bounds go through formatCompactTimestamp, not the ISO form used in the XML
                // bodies; a null bound fails inside the formatter and is logged.
                String url = String.format("%s/a8/sts?doid=%s&st=%s&en=%s", appConfig.getString("driver_app_service_url"),
                        String.valueOf(driverId),
                        com.briratro.redbull.android.util.DateTimeUtils.formatCompactTimestamp(start),
                        com.briratro.redbull.android.util.DateTimeUtils.formatCompactTimestamp(endTime));

                ApiResponse response = httpClient.fetchAuthorised(url);
                if (response != null && response.getBody() != null &&
                        response.getBody().length() != 0 &&
                        response.getStatusCode() == 200) {

                    if( !response.isAuthorised() ) {
                        logger.error( "web service authorisation has failed" );
                        dataStore.clearDriverCache();
                    }else if( response.isUpgradeRequired() ){
                        logger.error( "client forced to upgrade" );
                        dataStore.broadcastLogoutAndReset();
                    }
                    else {
                        com.briratro.redbull.android.service.parsers.TcleListParser parser = new com.briratro.redbull.android.service.parsers.TcleListParser(context);
                        result = parser.parse(response.getBody());
                    }

                }else{
                    logger.error("Get to url failed - " + url);
                }
            }
        }catch(Exception ex){
            logger.errorWithThrowable("Exception caught", ex);
        }

        return result;
    }

    /**
     * Posts a list of ids to rb/vhlkp and returns the vehicles VehicleListParser reads, or null on
     * failure.
     */
    public final List getVehiclesByIds(int driverId, List ids) {

        List result = null;

        try {

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected()){
                dataStore.refreshDriverDetails();
            }

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected() && dataStore.getDailySummary() != null) {

                String url = String.format("%s/rb/vhlkp?doid=%s", appConfig.getString("driver_app_service_url"), String.valueOf(driverId));

                StringBuilder sb = new StringBuilder();
                // The body is an ArrayOflong with one long element per id, so ids 5 and 9 give
                // <long>5</long><long>9</long>, and an empty list sends an empty ArrayOflong. Each
                // element must be a non-null Long, or the cast or longValue call throws and the
                // method returns null.
                sb.append( "<ArrayOflong xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
                for (Iterator i = ids.iterator(); i.hasNext(); ){
                    Long lg = (Long) i.next();

                    sb.append("<long>" + lg.longValue() + "</long>");
                }
                sb.append("</ArrayOflong>");
                String bodyXml = sb.toString();

                // Unlike the other lookups, this one is a post because the ids travel in the body;
                // driverId stays in the query string.
                ApiResponse response = httpClient.postAuthorised(url, bodyXml);

                if (response != null && response.getBody() != null &&
                        response.getBody().length() != 0 &&
                        response.getStatusCode() == 200) {

                    if( !response.isAuthorised() ) {
                        logger.error( "web service authorisation has failed" );
                        dataStore.clearDriverCache();
                    }else if( response.isUpgradeRequired() ){
                        logger.error( "client forced to upgrade" );
                        dataStore.broadcastLogoutAndReset();
                    }
                    else {
                        com.briratro.redbull.android.service.parsers.VehicleListParser parser = new com.briratro.redbull.android.service.parsers.VehicleListParser(context);
                        result = parser.parse(response.getBody());
                    }
                } else {

                    logger.error("Post to url failed - " + url);
                    logger.error("bodyXml = " + bodyXml);

                }
            }else{
                // Assigns null explicitly, matching the initial value, when offline or when no
                // daily summary is held.
                result = null;
            }
        }catch( Exception ex){
            logger.errorWithThrowable("Exception caught", ex);
        }
        return result;
    }

    /**
     * Fetches vehicles near a point from nrveh and returns the NrvehListParser list, or null on
     * failure. When groupBy is 0, the list is sorted by sortStopsByDistance; if that fails, the
     * request is repeated with groupBy 1, which skips the sort, so recursion stops after one extra
     * call. The context argument, not the stored one, is used for the distance lookup and the
     * no-network message.
     */
    public final List getNearbyVehicles(Context context, int driverId, double latitude, double longitude, float maxRadius, int maxRows, int force, int groupBy) {

        List result = null;

        try {

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected()){
                dataStore.refreshDriverDetails();
            }

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected() && dataStore.getDailySummary() != null) {

                // Values fill the format string in order: rd is maxRadius, lt and ln are the
                // point, m is force, n is maxRows and cg is groupBy.
                String url = String.format("%s/nrveh?doid=%s&rd=%s&lt=%s&ln=%s&m=%s&n=%s&cg=%s",
                        appConfig.getString("driver_app_service_url"),
                        String.valueOf(driverId),
                        String.valueOf(maxRadius),
                        String.valueOf(latitude),
                        String.valueOf(longitude),
                        String.valueOf(force),
                        String.valueOf(maxRows),
                        String.valueOf(groupBy));

                ApiResponse response = httpClient.fetchAuthorised(url);
                if (response != null && response.getBody() != null &&
                        response.getBody().length() != 0 &&
                        response.getStatusCode() == 200) {

                    if( !response.isAuthorised() ) {
                        logger.error( "web service authorisation has failed" );
                        dataStore.clearDriverCache();
                    }else if( response.isUpgradeRequired() ){
                        logger.error( "client forced to upgrade" );
                        dataStore.broadcastLogoutAndReset();
                    }
                    else {

                        // The parser result becomes the return value directly; the sort below
                        // works on that same list object.
                        com.briratro.redbull.android.service.parsers.NrvehListParser parser = new com.briratro.redbull.android.service.parsers.NrvehListParser(context);
                        result = parser.parse(response.getBody());

                        // did server do the groupby ?
                        if( result != null && result.size() > 0 && groupBy == 0){
                            // On success the list is sorted in place, so the returned list has
                            // odometer values holding the fetched distances.
                            if( sortStopsByDistance( context, latitude, longitude, result) == false ){
                                // repeat the web service call ...
                                return getNearbyVehicles(context, driverId, latitude, longitude, maxRadius, maxRows, force, 1);
                            }
                        }
                    }

                }else{
                    logger.error("Get failed - " + url);
                }
            }else{
                // Shown both when offline and when the daily summary is null, since the two
                // conditions share this else branch.
                String msg = context.getString(R.string.no_network_connectivity);
                com.briratro.redbull.android.util.AppUtils.showMessage(context, msg);
            }
        }catch(Exception ex){
            logger.errorWithThrowable("Exception", ex);
            // Discards any list parsed before an exception, so a failure after parsing never
            // returns that list.
            result = null;
        }

        return result;
    }

    /**
     * Posts a point of interest built by buildDriverPOI to addpoi and returns the boolean
     * BooleanParser reads, or false on failure. Like getNearbyVehicles, it shows the
     * no-connectivity message through the given context when the connection or daily summary check
     * fails.
     */
    public final boolean postPointOfInterest(Context context, com.briratro.redbull.android.data.model.VehicleRecord poi) {

        boolean result = false;

        try {

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected()){
                dataStore.refreshDriverDetails();
            }

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected() && dataStore.getDailySummary() != null) {
                // Building inside the try means a null VIN, make or plate, or a missing current
                // driver, is logged and returns false.
                String bodyXml = buildDriverPOI(context, poi);
                // Example: base URL S gives S/addpoi? with an empty query.
                String url = String.format("%s/addpoi?", appConfig.getString("driver_app_service_url"));

                ApiResponse response = httpClient.postAuthorised(url, bodyXml);
                if (response != null && response.getBody() != null &&
                        response.getBody().length() != 0 &&
                        response.getStatusCode() == 200) {

                    if( !response.isAuthorised() ) {
                        logger.error( "web service authorisation has failed" );
                        dataStore.clearDriverCache();
                    }else if( response.isUpgradeRequired() ){
                        logger.error( "client forced to upgrade" );
                        dataStore.broadcastLogoutAndReset();
                    }
                    else {

                        // Only an accepted reply reaches the parser; every other path keeps false.
                        com.briratro.redbull.android.service.parsers.BooleanParser parser = new com.briratro.redbull.android.service.parsers.BooleanParser(context);
                        result = parser.parseBoolean(response.getBody());
                    }
                }else {

                    logger.error("Post to url failed - " + url);
                    logger.error("bodyXml = " + bodyXml);

                }
            }else{
                String msg = context.getString(R.string.no_network_connectivity);
                com.briratro.redbull.android.util.AppUtils.showMessage(context, msg);
            }
        }catch( Exception ex){
            logger.errorWithThrowable("Exception caught", ex);
        }

        return result;
    }

    // build the xml
    private String buildDriverPOI(Context context, com.briratro.redbull.android.data.model.VehicleRecord detail){
        StringBuilder sb = new StringBuilder("");
        sb.append( "<dapoi xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");

        sb.append( "<doid>" + com.briratro.redbull.android.data.DataManager.getInstance(context).getCurrentDriver().getDriverId() + "</doid>" );
        sb.append( "<name>" + escapeXml(detail.getVin()) + "</name>");
        sb.append( "<addr>" + escapeXml(detail.getMake()) + "</addr>");
        sb.append( "<type>" + detail.getCapacity() + "</type>");
        sb.append( "<lt>" + detail.getStartOdometer() + "</lt>");
        sb.append( "<ln>" + detail.getEndOdometer() + "</ln>");


        if (detail.getDescription() != null && detail.getDescription().length() > 0 )
            sb.append("<cnt>" + escapeXml(detail.getDescription()) + "</cnt>");
        else
            sb.append("<cnt i:nil=\"true\"  />");


        sb.append("<cnum>" + escapeXml(detail.getPlate()) + "</cnum>");

        if( detail.getModel() != null && detail.getModel().length() > 0 )
            sb.append("<cname>" + escapeXml(detail.getModel()) + "</cname>");
        else
            sb.append( "<cname i:nil=\"true\" />" );

        // extid is always sent as nil; no record field feeds it.
        sb.append( "<extid i:nil=\"true\" />" );

        if( detail.getRegion() != null && detail.getRegion().length() > 0 )
            sb.append("<nt>" + escapeXml(detail.getRegion()) + "</nt>");
        else
            sb.append( "<nt i:nil=\"true\" />" );


        sb.append("</dapoi>");

        return sb.toString();
    }

    // push notifications

    public final boolean registerForPushNotifications(String deviceToken){

        boolean result = false;

        try {

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected()) {

                // Without a daily summary the method returns false silently, with no log entry.
                if( dataStore.getDailySummary() != null ) {

                    String url = String.format("%s/pushreg", appConfig.getString("driver_app_service_url"));

                    // The builder receives the stored context along with the token.
                    String bodyXml = com.briratro.redbull.android.push.PushRegistrationBuilder.buildRegistrationXml(deviceToken, context);

                    ApiResponse response = httpClient.postAuthorised(url, bodyXml);
                    if (response != null &&
                            response.getBody() != null &&
                            response.getBody().length() != 0 &&
                            response.getStatusCode() == 200) {

                        if( !response.isAuthorised() ) {
                            logger.error( "web service authorisation has failed" );
                            dataStore.clearDriverCache();
                        }else if( response.isUpgradeRequired() ){
                            logger.error( "client forced to upgrade" );
                            dataStore.broadcastLogoutAndReset();
                        }
                        else {
                            String ans = response.getBody();
                            // A plain substring test, so a body of <boolean>true</boolean> counts
                            // as success.
                            if( ans.contains("true") )
                                result = true;
                        }
                    } else {

                        // Logged for a missing, empty or non-200 reply; rejected authorisation and
                        // upgrade replies take the branches above instead.
                        logger.error("SvcManager.registerForPushNotifications() failed - " + url);
                    }
                }
            }
        }catch( Exception ex){
            logger.errorWithThrowable("Exception caught", ex);
        }
        return result;
    }



    /**
     * Fetches any URL with the unauthorised fetch and returns its body as text. It returns null
     * when the URL is null or empty, when offline, when no response arrives, or on an exception. A
     * non-200 response is logged, but its body, if any, is still returned.
     */
    public final String downloadFile(String downloadUrl){

        String result = null;

        try {

            // The non-short-circuit & means isNetworkConnected is evaluated even when downloadUrl
            // is null; the branch is still skipped then.
            if (downloadUrl != null & com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected()) {

                ApiResponse response = null;
                // An empty URL leaves response null, so the method returns null with no request
                // and no log entry.
                if( downloadUrl.length() > 0 ) {
                    response = httpClient.fetch(downloadUrl);
                    if (response == null || response.getBody() == null ||
                            response.getStatusCode() != 200) {

                        logger.error("SvcManager.downloadFile Get from url failed - " + downloadUrl);

                    }
                }

                if( response != null ) {
                    // Returns the body whatever the status code, as long as a response object
                    // exists.
                    result = response.getBody();
                }
            }
        }catch( Exception ex){
            logger.errorWithThrowable("Exception caught", ex);
        }

        return result;
    }


    // get timezones
    public final List getTimeZones() {

        List result = null;

        try {
            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected()) {
                dataStore.refreshDriverDetails();
            }

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected() && dataStore.getDailySummary() != null) {

                // Example: base URL S gives S/rb/tz; the request carries no driver id.
                String url = String.format("%s/rb/tz", appConfig.getString("driver_app_service_url"));

                ApiResponse response = httpClient.fetchAuthorised(url);
                if (response != null && response.getBody() != null &&
                        response.getBody().length() != 0 &&
                        response.getStatusCode() == 200) {

                    if( !response.isAuthorised() ) {
                        logger.error( "web service authorisation has failed" );
                        dataStore.clearDriverCache();
                    }else if( response.isUpgradeRequired() ){
                        logger.error( "client forced to upgrade" );
                        dataStore.broadcastLogoutAndReset();
                    }
                    else {

                        com.briratro.redbull.android.service.parsers.HosTimeZonesParser parser = new com.briratro.redbull.android.service.parsers.HosTimeZonesParser(context);
                        result = parser.parseHosTimeZones(response.getBody());
                    }
                } else {

                    logger.error("Get to url failed - " + url);

                }
            }
        }catch( Exception ex){
            logger.errorWithThrowable("Exception caught", ex);
        }

        return result;
    }

    // list of jobs for driver
    public final List getActiveJobs(int driverId, long truckId) {

        List result = null;

        try {

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected()){
                dataStore.refreshDriverDetails();
            }

            if (com.briratro.redbull.android.util.DeviceInfoManager.isNetworkConnected() && dataStore.getDailySummary() != null) {
                // Example: driver 3 and truck 11 give S/ph/ajobs?doid=3&tk=11 for base URL S.
                String url = String.format("%s/ph/ajobs?doid=%s&tk=%s", appConfig.getString("driver_app_service_url"), String.valueOf(driverId), String.valueOf(truckId));

                ApiResponse response = httpClient.fetchAuthorised(url);
                if (response != null && response.getBody() != null &&
                        response.getBody().length() != 0 &&
                        response.getStatusCode() == 200) {

                    if( !response.isAuthorised() ) {
                        logger.error( "web service authorisation has failed" );
                        dataStore.clearDriverCache();
                    }else if( response.isUpgradeRequired() ){
                        logger.error( "client forced to upgrade" );
                        dataStore.broadcastLogoutAndReset();
                    }
                    else {
                        com.briratro.redbull.android.service.parsers.ListParser parser = new com.briratro.redbull.android.service.parsers.ListParser(context);
                        // Parsed only after the authorisation and upgrade checks pass; a rejected
                        // reply leaves result null.
                        result = parser.parseList(response.getBody());
                    }

                }else{
                    logger.error("Get to url failed - " + url);
                }
            }
        }catch(Exception ex){
            logger.errorWithThrowable("Exception", ex);
        }

        return result;
    }

    // escape the five predefined XML entities
    private static String escapeXml(String value){
        // The ampersand is replaced first, so the entities added by the later replacements are not
        // escaped a second time: "a<b&c" becomes "a&lt;b&amp;c". A null value throws
        // NullPointerException.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

}
