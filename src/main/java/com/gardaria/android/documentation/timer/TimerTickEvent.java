package com.gardaria.android.documentation.timer;

import com.gardaria.android.f.event.BaseEvent;

/**
 * Event used for updating the timers.
 */
public class TimerTickEvent extends BaseEvent {
}
