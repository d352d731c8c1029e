/*
 * Update kinds, each tied to a short code string.
 */
package com.gardaria.android.core.model.filter;

public enum UpdateType {
    UPDATE_FORCE("uforc"),
    UPDATE_SOFT("usoft"),
    BLOCK("block"),
    INFO("info");

    private String code;

    UpdateType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Requires an exact, case-sensitive match on code, so "usoft" gives UPDATE_SOFT; null or an
     * unknown code gives null.
     */
    public static UpdateType fromCode(String code) {
        if (code != null) {
            for (UpdateType e : values()) {
                if (code.equals(e.getCode())) {
                    return e;
                }
            }
        }
        return null;
    }
}
