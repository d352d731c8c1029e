/*
 * Number picker that reports programmatic changes to optional listeners: after setDisplayedValues
 * it passes the new labels to a DisplayedValuesListener, and after setValue it passes the old and
 * requested values to a ValueListener. Each slot holds one callback, so setting another replaces
 * the first.
 */
package com.gardaria.android.core.view.element;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class CustomNumberPicker extends NumberPicker {
	
	private DisplayedValuesListener displayedValueSetCallback;

	public CustomNumberPicker(Context context) {
		super(context);
	}
	
	public CustomNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(21)
	public CustomNumberPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void setDisplayedValueSetCallback(DisplayedValuesListener displayedValuesSetCallback){
		this.displayedValueSetCallback = displayedValuesSetCallback;
	}
	
	@Override
	public void setDisplayedValues(String[] displayedValues) {
		super.setDisplayedValues(displayedValues);
		if(displayedValueSetCallback != null){
			// Receives the same array that was passed in, null included.
			displayedValueSetCallback.onDisplayedValuesSet(displayedValues);
		}
	}
	
	//SETVALUECALLBACK
	private ValueListener valueSetCallback;
	
	
	@Override
	public void setValue(int value) {
		// Read before the super call, because afterwards getValue already returns the new value.
		int oldValue = getValue();
		super.setValue(value);
		if(valueSetCallback != null){
			// The listener gets the argument as passed, not the value the picker settled on; with
			// a range of 0 to 9, setValue(12) reports 12 while the picker itself keeps an in-range
			// value.
			valueSetCallback.onValueSet(oldValue, value);
		}
	}
	
	public void setValueSetCallback(ValueListener valueSetCallback){
		this.valueSetCallback = valueSetCallback;
	}
	
	
	
	// INTERFACES
	public interface DisplayedValuesListener{
		public void onDisplayedValuesSet(String[] values);
	}
	
	public interface ValueListener{
		public void onValueSet(int oldValue, int newValue);
	}
	
}
