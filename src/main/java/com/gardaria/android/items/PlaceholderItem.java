/*
 * Marker subclass of BaseEvent with no fields or behaviour of its own.
 */
package com.gardaria.android.items;

import com.gardaria.android.f.event.BaseEvent;

public class PlaceholderItem extends BaseEvent {
}
