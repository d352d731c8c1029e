/*
 * Marker event with no payload, posted when an exercise timer page is expanded.
 */
package com.gardaria.android.documentation.training.event;

public class DocumentationStartedEvent extends com.gardaria.android.f.event.BaseEvent {
}
