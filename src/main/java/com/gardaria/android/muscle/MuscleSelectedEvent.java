package com.gardaria.android.muscle;

import com.gardaria.android.f.event.BaseEvent;

/**
 * Posted on the EventBus after the muscle navigator loads with a preselected id.
 */
public class MuscleSelectedEvent extends BaseEvent {

    private int muscleId;

    public MuscleSelectedEvent(int muscleId) {
        this.muscleId = muscleId;
    }

    public int getMuscleId() {
        return muscleId;
    }

}
