/*
 * Event that carries only a title string, returned unchanged by getTitle.
 */
package com.gardaria.android.d.a.label;

import com.gardaria.android.f.event.BaseEvent;

public class ValueItem extends BaseEvent {

	private String title;

	public ValueItem(String title) {
		super();
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

}
