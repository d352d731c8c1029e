/*
 * Marker event with no payload. Only its type carries meaning to subscribers.
 */
package com.gardaria.android.exercise.list.event;

import com.gardaria.android.f.event.BaseEvent;

public class ShowDetailsEvent extends BaseEvent {

}
