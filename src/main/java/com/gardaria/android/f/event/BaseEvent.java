/*
 * Base for bus events, holding an int value that is -1 unless given.
 */
package com.gardaria.android.f.event;

public class BaseEvent {
    private int value = -1;

    public int getValue() {
        return value;
    }

    public BaseEvent() {
    }

    public BaseEvent(int value) {
        this.value = value;
    }
}
