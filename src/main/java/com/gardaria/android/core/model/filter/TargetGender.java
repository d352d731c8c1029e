/*
 * Audience genders with a numeric value, a text key and, via getCode, a short code. fromValue and
 * fromKey map stored numbers and keys back to constants; on no match the first returns null and
 * the second returns a caller-chosen fallback. The enum travels through Parcelable by constant
 * name.
 */
package com.gardaria.android.core.model.filter;

import android.os.Parcel;
import android.os.Parcelable;

public enum TargetGender implements Parcelable {
    NOTSET(-1, "unknown"),
    MALE(0, "male"),
    FEMALE(1, "female"),
    BOTH(2, ""),;

    private int value;
    private final String key;

    TargetGender(int value, String key) {
        this.value = value;
        this.key = key;
    }

    public int getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    /**
     * The code is derived from the constant rather than stored: BOTH maps to "all", MALE to "m"
     * and FEMALE to "f", while NOTSET falls to the default branch.
     */
    public String getCode() {
        switch (this) {
            case BOTH:
                return "all";
            case MALE:
                return "m";
            case FEMALE:
                return "f";
            default:
                return "";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    /**
     * Uses Integer.equals against the autoboxed value, so fromValue(-1) gives NOTSET and
     * fromValue(2) gives BOTH. Null or unknown numbers return null.
     */
    public static TargetGender fromValue(Integer value) {
        if (value != null) {
            for (TargetGender e : values()) {
                if (value.equals(e.getValue())) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Requires an exact, case-sensitive match on key. A null or unmatched key returns the notSet
     * argument, so the result can be null only if the caller passes null there. Example:
     * fromKey("female", NOTSET) gives FEMALE, but fromKey("Female", NOTSET) gives NOTSET.
     */
    public static TargetGender fromKey(String key, TargetGender notSet) {
        if (key != null) {
            for (TargetGender e : values()) {
                if (e.key.equals(key)) {
                    return e;
                }
            }
        }
        return notSet;
    }

    public static final Parcelable.Creator<TargetGender> CREATOR = new Parcelable.Creator<TargetGender>() {
        @Override
        public TargetGender createFromParcel(Parcel parcel) {
            return TargetGender.valueOf(parcel.readString());
        }

        @Override
        public TargetGender[] newArray(int size) {
            return new TargetGender[size];
        }
    };
}
