/*
 * Event type derived from BaseEvent that declares an accessor for an Exercise.
 */
package com.gardaria.android.core.exercise;

import com.gardaria.android.f.event.BaseEvent;
import com.gardaria.android.core.model.Exercise;

public class ExerciseHolder extends BaseEvent {
    public Exercise getExercise() {
        throw null;
    }
}
