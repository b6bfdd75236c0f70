package com.briratro.redbull.android.data.hos;

/**
 * Represents one rule selection entry.
 * 
 */
public final class RuleEntry {

    /** The rule id. */
    private int ruleId;

    /** The active. */
    private boolean active;

    /** The label. */
    private String label;

    /**
     * Gets the rule id.
     * 
     * @return the ruleId
     */
    public final int getRuleId() {
        // 0 until setRuleId is called.
        return ruleId;
    }

    /**
     * Sets the rule id.
     * 
     * @param ruleId
     *            the ruleId to set
     */
    public final void setRuleId(final int ruleId) {
        // Any int is accepted; uniqueness across entries is not checked here.
        this.ruleId = ruleId;
    }

    /**
     * Sets the label.
     * 
     * @param label
     *            the new label
     */
    public final void setLabel(final String label) {
        this.label = label;
    }

    /**
     * Sets the active.
     * 
     * @param active
     *            the new active
     */
    public final void setActive(final boolean active) {
        this.active = active;
    }

    /**
     * Gets the label.
     * 
     * @return the label
     */
    public final String getLabel() {
        // Null until setLabel is called.
        return label;
    }

    /**
     * Checks if is active.
     * 
     * @return the active
     */
    public final boolean isActive() {
        // False for a new entry until setActive(true) is called.
        return active;
    }
}
