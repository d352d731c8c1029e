/*
 * Names input sections, each with a fixed label string returned by getLabel. Three labels differ
 * from their constant names, e.g. PLAN_PRESET has "PLANVORGABE".
 */
package com.gardaria.android.core.model.filter;

public enum InputSection {
    EDIT("EDIT"),
    DATA_INPUT("DATA_INPUT"),
    PLAN_PRESET("PLANVORGABE"),
    EXECUTION("AUSFÜHRUNG"),
    MUSCULATURE("MUSKULATUR");

    private String label;

    InputSection(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
