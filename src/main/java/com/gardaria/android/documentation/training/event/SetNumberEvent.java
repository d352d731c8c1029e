/*
 * Event carrying a set number; ExerciseTimerPage posts its own set number when it is expanded.
 */
package com.gardaria.android.documentation.training.event;

public class SetNumberEvent extends com.gardaria.android.f.event.BaseEvent {


    private int setNumber;

    public SetNumberEvent(int setNumber){
        this.setNumber = setNumber;
    }

    public int getSetNumber() {
        return setNumber;
    }
}
