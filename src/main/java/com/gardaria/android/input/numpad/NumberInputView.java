/*
 * Numpad widget for a plain whole number of up to three digits. Unlike the other views, it edits
 * from the displayed text. appendDigit and deleteLastDigit read valueView, build the new text,
 * strip leading zeros and write it back. value is updated alongside and drives updateKeys and the
 * placeholder colour. initNumpad hides the switch button and splits the row between reset and OK.
 * No training tracker is given, and reset and switch analytics are off.
 */
package com.gardaria.android.input.numpad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.numpad.ValueType;
import com.gardaria.android.util.FormatUtil;

public class NumberInputView extends AbstractNumpadView {

    private static String initialValue = "0";

    public NumberInputView(ViewGroup parent, String value, final int title) {
        super(parent, value, initialValue, title, ValueType.LENGTH, null);
        // Set after super returns; this is fine because the flag is read only in button clicks,
        // which come later.
        this.clearOnReset = false;
    }


    @Override
    protected void setValueAndTitle(final String value, final int title) {

        this.value = value;
        ViewGroup valueContainer = (ViewGroup) this.view.findViewById(R.id.inputview__valuecontainer);
        LinearLayout scrubber = inflateViewAs(R.layout.inputview_input_numpad_values, valueContainer, LinearLayout.class);
        valueContainer.addView(scrubber);

        // set title
        TextView valueTitle = (TextView) scrubber.findViewById(R.id.inputview_values_title);
        valueTitle.setText(title);

        // set value
        valueView = (TextView) scrubber.findViewById(R.id.inputview_values__value);
        // The value is shown as given; only an exact "0" is greyed as a placeholder.
        valueView.setText(this.value);

        if(this.value.equals("0")) {
            setPlaceholder(true);
        }

        updateKeys();


    }

    @Override
    protected void appendDigit(ViewGroup target) {
        CharSequence leftText = ((TextView) target.getChildAt(0)).getText();
        // Builds on the displayed text; for example, "12" plus key "3" gives "123".
        String appended = "" + valueView.getText() + leftText;
        this.value = FormatUtil.stripLeadingZeros(String.valueOf(appended));

        // At three digits updateKeys locks the keys, so the display never grows past three.
        if(this.value.length()<=3) {
            updateKeys();
            valueView.setText(this.value);
        }

        if(!value.equals("0")) {
            setPlaceholder(false);
        }

    }

    @Override
    public String getValue() {
        // Returns the display, which reads "0" after a reset or after deleting down from a single
        // digit.
        return String.valueOf(valueView.getText());
    }

    @Override
    protected void initNumpad() {
        super.initNumpad();
        ((LinearLayout) view.findViewById(R.id.inputview_button_switchview).getParent()).setWeightSum(2F);
        View resetButton = view.findViewById(R.id.inputview_button_reset);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) resetButton.getLayoutParams();
        layoutParams.weight = 1F;
        resetButton.setLayoutParams(layoutParams);

        View okButton = view.findViewById(R.id.inputview_button_ok);
        LinearLayout.LayoutParams layoutParamsOk = (LinearLayout.LayoutParams) okButton.getLayoutParams();
        layoutParamsOk.weight = 1F;
        okButton.setLayoutParams(layoutParamsOk);

        view.findViewById(R.id.inputview_button_switchview).setVisibility(View.GONE);


    }

    @Override
    protected void deleteLastDigit() {
        CharSequence value = valueView.getText();
        // For example, "123" becomes "12". A single digit such as "7" falls back to "0", which is
        // shown as a placeholder.
        if(value.length()>1) {
            this.value = FormatUtil.stripLeadingZeros(String.valueOf(value.subSequence(0, value.length() - 1)));
            updateKeys();
            valueView.setText(this.value);
        } else {
            valueView.setText("0");
            this.value = "0";
        }

        if(!this.value.equals("0")) {
            setPlaceholder(false);
        } else {
            setPlaceholder(true);
        }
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

        keyFourLeft.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void updateKeys() {
        // Keys stay enabled below three digits; the empty value left by reset re-enables them.
        if(value.length()<3){
            enableKeys();
        } else {
            disableKeys();
        }
    }

    @Override
    protected void onLeftKey() {
        // no op
    }

    private void disableKeys() {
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

    private void enableKeys() {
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

}
