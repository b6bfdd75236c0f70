package com.briratro.redbull.android.data.hos;

import android.content.Context;

import com.briratro.redbull.android.util.TimeSyncManager;

import java.util.Calendar;
import java.util.List;

/**
 * Represents the rule details.
 * 
 */
public final class  RuleRecord {

    /** The name. */
    private String vehiclename;

    /** The code. */
    private String mCode;

    /** The description. */
    private String mDescription;

    /** The enabled. */
    private Boolean isEnabled;

    /** The max hours. */
    private Integer mMaxHours;

    /** The min hours. */
    private Integer mDrivingCap;

    /** The reset hours. */
    private Integer mWorkWeekLength;

    /**
     * Time zone text; isComplete requires it.
     */
    private String mZone;

    /** The breaks. */
    private PeriodHistory mBreaksList;

    /**
     * Default constructor for RuleRecord.
     */
    public RuleRecord() {

    }

    /**
     * Sets the breaks.
     * 
     * @param breaks
     *            the new breaks
     */
    public final void setBreaks(final PeriodHistory breaks) {
        // Kept by reference; changes to the passed history show up here and in getBreaksText.
        this.mBreaksList = breaks;
    }

    /**
     * Sets the breaks.
     * 
     * @param ruleentity
     *            the new breaks from string
     */
    public final void setBreaksFromString(String ruleentity) {
        // A null string clears the breaks, which makes isComplete return false.
        if(ruleentity == null) {
            mBreaksList = null;
        } else {
            // A new list replaces the old one rather than adding to it.
            mBreaksList = new PeriodHistory();
            mBreaksList.parsePeriods(ruleentity);
        }
    }

    /**
     * @param vehiclename Vehicle Name
     *                    the new name
     */
    public final void setName(final String vehiclename) {
        this.vehiclename = vehiclename;
    }

    /**
     * @param rulecode  rule code
     *                  sets rule code
     */
    public final void setCode(final String rulecode) {
        this.mCode = rulecode;
    }
    /**
     * Sets the description.
     * 
     * @param description
     *            the new description
     */
    public final void setDescription(final String description) {
        this.mDescription = description;
    }

    /**
     * Sets the enabled.
     * 
     * @param enabled
     *            the new enabled
     */
    public final void setEnabled(final Boolean enabled) {
        this.isEnabled = enabled;
    }

    /**
     * Sets the max hours.
     * 
     * @param maxHours
     *            the new max hours
     */
    public final void setMaxHours(final Integer maxHours) {
        this.mMaxHours = maxHours;
    }

    /**
     * Sets the min hours.
     * 
     * @param minHours
     *            the new min hours
     */
    public final void setMinHours(final Integer minHours) {
        // Stored in mDrivingCap and returned by getMinHours.
        this.mDrivingCap = minHours;
    }

    /**
     * Sets the reset hours.
     * 
     * @param resetHours
     *            the new reset hours
     */
    public final void setResetHours(final Integer resetHours) {
        // Stored in mWorkWeekLength and returned by getResetHours.
        this.mWorkWeekLength = resetHours;
    }

    /**
     * Sets the timezone.
     * 
     * @param timezone
     *            the new timezone
     */
    public final void setTimezone(final String timezone) {
        this.mZone = timezone;
    }

    /**
     * Checks that all the required fields are populated.
     * 
     * @return true, if it has all the required fields
     */
    public final boolean isComplete() {
        // All nine fields must be non-null; a break list that is present but empty still passes.
        return vehiclename != null && mCode != null && mDescription != null && isEnabled != null
                && mMaxHours != null && mDrivingCap != null && mWorkWeekLength != null
                && mZone != null && mBreaksList != null;
    }

    /**
     * Gets the code.
     *
     * @return the code
     */
    public final String getCode() {
        return mCode;
    }
    /**
     * Describe active windows.
     * 
     * @return the descriptions of the periods holding the current time, each followed by "|"
     */
    public final String describeActiveWindows(Context c) {
        String mPeriodText = "";
        if (mBreaksList != null) {
            List<Period> mPeriods = mBreaksList.getPeriods();
            if (mPeriods != null && mPeriods.size() > 0) {
                // The time comes from TimeSyncManager, not directly from the device clock.
                Calendar mDate = TimeSyncManager.getInstance(c).getCurrentTime();
                for (Period mPeriod : mPeriods) {
                    // Both ends are inclusive, so a period that starts or ends exactly now is
                    // included.
                    if (!mDate.before(mPeriod.getStart())
                            && !mDate.after(mPeriod.getEnd())) {
                        // Each match ends with "|", e.g. "A|B|" for two periods; with no match the
                        // result is "".
                        mPeriodText += mPeriod.getDescription() + "|";
                    }
                }
            }
        }
        return mPeriodText;
    }

    /**
     * Gets the description.
     * 
     * @return the description
     */
    public final String getDescription() {
        return mDescription;
    }

    /**
     * Gets the reset hours.
     * 
     * @return the reset hours
     */
    public final Integer getResetHours() {
        return mWorkWeekLength;
    }

    /**
     * Gets the enabled.
     * 
     * @return the enabled
     */
    public final Boolean getEnabled() {
        return isEnabled;
    }

    /**
     * Gets the max hours.
     * 
     * @return the max hours
     */
    public final Integer getMaxHours() {
        return mMaxHours;
    }

    /**
     * Gets the min hours.
     * 
     * @return the min hours
     */
    public final Integer getMinHours() {
        return mDrivingCap;
    }

    /**
     * Gets the name.
     * 
     * @return the name
     */
    public final String getName() {
        return vehiclename;
    }

    /**
     * Gets the timezone.
     * 
     * @return the timezone
     */
    public final String getTimezone() {
        return mZone;
    }

    /**
     * Gets the breaks.
     * 
     * @return the breaks
     */
    public final PeriodHistory getBreaks() {
        return mBreaksList;
    }

    /**
     * Gets the breaks text.
     * 
     * @return the breaks text
     */
    public final String getBreaksText() {
        // copy() relies on parsePeriods reading this text back.
        return mBreaksList == null ? null : mBreaksList.toSerializedString();
    }

    /**
     * return a clone.
     *
     * @return the cloned object
     */
    public final RuleRecord copy() {
        RuleRecord record = new RuleRecord();
        // Strings and boxed numbers are immutable, so copying their references is enough.
        record.vehiclename = this.vehiclename;
        record.mCode = this.mCode;
        record.mDescription = this.mDescription;
        record.isEnabled = this.isEnabled;
        record.mMaxHours = this.mMaxHours;
        record.mDrivingCap = this.mDrivingCap;
        record.mWorkWeekLength = this.mWorkWeekLength;
        record.mZone = this.mZone;
        // Breaks are rebuilt through text, so the copy shares no PeriodHistory with this record.
        PeriodHistory hist = new PeriodHistory();
        // A null break list becomes an empty one in the copy, so a copy can pass isComplete when
        // the original does not.
        if (this.mBreaksList != null) {
            hist.parsePeriods(this.mBreaksList.toSerializedString());
        }
        record.mBreaksList = hist;
        return record;

    }
}
