package com.gardaria.android.core.model.filter;

import com.gardaria.android.R;
import com.gardaria.android.callback.Dimensions;

/**
 * Only getLabelRes carries a resource; getDescriptionRes returns -1 rather than a resource id.
 */
public enum AdditionalWeight implements Dimensions {
    YES(R.string.additional_weight_yes),
    NO(R.string.additional_weight_no);

    private final int labelRes;

    AdditionalWeight(int labelRes) {
        this.labelRes = labelRes;
    }

    @Override
    public int getDescriptionRes() {
        return -1;
    }

    @Override
    public int getLabelRes() {
        return labelRes;
    }
}
