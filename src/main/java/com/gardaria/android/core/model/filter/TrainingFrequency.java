/*
 * Seven training frequencies with zero-based positions and name resources; FrequencyLevel groups
 * them into bands.
 */
package com.gardaria.android.core.model.filter;

import com.gardaria.android.R;
import com.gardaria.android.callback.Labeled;

public enum TrainingFrequency implements Labeled {
    FREQUENCY_1(0, R.string.training_frequency_1),
    FREQUENCY_2(1, R.string.training_frequency_2),
    FREQUENCY_3(2, R.string.training_frequency_3),
    FREQUENCY_4(3, R.string.training_frequency_4),
    FREQUENCY_5(4, R.string.training_frequency_5),
    FREQUENCY_6(5, R.string.training_frequency_6),
    FREQUENCY_7(6, R.string.training_frequency_7);

    private final int value;
    private final int nameRes;

    TrainingFrequency(int value, int nameRes) {
        this.value = value;
        this.nameRes = nameRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    @Override
    public String getTitle() {
        // The title is one-based: FREQUENCY_1, at position 0, gives "1". toString returns the same
        // text, so FREQUENCY_7 prints as "7".
        return String.valueOf(value + 1);
    }

    @Override
    public int getPosition() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(getTitle());
    }
}
