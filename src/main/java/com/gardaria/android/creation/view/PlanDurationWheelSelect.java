/*
 * Wheel picker for a plan's duration in weeks, where picker indexes are zero based and durations
 * one based. setWeeksByDuration() converts a duration to an index by subtracting one.
 */
package com.gardaria.android.creation.view;

import android.content.Context;
import android.util.AttributeSet;

import com.gardaria.android.core.view.element.WheelSelectView;

public class PlanDurationWheelSelect extends WheelSelectView {

	public PlanDurationWheelSelect(Context context) {
		super(context);
	}

	public PlanDurationWheelSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlanDurationWheelSelect(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void getPickerValue() {
		getPicker().getValue();
	}

	// picker index 0 is one week
	public void setWeeksByDuration(int value) {
		getPicker().setValue(value - 1);
	}
}
