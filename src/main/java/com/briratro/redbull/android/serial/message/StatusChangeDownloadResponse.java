/*
 * Decodes a version-0 status-change download response into a list of StatusRecord objects, and can
 * size and re-encode that list in the same byte layout. The constructor walks the inherited data
 * array from the inherited offset, one record per pass, in a fixed field order: fixed-width
 * numbers, strings with a two-byte length prefix, and optional values behind a one-byte presence
 * flag. getSize adds up the size of each field in that same order, and writeBytes copies each
 * field's bytes into data after the superclass has written its part. All three share the inherited
 * data and offset fields, so a field added, removed or reordered in one must be changed in all
 * three.
 */
package com.briratro.redbull.android.serial.message;

import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.util.SerialBufferUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the decoded records on top of the header handling in ResultRecord. The version, data and
 * offset fields used throughout come from that superclass.
 */
public final class StatusChangeDownloadResponse extends ResultRecord {
    /**
     * Raw list of StatusRecord, in wire order. It is created only when version is 0 and stays null
     * for any other version.
     */
    private List items;
    
    /**
     * Relies on super(bytes) to set data and version and to leave offset at the first record byte.
     * Each field read is followed by advancing offset by exactly the bytes that field used, so the
     * next read starts at the right place.
     */
    public StatusChangeDownloadResponse(byte[] bytes) {
        super(bytes);
        
        // Only layout version 0 is decoded; any other version leaves items unset.
        if (version == 0) {
            items = new ArrayList();
            
            /* Loop to read through records */
            while (offset < data.length) {
                // Each pass reads one whole record and appends it to items. The loop only checks
                // that at least one byte remains, so data must end exactly on a record boundary. A
                // record with all strings empty and all optional values absent is 63 bytes. With
                // every optional value present it is 116 bytes plus the string lengths.
                StatusRecord statusRecord = new StatusRecord();
                int recordType = 0;
                short length = 0;
                String driverId = null;
                Calendar statusTime = null;
                Calendar endTime = null;
                int statusCode = 0;
                boolean flagged = false;
                
                // Four-byte int. Every int read in this loop advances offset by 4.
                recordType = SerialBufferUtil.readInt(data, offset);
                offset += 4;
                
                // A string is a signed two-byte length followed by that many bytes. The length is
                // checked by checkLength after offset has moved past the prefix, so it is compared
                // with the bytes left for the string itself.
                length = SerialBufferUtil.readShort(data, offset);
                offset += 2;
                
                // readString gets the checked length, but offset advances by the raw length. The
                // two are equal because checkLength either returns its argument unchanged or
                // throws.
                driverId = SerialBufferUtil.readString(data, offset, checkLength(length));
                offset += length;
                
                // Each calendar takes 4 bytes here, as do both timestamps.
                statusTime = SerialBufferUtil.readCalendar(data, offset);
                offset += 4;
                
                endTime = SerialBufferUtil.readCalendar(data, offset);
                offset += 4;
                
                statusCode = SerialBufferUtil.readInt(data, offset);
                offset += 4;
                
                // A boolean takes one byte.
                flagged = SerialBufferUtil.readBoolean(data, offset);
                offset++;
                
                length = SerialBufferUtil.readShort(data, offset);
                offset += 2;
                
                String location = SerialBufferUtil.readString(data, offset, checkLength(length));
                offset += length;
                
                length = SerialBufferUtil.readShort(data, offset);
                offset += 2;
                
                String endLocation = SerialBufferUtil.readString(data, offset, checkLength(length));
                offset += length;
                
                // Each optional value is preceded by a presence flag
                boolean hasValue = SerialBufferUtil.readBoolean(data, offset);
                // The flag byte is always consumed. The four value bytes are consumed only when
                // the flag is set, so an absent value takes 1 byte and a present one takes 5.
                offset++;
                
                // An absent coordinate becomes 0 rather than null, because the setter takes a
                // primitive float.
                float latitude = 0;
                if (hasValue) {
                    latitude = SerialBufferUtil.readFloat(data, offset);
                    offset += 4;
                }
                
                hasValue = SerialBufferUtil.readBoolean(data, offset);
                offset++;
                
                float longitude = 0;
                if (hasValue) {
                    longitude = SerialBufferUtil.readFloat(data, offset);
                    offset += 4;
                }
                
                length = SerialBufferUtil.readShort(data, offset);
                offset += 2;
                
                String vehicleId = SerialBufferUtil.readString(data, offset, checkLength(length));
                offset += length;
                
                // Accuracy has no presence flag. Its 4 bytes are always there, unlike latitude and
                // longitude.
                float accuracy = SerialBufferUtil.readFloat(data, offset);
                offset += 4;
                
                length = SerialBufferUtil.readShort(data, offset);
                offset += 2;
                
                String driverName = SerialBufferUtil.readString(data, offset, checkLength(length));
                offset += length;
                
                boolean defectFound = SerialBufferUtil.readBoolean(data, offset);
                offset++;
                
                length = SerialBufferUtil.readShort(data, offset);
                offset += 2;
                
                String trailer = SerialBufferUtil.readString(data, offset, checkLength(length));
                offset += length;
                
                hasValue = SerialBufferUtil.readBoolean(data, offset);
                offset++;
                
                // dbKey stays null when absent, so a StatusRecord can tell "not sent" apart from
                // 0. A present key takes 8 bytes.
                Long dbKey = null;
                if (hasValue) {
                    dbKey = SerialBufferUtil.readLong(data, offset);
                    offset += 8;
                }
                
                hasValue = SerialBufferUtil.readBoolean(data, offset);
                offset++;
                
                // Like dbKey, ruleSetId keeps null for absent, because Integer is used instead of
                // int.
                Integer ruleSetId = null;
                if (hasValue) {
                    ruleSetId = SerialBufferUtil.readInt(data, offset);
                    offset += 4;
                }
                
                length = SerialBufferUtil.readShort(data, offset);
                offset += 2;
                
                String note = SerialBufferUtil.readString(data, offset, checkLength(length));
                offset += length;
                
                // breakTimeUsed is required and has no flag, even though the time fields after it
                // are optional.
                int breakTimeUsed = SerialBufferUtil.readInt(data, offset);
                offset += 4;
                
                hasValue = SerialBufferUtil.readBoolean(data, offset);
                offset++;
                
                // The six optional time and limit values from here to drivingLimit are stored in
                // primitive ints, so an absent value is read as 0. On write, writeBytes boxes them
                // again, and an absent value goes back out as a present 0.
                int driveTimeUsed = 0;
                if (hasValue) {
                    driveTimeUsed = SerialBufferUtil.readInt(data, offset);
                    offset += 4;
                }
                
                hasValue = SerialBufferUtil.readBoolean(data, offset);
                offset++;
                
                int driveTimeRemaining = 0;
                if (hasValue) {
                    driveTimeRemaining = SerialBufferUtil.readInt(data, offset);
                    offset += 4;
                }
                
                hasValue = SerialBufferUtil.readBoolean(data, offset);
                offset++;
                
                int dutyTimeUsed = 0;
                if (hasValue) {
                    dutyTimeUsed = SerialBufferUtil.readInt(data, offset);
                    offset += 4;
                }
                
                hasValue = SerialBufferUtil.readBoolean(data, offset);
                offset++;
                
                int cycleRemaining = 0;
                if (hasValue) {
                    cycleRemaining = SerialBufferUtil.readInt(data, offset);
                    offset += 4;
                }
                
                hasValue = SerialBufferUtil.readBoolean(data, offset);
                offset++;
                
                int cycleDutyUsed = 0;
                if (hasValue) {
                    cycleDutyUsed = SerialBufferUtil.readInt(data, offset);
                    offset += 4;
                }
                
                hasValue = SerialBufferUtil.readBoolean(data, offset);
                offset++;
                
                int drivingLimit = 0;
                if (hasValue) {
                    drivingLimit = SerialBufferUtil.readInt(data, offset);
                    offset += 4;
                }
                
                // Required two-byte limits, with no presence flag.
                short dutyLimit = SerialBufferUtil.readShort(data, offset);
                offset += 2;
                
                short cycleLimit = SerialBufferUtil.readShort(data, offset);
                offset += 2;
                
                // Single raw byte. Values above 127 on the wire come back negative, because Java
                // bytes are signed.
                byte restBreakMinutes = SerialBufferUtil.readByte(data, offset);
                offset++;
                
                hasValue = SerialBufferUtil.readBoolean(data, offset);
                offset++;
                
                // eventCount keeps null for absent, like dbKey and ruleSetId.
                Integer eventCount = null;
                if (hasValue) {
                    eventCount = SerialBufferUtil.readInt(data, offset);
                    offset += 4;
                }
                
                // restTime is a required single byte between two flagged values, so its position
                // matters for every field after it.
                byte restTime = SerialBufferUtil.readByte(data, offset);
                offset++;
                
                hasValue = SerialBufferUtil.readBoolean(data, offset);
                offset++;
                
                Character marker = null;
                if (hasValue) {
                    // The marker character takes one byte on the wire, not the two bytes of a Java
                    // char, so offset advances by 1.
                    marker = SerialBufferUtil.readChar(data, offset);
                    offset++;
                }
                
                length = SerialBufferUtil.readShort(data, offset);
                offset += 2;
                
                String label = SerialBufferUtil.readString(data, offset, checkLength(length));
                offset += length;
                
                // Required single byte, with no flag.
                byte automated = SerialBufferUtil.readByte(data, offset);
                offset++;
                
                hasValue = SerialBufferUtil.readBoolean(data, offset);
                offset++;
                
                // averageSpeed keeps null for absent because it is a Float.
                Float averageSpeed = null;
                if (hasValue) {
                    averageSpeed = SerialBufferUtil.readFloat(data, offset);
                    offset += 4;
                }
                
                // The final field of a record. After it, offset points at the next record or at
                // data.length.
                byte waitingTime = SerialBufferUtil.readByte(data, offset);
                offset++;
                
                // The setters receive the decoded values after the whole record has been read. A
                // read that throws part-way leaves the record out of items.
                statusRecord.setRecordType(recordType);
                statusRecord.setDriverId(driverId);
                statusRecord.setStatusTime(statusTime);
                statusRecord.setEndTime(endTime);
                statusRecord.setStatusCode(statusCode);
                statusRecord.setFlagged(flagged);
                
                statusRecord.setLocation(location);
                statusRecord.setEndLocation(endLocation);
                statusRecord.setLatitude(latitude);
                statusRecord.setLongitude(longitude);
                statusRecord.setVehicleId(vehicleId);
                statusRecord.setAccuracy(accuracy);
                statusRecord.setDriverName(driverName);
                // The truck has no field in this layout, so each decoded record gets an empty
                // string for it.
                statusRecord.setTruck("");
                statusRecord.setDefectFound(defectFound);
                statusRecord.setTrailer(trailer);
                statusRecord.setDbKey(dbKey);
                statusRecord.setRuleSetId(ruleSetId);
                statusRecord.setNote(note);
                statusRecord.setBreakTimeUsed(breakTimeUsed);
                statusRecord.setDriveTimeUsed(driveTimeUsed);
                statusRecord.setDriveTimeRemaining(driveTimeRemaining);
                statusRecord.setDutyTimeUsed(dutyTimeUsed);
                statusRecord.setCycleRemaining(cycleRemaining);
                statusRecord.setCycleDutyUsed(cycleDutyUsed);
                statusRecord.setDrivingLimit(drivingLimit);
                statusRecord.setDutyLimit(dutyLimit);
                statusRecord.setCycleLimit(cycleLimit);
                statusRecord.setRestBreakMinutes(restBreakMinutes);
                statusRecord.setEventCount(eventCount);
                statusRecord.setRestTime(restTime);
                statusRecord.setMarker(marker);
                statusRecord.setLabel(label);
                statusRecord.setAutomated(automated);
                statusRecord.setAverageSpeed(averageSpeed);
                statusRecord.setWaitingTime(waitingTime);
                // Records are appended in wire order, which writeBytes later keeps when it
                // iterates this list.
                items.add(statusRecord);
            }
        }
        else {
            new IllegalArgumentException("Unknown StatusChange Download Response Version: "
                + version);
        }
    }
    
