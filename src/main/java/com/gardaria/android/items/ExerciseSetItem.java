/*
 * Event type with no state; the constructor takes an ExerciseSet and keeps no reference.
 */
package com.gardaria.android.items;

import com.gardaria.android.f.event.BaseEvent;
import com.gardaria.android.core.model.ExerciseSet;

public class ExerciseSetItem extends BaseEvent {

    public ExerciseSetItem(ExerciseSet set) {
    }
}
