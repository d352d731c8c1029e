/*
 * Event with no payload, posted on the EventBus by the back-to-training button.
 */
package com.gardaria.android.exercise.list.event;

import com.gardaria.android.f.event.BaseEvent;

public class BackToTrainingEvent extends BaseEvent {

}