    /* (non-Javadoc)
     * @see com.briratro.redbull.android.serial.message.ResultRecord#getSize()
     */
    @Override
    public final int getSize() {
        // Starts from the superclass size and adds each record's fields in the same order the
        // constructor reads them. The total must match exactly what writeBytes copies into data.
        int size = super.getSize();
        
        // Fixed-width fields add a constant size whatever their value. Strings and nullable values
        // add sizes that depend on content or presence.
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            StatusRecord statusRecord = (StatusRecord) iterator.next();
            
            statusRecord.getRecordType();
            size += SerialBufferUtil.getIntSize();
            
            size += SerialBufferUtil.getStringSize(statusRecord.getDriverId());
            statusRecord.getStatusTime();
            size += SerialBufferUtil.getCalendarSize();
            statusRecord.getEndTime();
            size += SerialBufferUtil.getCalendarSize();
            statusRecord.getStatusCode();
            size += SerialBufferUtil.getIntSize();
            statusRecord.isFlagged();
            size += SerialBufferUtil.getBooleanSize();
            // A null string is sized as an empty string, the same substitution writeBytes makes,
            // so both agree on the byte count. With the 63-byte minimum record, only the string
            // lengths and present optional values add to it.
            size += SerialBufferUtil
                .getStringSize(statusRecord.getLocation() == null ? "" : statusRecord
                    .getLocation());
            
            size += SerialBufferUtil.getStringSize(statusRecord.getEndLocation() == null ? ""
                : statusRecord.getEndLocation());
            
            // The coordinate is boxed from a primitive, so the Float passed is never null and is
            // sized as a present value. Here this adds the flag plus the float, not just the flag.
            size += SerialBufferUtil.getNullableFloatSize(Float.valueOf(statusRecord.getLatitude()));
            size += SerialBufferUtil.getNullableFloatSize(Float.valueOf(statusRecord.getLongitude()));
            size += SerialBufferUtil
                .getStringSize(statusRecord.getVehicleId() == null ? "" : statusRecord
                    .getVehicleId());
            statusRecord.getAccuracy();
            size += SerialBufferUtil.getFloatSize();
            size += SerialBufferUtil.getStringSize(statusRecord.getDriverName() == null ? ""
                : statusRecord.getDriverName());
            
            statusRecord.isDefectFound();
            size += SerialBufferUtil.getBooleanSize();
            size += SerialBufferUtil
                .getStringSize(statusRecord.getTrailer() == null ? "" : statusRecord
                    .getTrailer());
            
            size += SerialBufferUtil.getNullableLongSize(statusRecord.getDbKey());
            size += SerialBufferUtil.getNullableIntSize(statusRecord.getRuleSetId());
            size += SerialBufferUtil.getStringSize(statusRecord.getNote() == null ? "" : statusRecord
                .getNote());
            
            statusRecord.getBreakTimeUsed();
            size += SerialBufferUtil.getIntSize();
            // These six values are boxed from primitive ints, so each is sized as present even
            // when it was absent on read.
            size += SerialBufferUtil.getNullableIntSize(Integer.valueOf(statusRecord.getDriveTimeUsed()));
            size += SerialBufferUtil.getNullableIntSize(Integer.valueOf(statusRecord.getDriveTimeRemaining()));
            size += SerialBufferUtil.getNullableIntSize(Integer.valueOf(statusRecord.getDutyTimeUsed()));
            size += SerialBufferUtil.getNullableIntSize(Integer.valueOf(statusRecord.getCycleRemaining()));
            size += SerialBufferUtil.getNullableIntSize(Integer.valueOf(statusRecord.getCycleDutyUsed()));
            size += SerialBufferUtil.getNullableIntSize(Integer.valueOf(statusRecord.getDrivingLimit()));
            // Sized as fixed-width fields to match the short and byte casts in writeBytes.
            statusRecord.getDutyLimit();
            size += SerialBufferUtil.getShortSize();
            statusRecord.getCycleLimit();
            size += SerialBufferUtil.getShortSize();
            statusRecord.getRestBreakMinutes();
            size += SerialBufferUtil.getByteSize();
            // eventCount, marker and averageSpeed pass their possibly-null objects directly, so
            // absent values are sized as just their flag.
            size += SerialBufferUtil.getNullableIntSize(statusRecord.getEventCount());
            statusRecord.getRestTime();
            size += SerialBufferUtil.getByteSize();
            size += SerialBufferUtil.getNullableCharSize(statusRecord.getMarker());
            size += SerialBufferUtil.getStringSize(statusRecord.getLabel() == null ? "" : statusRecord
                .getLabel());
            
            statusRecord.getAutomated();
            size += SerialBufferUtil.getByteSize();
            size += SerialBufferUtil.getNullableFloatSize(statusRecord.getAverageSpeed());
            statusRecord.getWaitingTime();
            size += SerialBufferUtil.getByteSize();
        }
        
