/*
 * Plan states with integer codes 0 to 5 in declaration order.
 */
package com.gardaria.android.core.model.filter;

public enum PlanStatus {
    NOT_SET(0),
    ACTIVE(1),
    ARCHIVE(2),
    DELETE(3),
    CREATE(4),
    FAVORITE(5);

    private int value;

    PlanStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Compares the boxed argument with the autoboxed getValue result via equals, so fromValue(2)
     * gives ARCHIVE; null or an unknown code returns null.
     */
    public static PlanStatus fromValue(Integer value) {
        if (value != null) {
            for (PlanStatus e : values()) {
                if (value.equals(e.getValue())) {
                    return e;
                }
            }
        }
        return null;
    }
}
