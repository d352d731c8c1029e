package com.gardaria.android.items;

import com.gardaria.android.f.event.BaseEvent;

/**
 * Event that carries one arbitrary value, which may be null.
 */
public class ValueItem extends BaseEvent {
    private Object value;


    public ValueItem(Object value) {
        super();
        this.value = value;
    }


    /**
     * Returns the stored reference without casting it.
     */
    public Object getValue5() {
        return value;
    }
}
