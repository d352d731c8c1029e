/*
 * Grades how much something changed into three levels with boxed integer codes 0 to 2.
 */
package com.gardaria.android.core.model.filter;

public enum ChangeLevel {
    NO_CHANGES(0),
    MINIMAL_CHANGE(1),
    COMPLETELY_CHANGED(2);

    private Integer value;

    ChangeLevel(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Matches with Integer.equals, so fromValue(1) gives MINIMAL_CHANGE; null or any code outside
     * 0..2 yields null instead of an exception.
     */
    public static ChangeLevel fromValue(Integer value) {
        if (value != null) {
            for (ChangeLevel e : values()) {
                if (value.equals(e.getValue())) {
                    return e;
                }
            }
        }
        return null;
    }
}
