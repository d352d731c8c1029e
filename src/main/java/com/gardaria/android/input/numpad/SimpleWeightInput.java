/*
 * Numpad input for a weight with one decimal place, written with a comma while editing and
 * returned with a dot. Digits are appended to the displayed text, the bottom-left key adds a
 * comma, and deleteLastDigit removes the last character; each path ends in updateKeys, which uses
 * the value field to decide which keys are usable. The hasDecimal flag is shared between these
 * paths and setupKeys, where it decides whether the comma key is enabled. The integer part is
 * limited to three typed digits and the fraction to one, after which every key is disabled.
 */
package com.gardaria.android.input.numpad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.numpad.ValueType;
import com.gardaria.android.util.FormatUtil;

/**
 * Inputview for the simple weight Input. It allows to enter a decimal value of
 * the weight.
 * The value that is returned is formatted with a dot instead of a comma.
 *
 */
public class SimpleWeightInput extends AbstractNumpadView {

	private static String initialValue = "0";

	/**
	 * Set once a comma is in the value, by onLeftKey and updateKeys; cleared when the comma is
	 * deleted or on reset. setupKeys reads it to disable or enable the comma key.
	 */
	private boolean hasDecimal = false;

	public SimpleWeightInput(ViewGroup mainLayout, String startValue, int title) {
		super(mainLayout, startValue, initialValue, title, ValueType.WEIGHT, null);
		clearOnReset = false;
	}

