/*
 * Payload-free event; BreakTimerView subscribes to it to cancel its bar animation and move back
 * out of view.
 */
package com.gardaria.android.documentation.training.event;

public class StopAnimationEvent extends com.gardaria.android.f.event.BaseEvent {
}
