/*
 * Two user types with integer codes 0 and 1.
 */
package com.gardaria.android.core.model.filter;

public enum UserType {
    EXPERT(0),
    USER(1);

    private int value;

    UserType(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Uses Integer.equals against the boxed getValue result, so fromValue(0) gives EXPERT; null or
     * any other code gives null.
     */
    public static UserType fromValue(Integer value) {
        if (value != null) {
            for (UserType e:values()) {
                if (value.equals(e.getValue())) {
                    return e;
                }
            }
        }
        return null;
    }
}