	/**
	 * disables all Buttons on the keyboard, including the comma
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
		disableButton(keyFourLeft);
	}

	/**
	 * disables all digit buttons
	 */
	private void disableDigitKeys() {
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
	 * enables all digit buttons
	 */
	private void enableDigitKeys() {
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

	/**
	 * enables all digit buttons and disables the comma while entering a
	 * fraction of a kilogram
	 */
	private void enableFractionKeys() {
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
		disableButton(keyFourLeft);
	}

	@Override
	protected void setValueAndTitle(String startValue, int title) {
		// Start values may use a dot or a comma; both become a comma. A fraction of exactly "0" is
		// dropped, so "12.0" shows as "12", while "12.5" shows as "12,5"; a value without a
		// fraction is kept as given.
		startValue = startValue.replace(".", ",");
		String[] weightSplit = startValue.split(",");
		this.value = startValue;

		if (weightSplit.length > 1) {
			if (weightSplit[1].equals("0")) {
				this.value = weightSplit[0];
			} else {
				this.value = weightSplit[0] + "," + weightSplit[1];
			}
		}

		ViewGroup valueContainer = (ViewGroup) view.findViewById(R.id.inputview__valuecontainer);

		LinearLayout valueLayout = inflateViewAs(R.layout.inputview_input_numpad_values, valueContainer, LinearLayout.class);
		valueContainer.addView(valueLayout);

		TextView titleView = (TextView) valueLayout.findViewById(R.id.inputview_values_title);
		titleView.setText(title);
		valueView = (TextView) valueLayout.findViewById(R.id.inputview_values__value);
		valueView.setText(this.value);
		// updateKeys reads this.value, so a start value like "12,5" at once sets hasDecimal and
		// disables every key.
		updateKeys();

		
		//Placeholder must be set when value is 0
		if(value.equals("0") ) {
			setPlaceholder(true);
		}
	}

	@Override
	protected void appendDigit(ViewGroup pressedButton) {
		TextView sourceView = (TextView) pressedButton.getChildAt(0);
		CharSequence digit = sourceView.getText();

		StringBuilder builder = new StringBuilder();
		
		// The pressed key's label is appended to the displayed text and passed through
		// FormatUtil.stripLeadingZeros before it becomes both the value and the display.
		builder.append("").append(this.valueView.getText()).append(digit);
		
		this.value = builder.toString();
		this.value = FormatUtil.stripLeadingZeros(this.value);

		valueView.setText(this.value);

		// Both "0" and "0,0" count as an empty weight and keep the placeholder shown.
		if (!this.value.equals("0") && !this.value.equals("0,0")) {
			setPlaceholder(false);
		} else {
			setPlaceholder(true);
		}

		// updateKeys comes last so the key states follow the new value, e.g. "12,3" disables every
		// key.
		updateKeys();
	}

	@Override
	public String getValue() {
		// The display uses a comma as separator; callers get a dot, so "12,5" is returned as
		// "12.5".
		return this.valueView.getText().toString().replace(",", ".");
	}

	@Override
	protected void initNumpad() {
		super.initNumpad();		
		
		// The parent of the switch button gets a weight sum of 2; reset and OK each get weight 1
		// against it, and the switch button is removed from layout with GONE.
		LinearLayout bottom = (LinearLayout) view.findViewById(R.id.inputview_button_switchview).getParent();
		bottom.setWeightSum(2.0f);
		
		LinearLayout.LayoutParams params;
		
		final View btnReset = view.findViewById(R.id.inputview_button_reset);		
		params = (LinearLayout.LayoutParams)btnReset.getLayoutParams();	
		params.weight = 1.0f;
		btnReset.setLayoutParams(params);
		
		final View btnOk = view.findViewById(R.id.inputview_button_ok);		
		params = (LinearLayout.LayoutParams)btnOk.getLayoutParams();
		params.weight = 1.0f;
		btnOk.setLayoutParams(params);
		
		final View btnSwitch = view.findViewById(R.id.inputview_button_switchview);
		btnSwitch.setVisibility(View.GONE);
		
	}

	@Override
	protected void deleteLastDigit() {
		CharSequence valueString = this.valueView.getText();
		int length = valueString.length();

		if (length > 1) {

			// Deleting a trailing comma leaves decimal mode, so setupKeys re-enables the comma key
			// before the cut.
			if (valueString.charAt(length - 1) == ',') {
				hasDecimal = false;
				setupKeys();
			}

			// cut off the last character
			int cutOfValue = 1;
			
			if (String.valueOf(valueString).contains(",")) {
				if (valueString.charAt(length - 1) != ',') {
					cutOfValue = 1;
				}
			}
			
			// One character is removed on this path, e.g. "12,5" becomes "12," and "12," becomes
			// "12".
			this.value = String.valueOf(valueString.subSequence(0, length - cutOfValue));

			String[] splitValues = this.value.split(",");

			// Leading zeros are stripped except when the integer part is "0" and a comma remains,
			// so "0,5" cut to "0," keeps its zero.
			if (!this.value.contains(",") || !splitValues[0].equals("0")) {
				this.value = FormatUtil.stripLeadingZeros(this.value);
			}

			this.valueView.setText(this.value);
		} else {
			// A single remaining character is replaced by "0" rather than an empty display.
			this.valueView.setText("0");
			this.value = "0";
		}
		// After a delete, "0" and "0," show the placeholder; any other value hides it.
		if (!this.value.equals("0") && !this.value.equals("0,")) {
			setPlaceholder(false);
		} else {
			setPlaceholder(true);
		}

		updateKeys();
	}

	@Override
	protected void onLeftKey() {
		// The comma is appended to the displayed text, e.g. "12" becomes "12,"; setupKeys then
		// disables the comma key and updateKeys enables the digits for the one decimal digit.
		this.value = valueView.getText() + ",";
		valueView.setText(this.value);
		hasDecimal = true;
		setupKeys();
		updateKeys();
		if (!this.value.equals("0,")) {
			setPlaceholder(false);
		} else {
			setPlaceholder(true);
		}
	}

	@Override
	protected void reset() {
		// After the base reset the decimal state is cleared, setupKeys re-enables the comma key
		// and the digit keys are enabled, whatever state updateKeys left them in.
		super.reset();
		hasDecimal = false;
		setupKeys();
		enableDigitKeys();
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
		setValueText(keyFourLeft, ","); // Komma

		// The comma key can be used only once per value.
		if (hasDecimal) {
			disableButton(keyFourLeft);
		} else {
			enableButton(keyFourLeft);
		}

	}

	@Override
	protected void updateKeys() {
		String[] splitValue = this.value.split(",", -1);
		if (!this.value.contains(",")) {
			// Without a comma, three integer digits disable the digits and leave only the comma
			// key, e.g. "123" disables them while "12" keeps them.
			if (splitValue[0].length() >= 3) {
				disableDigitKeys(); // decimal input is allowed
			} else {
				enableDigitKeys(); // integer input is allowed
			}
		} else {
			// A comma in the value forces decimal mode even when it came from a start value, so
			// setupKeys disables the comma key.
			hasDecimal = true;
			setupKeys();
			// split keeps the trailing empty string, so "12," gives an empty decimal part and the
			// digit keys are enabled for the decimal digit.
			if (splitValue.length > 1) {
				// One decimal digit is the limit: a non-empty fraction disables every key
				// including the comma.
				if (splitValue.length > 1 && splitValue[1].length() > 0) {
					disableAllKeys();
				} else {
					enableFractionKeys();
				}
			}
		}
	}
}
