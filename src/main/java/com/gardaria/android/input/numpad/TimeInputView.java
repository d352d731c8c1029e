/*
 * Numpad widget for a clock time of up to four digits, drawn in an HH:MM template. value holds
 * only the typed digits. Each append or delete calls updateKeys, which locks the digit keys at
 * four, and formatTime, which right-aligns the digits into "00:00" and tints the filled part.
 * getValue returns the displayed text unchanged. Like the number view, it hides the switch button,
 * gives no training tracker and turns off reset and switch analytics.
 */
package com.gardaria.android.input.numpad;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.numpad.ValueType;
import com.gardaria.android.util.FormatUtil;

public class TimeInputView extends AbstractNumpadView {

    private static String initialValue = "00:00";

    public TimeInputView(ViewGroup parent, String value, final int title) {
        // The ValueType reaches only the reset and switch events, which clearOnReset = false then
        // suppresses.
        super(parent, value, initialValue, title, ValueType.DURATION, null);
        this.clearOnReset = false;
    }


    @Override
    protected void setValueAndTitle(final String value, final int title) {

        String actualValue = value;
        // Keeps the last five characters, the length of HH:MM; for example, "1:07:45" becomes
        // "07:45".
        if( value.length()>5) {
            // only take the last 5 characters of the value and display them.
            int substrLength = actualValue.length();
            actualValue = actualValue.substring(substrLength-5, substrLength);
        }

        // Removes the colons and strips leading zeros, so "07:45" becomes "0745" and then "745". A
        // bare "0" counts as no input.
        this.value = actualValue.replaceAll(":", "");
        this.value = FormatUtil.stripLeadingZeros(this.value);
        if(this.value.equals("0")){
            this.value = "";
        }


        ViewGroup valueContainer = (ViewGroup) view.findViewById(R.id.inputview__valuecontainer);
        LinearLayout scrubber = inflateViewAs(R.layout.inputview_input_numpad_values, valueContainer, LinearLayout.class);
        valueContainer.addView(scrubber);

        // set title
        TextView valueTitle = (TextView) scrubber.findViewById(R.id.inputview_values_title);
        valueTitle.setText(title);

        valueView = (TextView) scrubber.findViewById(R.id.inputview_values__value);
        formatTime(this.value);
        updateKeys();
    }

    @Override
    protected void appendDigit(ViewGroup target) {
        CharSequence leftText = ((TextView) target.getChildAt(0)).getText();
        // The lock at four digits keeps value within the lengths formatTime can draw.
        if(value.length()<=5) {
            value += leftText.charAt(0);
            updateKeys();
            formatTime(value);
        }
    }

    @Override
    public String getValue() {
        // Returns text such as "07:45"; after a reset it is the plain "00:00".
        return valueView.getText().toString();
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
        // Does nothing when value is empty; otherwise drops the last digit, so "745" becomes "74",
        // shown as "00:74".
        if (value.length() > 0 ){
            value = value.substring(0, value.length() - 1);
            updateKeys();
            formatTime(value);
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
        // Four digits fill HH:MM; after that, delete is the only numpad key that still works.
        if(value.length()>=4){
            disableKeys();
        } else {
            enableKeys();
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

    /**
     * For example, "745" gives "07:45" with start 1, so "7:45" is tinted blue-grey. With two
     * digits, start 2 tints the colon as well. Longer input returns without redrawing.
     */
    private void formatTime(String value) {
        String format = "";
        int start = 5;
        switch(value.length()){


            case 0:
                format = "00:00";
                break;
            case 1:
                format = "00:0" + value;
                start=4;
                break;
            case 2:
                format = "00:" + value;
                start = 2;
                break;
            case 3:
                format = "0" + value.substring(0,1) + ":" + value.substring(1,3);
                start = 1;
                break;
            case 4:
                format = value.substring(0,2) + ":" + value.substring(2,4);
                start = 0;
                break;
            default:
                return;
        }

        valueView.setTextColor(context.getResources().getColor(R.color.loox_grey_dark));
        Spannable spannable = new SpannableString(format);
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.loox_blue_grey_dark)), start, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        valueView.setText(spannable);

    }

}
