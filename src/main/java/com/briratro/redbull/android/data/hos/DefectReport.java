package com.briratro.redbull.android.data.hos;

import java.util.Calendar;

/**
 * The DefectReport model class.
 * 
 */
public final class DefectReport {

    /** The driver name. */
    private String driverNameText;

    /** Foreign key for associated driverIds. */
    private int driverId;
    
    /** Foreign key for associated vehicleIds. */
    private String vehicleId;
    
    /** Truck. */
    private String truck;
    
    /** Trailer. */
    private String trailer;
    
    /** Date when generated. */
    private Calendar date;
    
    /** Indicator of defect found. */
    private boolean defectFound;
    
    /** Defect detail. */
    private String defectDetail;
    
    /** Database key. */
    private long dbKey;
    
    /** Download timestamp. */
    private Calendar downloadTime;

    /**
     * Gets the driver id.
     * 
    * @return the foreign key for driverId.
     */
    public final int getDriverId() {
        // 0 until setDriverId is called; unlike vehicleId it is an int.
        return driverId;
    }

    /**
     * Sets the date.
     * 
     * @param file the date.
     */
    public final void setDate(final Calendar file) {
        // Kept by reference; toString requires it to be non-null.
        this.date = file;
    }

    /**
     * Sets the vehicle id.
     * 
     * @param vehicleIds the foreign key for vehicleIds.
     */
    public final void setVehicleId(final String vehicleIds) {
        this.vehicleId = vehicleIds;
    }

    /**
     * Sets the defect found indicator.
     *
     * @param defectdetails the defect found indicator.
     */
    public final void setDefectFound(final boolean defectdetails) {
        this.defectFound = defectdetails;
    }

    /**
     * Sets the driverId.
     *
     * @param driveId the foreign key.
     */
    public final void setDriverId(final int driveId) {
        this.driverId = driveId;
    }

    /**
     * Sets the database key.
     *
     * @param key the database key.
     */
    public final void setDbKey(final long key) {
        // Primitive long, so a report never given a key reads 0, not null.
        this.dbKey = key;
    }

    /**
     * Gets the vehicle id.
     *
     * @return the vehicle id.
     */
    public final String getVehicleId() {
        return vehicleId;
    }

    /**
     * sets the download timestamp.
     *
     * @param calendarTS the timestamp.
     */
    public final void setDownloadTime(final Calendar calendarTS) {
        // Kept by reference; toString requires it to be non-null.
        this.downloadTime = calendarTS;
    }

    /**
     * Sets the truck.
     *
     * @param gettruck the truck.
     */
    public final void setTruck(final String gettruck) {
        this.truck = gettruck;
    }

    /**
     * Gets the truck.
     *
     * @return the truck.
     */
    public final String getTruck() {
        return truck;
    }

    /**
     * Sets the trailer.
     *
     * @param gettrailer the trailer.
     */
    public final void setTrailer(final String gettrailer) {
        this.trailer = gettrailer;
    }

    /**
     * Gets the trailer.
     *
     * @return the trailer.
     */
    public final String getTrailer() {
        return trailer;
    }

    /**
     * Sets the defect details.
     *
     * @param getdefectdetail the defect details.
     */
    public final void setDefectDetail(final String getdefectdetail) {
        this.defectDetail = getdefectdetail;
    }

    /**
     * Gets the Date.
     *
     * @return the date.
     */
    public final Calendar getDate() {
        return date;
    }

    /**
     * Sets the driver name.
     * 
     * @param drivernametext the driver name
     */
    public final void setDriverName(final String drivernametext) {
        this.driverNameText = drivernametext;
    }

    /**
     * get the defect found indicator.
     *
     * @return the defect found.
     */
   public final boolean isDefectFound() {
        return defectFound;
    }

    /**
     * Gets the defect detail.
     *
     * @return the defect details.
     */
    public final String getDefectDetail() {
        return defectDetail;
    }

    /**
     * Gets the driver nameText.
     *
     * @return the driver name.
     */
    public final String getDriverName() {
        // Null until setDriverName is called.
        return driverNameText;
    }

    /**
     * Gets the database key.
     *
     * @return the key.
     */
    public final long getDbKey() {
        // 0 when no key was set.
        return dbKey;
    }

    /**
     * Gets the download timestamp.
     *
     * @return the download timestamp.
     */
    public final Calendar getDownloadTime() {
        return downloadTime;
    }

    @Override
    public final String toString() {
        // Platform line separator, "\n" on Android, so the text differs between platforms.
        String out = System.getProperty("line.separator");
        // StringBuffer is synchronized, but the buffer is local, so no other thread shares it.
        StringBuffer builder = new StringBuffer();
        // getClass().getName() gives the fully qualified class name.
        builder.append(this.getClass().getName()).append(" Object ");
        builder.append("{").append(out);
        // Fields appear one per line in this fixed order; a null string field prints as "null".
        builder.append(" driverId: ").append(this.driverId).append(out);
        builder.append(" vehicleId: ").append(this.vehicleId).append(out);
        builder.append(" driverName: ").append(this.driverNameText).append(out);
        builder.append(" truck: ").append(this.truck).append(out);
        builder.append(" trailer: ").append(this.trailer).append(out);
        // Throws NullPointerException when date was never set.
        builder.append(" date: ").append(this.date.getTimeInMillis()).append(out);
        builder.append(" defectFound: ").append(this.defectFound).append(out);
        builder.append(" defectDetail: ").append(this.defectDetail).append(out);
        // Same for downloadTime; both must be set before toString is called.
        builder.append(" downloadTS: ").append(this.downloadTime.getTimeInMillis()).append(out);
        builder.append(" DB key: ").append(this.dbKey).append(out);
        builder.append("}").append(out);
        return builder.toString();
    }

}
