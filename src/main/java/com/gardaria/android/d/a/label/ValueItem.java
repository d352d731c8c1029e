package com.gardaria.android.d.a.label;

import com.gardaria.android.f.event.BaseEvent;

/**
 * Event that carries a single string value, stored as given.
 */
public class ValueItem extends BaseEvent {

	private String value2;

	public ValueItem(String value2) {
		super();
		this.value2 = value2;
	}

	public String getValue2() {
		return value2;
	}

}
