/*
 * Three value aggregation modes, each carrying a fixed integer code from 1 to 3.
 */
package com.gardaria.android.analysis.mode;

public enum ValueMode {
    SUM(1), BESTSET(2), SECONDARYVALUES(3);

    private int value;
    private ValueMode(int value) { this.value=value; }
    public int getValue() { return value; }
}
