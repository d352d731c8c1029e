/*
 * Notifies a listener that an exercise set was chosen, together with its training unit.
 */
package com.gardaria.android.documentation.training.callback;

import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.filter.TrainingUnit;

public interface ExerciseSetCallback {
    void onSetSelected(ExerciseSet set, TrainingUnit entity);
}
