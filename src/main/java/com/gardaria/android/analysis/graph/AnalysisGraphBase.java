/*
 * An empty BaseEvent subtype; it adds no fields or behaviour.
 */
package com.gardaria.android.analysis.graph;

import com.gardaria.android.f.event.BaseEvent;

public class AnalysisGraphBase extends BaseEvent {
}
