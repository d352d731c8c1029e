/*
 * Two genders, each with a numeric position, a one-letter code and a label resource. getTitle and
 * toString both return the code ("m" or "f"), and getDescriptionRes returns -1 for both constants.
 */
package com.gardaria.android.core.model.filter;

import com.gardaria.android.R;
import com.gardaria.android.callback.Dimensions;
import com.gardaria.android.callback.Labeled;

public enum Gender implements Labeled, Dimensions {
    MALE(0, "m", R.string.plans_formale),
    FEMALE(1, "f", R.string.plans_forfemale);

    private final int value;
    private final String code;
    private final int nameRes;

    Gender(int value, String code, int nameRes) {
        this.code = code;
        this.value = value;
        this.nameRes = nameRes;
    }

    @Override
    public int getDescriptionRes() {
        return -1;
    }

    @Override
    public int getLabelRes() {
        return nameRes;
    }

    @Override
    public String getTitle() {
        return code;
    }

    /**
     * Position follows value, so MALE is 0 and FEMALE is 1, matching declaration order.
     */
    @Override
    public int getPosition() {
        return value;
    }

    @Override
    public String toString() {
        return code;
    }
}
