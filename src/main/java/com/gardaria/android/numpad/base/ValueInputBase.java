/*
 * Carries one int value, passed straight to the BaseEvent constructor.
 */
package com.gardaria.android.numpad.base;

import com.gardaria.android.f.event.BaseEvent;

public class ValueInputBase extends BaseEvent {

    public ValueInputBase(int value) {
        super(value);
    }

}
