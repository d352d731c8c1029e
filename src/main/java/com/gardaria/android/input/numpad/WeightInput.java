/*
 * Numpad input for a weight whose fraction is entered in steps of 125 thousandths. Before a comma
 * the keys type integer digits; once the comma is pressed, setupKeys relabels the digit keys to
 * three-digit fractions such as "125" or "875", leaves two keys blank and disabled, and a single
 * press appends a whole fraction. The hasDecimal flag, shared by onLeftKey, deleteLastDigit,
 * updateKeys and reset, selects which labels setupKeys applies, and updateKeys also limits the
 * integer part to three digits. The value is shown with a comma and returned with a dot.
 */
package com.gardaria.android.input.numpad;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.documentation.training.callback.GestureCallback;
import com.gardaria.android.numpad.ValueType;
import com.gardaria.android.util.FormatUtil;

public class WeightInput extends AbstractNumpadView {

	private static String initialValue = "0";

	/**
	 * Chooses between digit labels and fraction labels in setupKeys; set by onLeftKey and
	 * updateKeys when a comma is present, cleared when the comma is deleted or on reset.
	 */
	private boolean hasDecimal = false;

	public WeightInput(ViewGroup mainLayout, String startValue, GestureCallback callback) {
		super(mainLayout, startValue, initialValue, R.string.weight_with_unit, ValueType.WEIGHT, callback);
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
	 * enables the fraction buttons and disables all buttons that are irrelevant by entering a
	 * fraction of a kilogram
	 */
	private void enableFractionKeys() {
		enableButton(keyOneLeft);
		enableButton(keyOneCenter);
		enableButton(keyOneRight);
		enableButton(keyTwoCenter);
		enableButton(keyTwoRight);
		enableButton(keyThreeLeft);
		enableButton(keyThreeCenter);
		enableButton(keyFourCenter);

		disableButton(keyTwoLeft);
		disableButton(keyThreeRight);
		disableButton(keyFourLeft);
	}

	@Override
	protected void setValueAndTitle(String startValue, int title) {
		// Fractions are padded to three digits to match the fraction keys, e.g. "12.5" becomes
		// "12,500" and "12.25" becomes "12,250"; "12.0" pads to "000" and is shown as "12".
		startValue = startValue.replace(".", ",");
		String[] weightSplit = startValue.split(",");
		this.value = startValue;

		if(weightSplit.length > 1) {
			switch(weightSplit[1].length()) {
				case 1:
					weightSplit[1] = weightSplit[1] + "00";
					break;
				case 2:
					weightSplit[1] = weightSplit[1] + "0";
					break;
			}
			if(weightSplit[1].equals("000")) {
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
		// updateKeys switches to fraction labels when the start value has a comma, so "12,500"
		// opens with every key disabled.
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
		// In decimal mode the key label is a whole fraction, so "12," plus "375" gives "12,375";
		// the result then goes through FormatUtil.stripLeadingZeros.
		builder.append("").append(this.valueView.getText()).append(digit);
		this.value = builder.toString();

		value = FormatUtil.stripLeadingZeros(this.value);

		valueView.setText(value);

		//Placeholder is shown while the value is 0 or 0,000
		if (!value.equals("0") && !value.equals("0,000")) {
			setPlaceholder(false);
		} else {
			setPlaceholder(true);
		}

		updateKeys();
	}

	@Override
	public String getValue() {
		// The comma separator is only for display; callers get a dot, e.g. "12,375" becomes
		// "12.375".
		return String.valueOf(this.valueView.getText()).replace(",", ".");
	}

	@Override
	protected void deleteLastDigit() {
		CharSequence valueString = this.valueView.getText();
		int length = valueString.length();

		if (length > 1) {

			// Deleting a trailing comma ends decimal mode, so setupKeys restores the digit labels
			// first.
			if (valueString.charAt(length - 1) == ',') {
				hasDecimal = false;
				setupKeys();
			}

			//cut of characters. Only one character if there is no remainder, or after a comma was entered
			int cutOfValue = 1;
			if (String.valueOf(valueString).contains(",")) {
				if (valueString.charAt(length - 1) != ',') {
					cutOfValue = 3;
				}
			}
			// Cutting three characters removes a whole fraction at once, e.g. "12,375" becomes
			// "12,", and a second delete removes the comma to give "12".
			this.value = String.valueOf(valueString.subSequence(0, length - cutOfValue));

			String[] splitValues = this.value.split(",");

			// Stripping is skipped when the integer part is "0" and a comma remains, so "0,375"
			// cut to "0," keeps its zero.
			if (!this.value.contains(",") || !splitValues[0].equals("0")) {
				this.value = FormatUtil.stripLeadingZeros(this.value);
			}

			this.valueView.setText(this.value);
		} else {
			// With one character left the display falls back to "0" instead of becoming empty.
			this.valueView.setText("0");
			this.value = "0";
		}
		
		//Placeholder is shown while the value is 0 or 0,
		if (!value.equals("0") && !value.equals("0,")) {
			setPlaceholder(false);
		} else {
			setPlaceholder(true);
		}

		// updateKeys reads the new value, so "12," brings back the fraction keys and "12" the
		// digit keys.
		updateKeys();
	}

	@Override
	protected void onLeftKey() {
		// Appends the comma and enters decimal mode; setupKeys relabels the keys to fractions and
		// updateKeys enables the fraction keys, e.g. "12" becomes "12," with eight fraction keys
		// usable.
		this.value = valueView.getText() + ",";
		valueView.setText(value);
		hasDecimal = true;
		setupKeys();
		updateKeys();
		if (!value.equals("0,")) {
			setPlaceholder(false);
		} else {
			setPlaceholder(true);
		}
	}

	@Override
	protected void reset() {
		// Clears decimal mode so setupKeys restores the digit labels and re-enables the comma,
		// then enables the digit keys regardless of what updateKeys last set.
		super.reset();
		hasDecimal = false;
		setupKeys();
		enableDigitKeys();
	}

	@Override
	protected void setupKeys() {
		// The two blank fraction labels sit on keys that are disabled, and the comma key is
		// disabled while a comma is in the value.
		if (hasDecimal) {
			setValueText(keyOneLeft, "125");
			setValueText(keyOneCenter, "250");
			setValueText(keyOneRight, "375");
			setValueText(keyTwoLeft, "");
			setValueText(keyTwoCenter, "500");
			setValueText(keyTwoRight, "625");
			setValueText(keyThreeLeft, "750");
			setValueText(keyThreeCenter, "875");
			setValueText(keyThreeRight, "");
			setValueText(keyFourCenter, "000");
			setValueText(keyFourLeft, ","); //Komma

			disableButton(keyTwoLeft);
			disableButton(keyThreeRight);
			disableButton(keyFourLeft);
		} else {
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
			setValueText(keyFourLeft, ","); //Komma
			
			enableButton(keyTwoLeft);
			enableButton(keyThreeRight);
			enableButton(keyFourLeft);
		}
	}

	@Override
	protected void updateKeys() {
		// The default split drops a trailing empty string, so "12," gives a single part and keeps
		// the fraction keys enabled, while "12,375" has a three-character fraction and disables
		// every key.
		String[] splitValue = value.split(",");
		if (!value.contains(",")) {
			// Up to two integer digits the digit keys stay enabled; a third, as in "123", disables
			// them and leaves the comma key.
			if (splitValue[0].length() <= 2) {
				enableDigitKeys(); //Integer input is allowed
			} else {
				disableDigitKeys(); //decimal input is allowed
			}
		} else {
			// Any comma puts the view into decimal mode, so start values and deletes reach the
			// fraction labels without onLeftKey.
			hasDecimal = true;
			setupKeys();
			if (splitValue.length > 1 && splitValue[1].length() > 2) {
				disableAllKeys();
			} else {
				enableFractionKeys();
			}
		}
	}
}
