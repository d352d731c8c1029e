/*
 * Event with a single expanded flag, set by its constructor and read through getExpanded.
 */
package com.gardaria.android.exercise.list.event;

import com.gardaria.android.f.event.BaseEvent;

public class ExpandEvent extends BaseEvent {

	private boolean expanded = false;

	public ExpandEvent(final boolean expanded) {
		this.expanded = expanded;
	}

	public boolean getExpanded() {
		return expanded;
	}
}
