/*
 * Empty event posted once per second to advance the break timer.
 */
package com.gardaria.android.documentation.timer;

import com.gardaria.android.f.event.BaseEvent;

public class BreakTimerTickEvent extends BaseEvent {

    public BreakTimerTickEvent() {
    }
}
