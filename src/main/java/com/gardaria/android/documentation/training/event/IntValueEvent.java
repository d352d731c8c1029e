/*
 * Event carrying a single int value, fixed when it is constructed.
 */
package com.gardaria.android.documentation.training.event;

public class IntValueEvent extends com.gardaria.android.f.event.BaseEvent {


    private int value;

    public IntValueEvent(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
