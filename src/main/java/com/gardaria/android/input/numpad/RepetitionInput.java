/*
 * Numpad input for a repetition count: keys 1–9 and 0 append digits to the shown value, the
 * bottom-left key is hidden and does nothing, and deleteLastDigit removes the last digit. The
 * count is held both in the value field and in the TextView, and appendDigit and deleteLastDigit
 * read the TextView before they write both back. After each change updateKeys disables every digit
 * key once the value reaches two characters, so at most two digits can be typed. The placeholder
 * state follows whether the value is "0".
 */
package com.gardaria.android.input.numpad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.documentation.training.callback.GestureCallback;
import com.gardaria.android.numpad.ValueType;
import com.gardaria.android.util.FormatUtil;

public class RepetitionInput extends AbstractNumpadView {

	private static String initialValue = "0";

	public RepetitionInput(ViewGroup mainLayout, String startValue, GestureCallback callback) {
		super(mainLayout, startValue, initialValue, R.string.docu_input_title__repetitions, ValueType.REPETITION, callback);
	}

	/**
	 * disables all Buttons on the keyboard
	 */
	private void disableAllKeys() {
		disableButton(keyOneLeft);
		disableButton(keyOneCenter);
		disableButton(keyOneRight);
		disableButton(keyTwoLeft);
		disableButton(keyTwoCenter);
		disableButton(keyTwoRight);
		disableButton(keyThreeLeft);
		disableButton(keyThreeCenter);
		disableButton(keyThreeRight);
		disableButton(keyFourCenter);
	}

	/**
	 * enables all Buttons on the keyboard
	 */
	private void enableAllKeys() {
		enableButton(keyOneLeft);
		enableButton(keyOneCenter);
		enableButton(keyOneRight);
		enableButton(keyTwoLeft);
		enableButton(keyTwoCenter);
		enableButton(keyTwoRight);
		enableButton(keyThreeLeft);
		enableButton(keyThreeCenter);
		enableButton(keyThreeRight);
		enableButton(keyFourCenter);
	}

	@Override
	protected void setValueAndTitle(String startValue, int title) {
		// value must be set before the updateKeys call at the end, which reads its length to
		// decide whether the keys start enabled or disabled.
		this.value = startValue;

		ViewGroup valueContainer = (ViewGroup) view.findViewById(R.id.inputview__valuecontainer);

		// The numpad value layout is inflated into the container and its title and value TextViews
		// are looked up from it; valueView becomes the display that the other methods read from.
		LinearLayout valueLayout = inflateViewAs(R.layout.inputview_input_numpad_values, valueContainer, LinearLayout.class);
		valueContainer.addView(valueLayout);

		TextView titleView = (TextView) valueLayout.findViewById(R.id.inputview_values_title);
		titleView.setText(title);
		valueView = (TextView) valueLayout.findViewById(R.id.inputview_values__value);
		valueView.setText(value);
		
		//Placeholder must be set when value is 0
		if(value.equals("0") ) {
			setPlaceholder(true);
		}
		
		updateKeys();
	}

	@Override
	protected void appendDigit(ViewGroup pressedButton) {
		// The digit is the label of the key's first child, as set by setupKeys, so the pressed
		// key's text is appended to the displayed value, e.g. "4" then "2" gives "42".
		TextView sourceView = (TextView) pressedButton.getChildAt(0);
		CharSequence digit = sourceView.getText();

		StringBuilder builder = new StringBuilder();
		builder.append("").append(this.valueView.getText()).append(digit);
		this.value = builder.toString();

		value = FormatUtil.stripLeadingZeros(this.value);

		// Only values of at most two characters are shown; updateKeys reads the new value, so
		// reaching two digits disables every key.
		if (value.length() <= 2) {
			updateKeys();
			valueView.setText(value);
		}

		//Placeholder is only removed for a value other than 0
		if (!value.equals("0")) {
			setPlaceholder(false);
		}

	}

	@Override
	public String getValue() {
		// Returns the displayed text, not the value field.
		return String.valueOf(this.valueView.getText());
	}

	@Override
	protected void deleteLastDigit() {
		CharSequence valueString = this.valueView.getText();
		int length = valueString.length();

		// With two or more characters the last is dropped, e.g. "42" becomes "4"; a single
		// character falls back to "0" instead of an empty display.
		if (length > 1) {
			this.value = String.valueOf(valueString.subSequence(0, length - 1));
			this.value = FormatUtil.stripLeadingZeros(String.valueOf(this.value));

			updateKeys();
			this.valueView.setText(this.value);
		} else {
			this.valueView.setText("0");
			this.value = "0";
		}
		
		//Placeholder is shown while the value is 0
		if (!value.equals("0")) {
			setPlaceholder(false);
		} else {
			setPlaceholder(true);
		}
		

	}

	@Override
	protected void onLeftKey() {
		// do nothing
	}

	@Override
	protected void setupKeys() {
		setValueText(keyOneLeft, "1");
		setValueText(keyOneCenter, "2");
		setValueText(keyOneRight, "3");
		setValueText(keyTwoLeft, "4");
		setValueText(keyTwoCenter, "5");
		setValueText(keyTwoRight, "6");
		setValueText(keyThreeLeft, "7");
		setValueText(keyThreeCenter, "8");
		setValueText(keyThreeRight, "9");
		setValueText(keyFourCenter, "0");

		// The bottom-left key is hidden, which matches the empty onLeftKey.
		keyFourLeft.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void updateKeys() {
		// Uses the value field, not the display: "7" keeps all keys enabled, "42" disables them.
		if (this.value.length() >= 2) {
			disableAllKeys();
		} else {
			enableAllKeys();
		}

	}

}
