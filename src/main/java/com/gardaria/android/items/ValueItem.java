/*
 * Event carrying one arbitrary tag object, set at construction and exposed through getTag with no
 * setter.
 */
package com.gardaria.android.items;

import com.gardaria.android.f.event.BaseEvent;

public class ValueItem extends BaseEvent {
    private Object tag;


    public ValueItem(Object tag) {
        super();
        this.tag = tag;
    }


    public Object getTag() {
        return tag;
    }
}
