/*
 * Shows a titled value field that remembers the value it was created with, normalizes new values
 * to comma decimals and can restore the original value.
 */
package com.gardaria.android.analysis.body.view;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.util.TranslationUtil;

public class InputFieldView extends BaseWidget<LinearLayout> {

	/**
	 * Compared against in setValue and restored by resetValue.
	 */
	private String initialValue;

	public InputFieldView(int titleResource, String initialValueStr, ViewGroup parent) {
		super();

		this.initialValue = initialValueStr;

		view = inflateView(R.layout.default_inputfield, parent);

		((TextView) view.findViewById(R.id.default_inputview__title)).setText(TranslationUtil.getString(titleResource));
		((TextView) view.findViewById(R.id.default_inputview__value)).setText(initialValueStr);
	}

	/**
	 * Example: "72.5" becomes "72,5" and "72." becomes "72"; only one trailing comma is dropped. A
	 * null value throws on replace.
	 */
	public void setValue(String value) {

		// replace . by ,
		value = value.replace(".", ",");

		// remove , on the end
		if (!value.isEmpty() && value.charAt(value.length() - 1) == ',') {
			value = value.substring(0, value.length() - 1);
		}

		// A value equal to the initial one leaves the current text as it is, even if that text was
		// changed earlier.
		if (!value.equals(initialValue)) {
			((TextView) view.findViewById(R.id.default_inputview__value)).setText(value);
		}
	}

	public String getValue() {
		return ((TextView) view.findViewById(R.id.default_inputview__value)).getText().toString();
	}

	public void resetValue() {
		TextView valueView = (TextView) view.findViewById(R.id.default_inputview__value);
		valueView.setText(initialValue);
		// Besides restoring the text, the reset also sets the text color.
		valueView.setTextColor(context.getResources().getColor(R.color.loox_blue));
	}

}
