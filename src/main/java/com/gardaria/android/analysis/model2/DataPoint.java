/*
 * A mutable holder for one timed measurement: a Joda DateTime, a nullable Float value, a selected
 * flag, a label and an arbitrary tag. PeriodSummary reads the time, value and selected flag when
 * it builds a period's labels and values.
 */
package com.gardaria.android.analysis.model2;

public class DataPoint {

    private org.joda.time.DateTime time;
    /**
     * Boxed, so a point can have no value.
     */
    private Float value;
    private boolean selected;
    private Object tag;
    private String label;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Object getTag() {
        return tag;
    }

    public Float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public org.joda.time.DateTime getTime() {
        return time;
    }

    public void setTime(org.joda.time.DateTime time) {
        this.time = time;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTag(Object what) {
        this.tag = what;
    }
}