        // The result is the number of bytes that data must hold before writeBytes is called.
        return size;
    }
    
    /* (non-Javadoc)
     * @see com.briratro.redbull.android.serial.message.ResultRecord#writeBytes()
     */
    @Override
    public final void writeBytes() {
        // The superclass writes its part first and leaves offset where the records begin. The loop
        // below continues from that shared offset.
        super.writeBytes();
        
        // Each record is first converted into separate byte arrays, then copied field by field.
        // The copy order must match the constructor's read order, or a later decode would misread
        // every field after the first difference.
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            byte[] latitudeBytes;
            byte[] longitudeBytes;
            byte[] vehicleIdBytes;
            byte[] accuracyBytes;
            byte[] driverNameBytes;
            byte[] defectFoundBytes;
            byte[] trailerBytes;
            byte[] dbKeyBytes;
            byte[] ruleSetIdBytes;
            byte[] noteBytes;
            byte[] breakTimeUsedBytes;
            byte[] driveTimeUsedBytes;
            byte[] driveTimeRemainingBytes;
            byte[] dutyTimeUsedBytes;
            byte[] cycleRemainingBytes;
            byte[] cycleDutyUsedBytes;
            byte[] drivingLimitBytes;
            byte[] dutyLimitBytes;
            byte[] cycleLimitBytes;
            byte[] restBreakMinutesBytes;
            byte[] eventCountBytes;
            byte[] restTimeBytes;
            byte[] markerBytes;
            byte[] labelBytes;
            byte[] automatedBytes;
            byte[] averageSpeedBytes;
            byte[] waitingTimeBytes;
            
            // Elements are cast to StatusRecord, so items must hold only StatusRecord objects, or
            // a ClassCastException is thrown here.
            StatusRecord statusRecord = (StatusRecord) iterator.next();
            byte[] recordTypeBytes = SerialBufferUtil.intToBytes(statusRecord.getRecordType());
            byte[] driverIdBytes = SerialBufferUtil.stringToBytes(statusRecord.getDriverId());
            byte[] statusTimeBytes = SerialBufferUtil.calendarToBytes(statusRecord.getStatusTime());
            byte[] endTimeBytes = SerialBufferUtil.calendarToBytes(statusRecord.getEndTime());
            byte[] statusCodeBytes = SerialBufferUtil.intToBytes(statusRecord.getStatusCode());
            byte[] flaggedBytes = SerialBufferUtil.booleanToBytes(statusRecord.isFlagged());
            // Null location, end location, vehicle, driver name, trailer, note and label values
            // are written as empty strings, each as just its length prefix.
            byte[] locationBytes = SerialBufferUtil
                .stringToBytes(statusRecord.getLocation() == null ? "" : statusRecord.getLocation());
            
            byte[] endLocationBytes = SerialBufferUtil
                .stringToBytes(statusRecord.getEndLocation() == null ? "" : statusRecord
                    .getEndLocation());
            
            // Boxing a primitive always gives a non-null Float, so each coordinate is written with
            // its presence flag set.
            latitudeBytes = SerialBufferUtil.nullableFloatToBytes(Float.valueOf(statusRecord.getLatitude()));
            longitudeBytes =
                SerialBufferUtil.nullableFloatToBytes(Float.valueOf(statusRecord.getLongitude()));
            vehicleIdBytes =
                SerialBufferUtil.stringToBytes(statusRecord.getVehicleId() == null ? ""
                    : statusRecord.getVehicleId());
            
            accuracyBytes = SerialBufferUtil.floatToBytes(statusRecord.getAccuracy());
            driverNameBytes =
                SerialBufferUtil.stringToBytes(statusRecord.getDriverName() == null ? ""
                    : statusRecord.getDriverName());
            
            defectFoundBytes = SerialBufferUtil.booleanToBytes(statusRecord.isDefectFound());
            trailerBytes =
                SerialBufferUtil.stringToBytes(statusRecord.getTrailer() == null ? "" : statusRecord
                    .getTrailer());
            
            dbKeyBytes = SerialBufferUtil.nullableLongToBytes(statusRecord.getDbKey());
            ruleSetIdBytes = SerialBufferUtil.nullableIntToBytes(statusRecord.getRuleSetId());
            noteBytes =
                SerialBufferUtil.stringToBytes(statusRecord.getNote() == null ? "" : statusRecord
                    .getNote());
            
            breakTimeUsedBytes = SerialBufferUtil.intToBytes(statusRecord.getBreakTimeUsed());
            // Re-boxing the primitive fields means each of these six is written as a present
            // value, even when it was absent when read. A value read as absent becomes a present
            // 0.
            driveTimeUsedBytes =
                SerialBufferUtil.nullableIntToBytes(Integer.valueOf(statusRecord.getDriveTimeUsed()));
            driveTimeRemainingBytes =
                SerialBufferUtil.nullableIntToBytes(Integer.valueOf(statusRecord.getDriveTimeRemaining()));
            
            dutyTimeUsedBytes =
                SerialBufferUtil.nullableIntToBytes(Integer.valueOf(statusRecord.getDutyTimeUsed()));
            cycleRemainingBytes =
                SerialBufferUtil.nullableIntToBytes(Integer.valueOf(statusRecord.getCycleRemaining()));
            cycleDutyUsedBytes =
                SerialBufferUtil.nullableIntToBytes(Integer.valueOf(statusRecord.getCycleDutyUsed()));
            drivingLimitBytes =
                SerialBufferUtil.nullableIntToBytes(Integer.valueOf(statusRecord.getDrivingLimit()));
            // The casts keep only the low bits if the getter returns a wider type. For example, a
            // 16-bit cast of 40000 writes -25536, which the constructor would then read back.
            dutyLimitBytes =
                SerialBufferUtil.shortToBytes((short) statusRecord.getDutyLimit());
            cycleLimitBytes =
                SerialBufferUtil.shortToBytes((short) statusRecord.getCycleLimit());
            restBreakMinutesBytes =
                SerialBufferUtil.byteToBytes((byte) statusRecord.getRestBreakMinutes());
            eventCountBytes = SerialBufferUtil.nullableIntToBytes(statusRecord.getEventCount());
            restTimeBytes = SerialBufferUtil.byteToBytes((byte) statusRecord.getRestTime());
            markerBytes = SerialBufferUtil.nullableCharToBytes(statusRecord.getMarker());
            labelBytes =
                SerialBufferUtil.stringToBytes(statusRecord.getLabel() == null ? "" : statusRecord
                    .getLabel());
            
            automatedBytes = SerialBufferUtil.byteToBytes((byte) statusRecord.getAutomated());
            averageSpeedBytes = SerialBufferUtil.nullableFloatToBytes(statusRecord.getAverageSpeed());
            waitingTimeBytes = SerialBufferUtil.byteToBytes((byte) statusRecord.getWaitingTime());
            
            // System.arraycopy throws IndexOutOfBoundsException if data is shorter than offset
            // plus the array length. That is why data must be at least getSize() bytes.
            System.arraycopy(recordTypeBytes, 0, this.data, offset, recordTypeBytes.length);
            offset += recordTypeBytes.length;
            System.arraycopy(driverIdBytes, 0, this.data, offset, driverIdBytes.length);
            offset += driverIdBytes.length;
            System.arraycopy(statusTimeBytes, 0, this.data, offset, statusTimeBytes.length);
            offset += statusTimeBytes.length;
            System.arraycopy(endTimeBytes, 0, this.data, offset, endTimeBytes.length);
            offset += endTimeBytes.length;
            System.arraycopy(statusCodeBytes, 0, this.data, offset, statusCodeBytes.length);
            offset += statusCodeBytes.length;
            System.arraycopy(flaggedBytes, 0, this.data, offset, flaggedBytes.length);
            offset += flaggedBytes.length;
            System.arraycopy(locationBytes, 0, this.data, offset, locationBytes.length);
            offset += locationBytes.length;
            System.arraycopy(endLocationBytes, 0, this.data, offset, endLocationBytes.length);
            offset += endLocationBytes.length;
            System.arraycopy(latitudeBytes, 0, this.data, offset, latitudeBytes.length);
            offset += latitudeBytes.length;
            System
                .arraycopy(longitudeBytes, 0, this.data, offset, longitudeBytes.length);
            offset += longitudeBytes.length;
            System
                .arraycopy(vehicleIdBytes, 0, this.data, offset, vehicleIdBytes.length);
            offset += vehicleIdBytes.length;
            System
                .arraycopy(accuracyBytes, 0, this.data, offset, accuracyBytes.length);
            offset += accuracyBytes.length;
            System
                .arraycopy(driverNameBytes, 0, this.data, offset, driverNameBytes.length);
            offset += driverNameBytes.length;
            System
                .arraycopy(defectFoundBytes, 0, this.data, offset, defectFoundBytes.length);
            offset += defectFoundBytes.length;
            System
                .arraycopy(trailerBytes, 0, this.data, offset, trailerBytes.length);
            offset += trailerBytes.length;
            System
                .arraycopy(dbKeyBytes, 0, this.data, offset, dbKeyBytes.length);
            offset += dbKeyBytes.length;
            System
                .arraycopy(ruleSetIdBytes, 0, this.data, offset, ruleSetIdBytes.length);
            offset += ruleSetIdBytes.length;
            System
                .arraycopy(noteBytes, 0, this.data, offset, noteBytes.length);
            offset += noteBytes.length;
            System
                .arraycopy(breakTimeUsedBytes, 0, this.data, offset, breakTimeUsedBytes.length);
            offset += breakTimeUsedBytes.length;
            System
                .arraycopy(driveTimeUsedBytes, 0, this.data, offset, driveTimeUsedBytes.length);
            offset += driveTimeUsedBytes.length;
            System
                .arraycopy(driveTimeRemainingBytes, 0, this.data, offset, driveTimeRemainingBytes.length);
            offset += driveTimeRemainingBytes.length;
            System
                .arraycopy(dutyTimeUsedBytes, 0, this.data, offset, dutyTimeUsedBytes.length);
            offset += dutyTimeUsedBytes.length;
            System
                .arraycopy(cycleRemainingBytes, 0, this.data, offset, cycleRemainingBytes.length);
            offset += cycleRemainingBytes.length;
            System
                .arraycopy(cycleDutyUsedBytes, 0, this.data, offset, cycleDutyUsedBytes.length);
            offset += cycleDutyUsedBytes.length;
            System
                .arraycopy(drivingLimitBytes, 0, this.data, offset, drivingLimitBytes.length);
            offset += drivingLimitBytes.length;
            System
                .arraycopy(dutyLimitBytes, 0, this.data, offset, dutyLimitBytes.length);
            offset += dutyLimitBytes.length;
            System
                .arraycopy(cycleLimitBytes, 0, this.data, offset, cycleLimitBytes.length);
            offset += cycleLimitBytes.length;
            System
                .arraycopy(restBreakMinutesBytes, 0, this.data, offset, restBreakMinutesBytes.length);
            offset += restBreakMinutesBytes.length;
            System
                .arraycopy(eventCountBytes, 0, this.data, offset, eventCountBytes.length);
            offset += eventCountBytes.length;
            System
                .arraycopy(restTimeBytes, 0, this.data, offset, restTimeBytes.length);
            offset += restTimeBytes.length;
            System
                .arraycopy(markerBytes, 0, this.data, offset, markerBytes.length);
            offset += markerBytes.length;
            System
                .arraycopy(labelBytes, 0, this.data, offset, labelBytes.length);
            offset += labelBytes.length;
            System
                .arraycopy(automatedBytes, 0, this.data, offset, automatedBytes.length);
            offset += automatedBytes.length;
            System
                .arraycopy(averageSpeedBytes, 0, this.data, offset, averageSpeedBytes.length);
            offset += averageSpeedBytes.length;
            System
                .arraycopy(waitingTimeBytes, 0, this.data, offset, waitingTimeBytes.length);
            offset += waitingTimeBytes.length;
            
        }
    }

	/**
	 * Returns the list that the constructor filled, not a copy. Changes made through it affect
	 * later getSize and writeBytes calls. It returns null when the version was not 0.
	 */
	public final List getItems() {
		return items;
	}

	/**
	 * Checks a string length read from the wire against the bytes left after offset, and returns
	 * it unchanged when valid. For example, with data.length 100 and offset 90, a length of 10
	 * passes and 12 throws. A prefix that reads as a negative short is also rejected.
	 */
	private short checkLength(short length) {
		// The check runs before readString, so a length that goes past the end or is negative
		// fails with a clear message instead of reading beyond the array.
		if (length < 0 || length > data.length - offset) {
			throw new IllegalArgumentException("Invalid string length: " + length);
		}
		return length;
	}
}
