/*
 * Numpad widget for a duration entered as up to five digits and shown in an H:MM:SS template.
 * value holds only the typed digits. Every change calls updateKeys, which locks the keys at five
 * digits, and formatDuration, which redraws the template and tints the filled digits while the
 * rest stays placeholder. getValue reads the displayed text, not value. Unlike the time and number
 * views, it keeps reset and switch analytics on and can report training gestures.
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
import com.gardaria.android.documentation.training.callback.GestureCallback;
import com.gardaria.android.numpad.ValueType;
import com.gardaria.android.util.FormatUtil;

public class DurationInputView extends AbstractNumpadView {

    /**
     * The empty template, also shown after reset.
     */
    private static String initialValue = "0:00:00";

    public DurationInputView(ViewGroup parent, String value, final GestureCallback trainingTracker) {
        super(parent, value, initialValue, R.string.duration_with_info, ValueType.DURATION, trainingTracker);
    }


    @Override
    protected void setValueAndTitle(final String value, final int title) {

        String actualValue = value;
        // Keeps the last seven characters, the length of H:MM:SS; for example, "10:05:30" becomes
        // "0:05:30".
        if( value.length()>7) {
            // only take the last 7 characters of the value and display them.
            int substrLength = actualValue.length();
            actualValue = actualValue.substring(substrLength-7, substrLength);
        }

        // Removes the colons and strips leading zeros, so "0:05:30" becomes "00530" and then the
        // digits "530". A bare "0" counts as no input.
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
        formatDuration(this.value);
        updateKeys();
    }

    @Override
    protected void appendDigit(ViewGroup target) {
        CharSequence leftText = ((TextView) target.getChildAt(0)).getText();
        // The keys lock at five digits, which keeps value within the lengths formatDuration can
        // draw.
        if(value.length()<=6) {
            value += leftText.charAt(0);
            updateKeys();
            formatDuration(value);
        }
    }

    @Override
    public String getValue() {
        // Puts a zero in front of the display; for example, "0:05:30" becomes "00:05:30", and
        // after a reset the result is "00:00:00".
        return "0" + valueView.getText();
    }

    @Override
    protected void deleteLastDigit() {
        // Does nothing when value is empty; otherwise drops the last digit and redraws.
        if (value.length() > 0 ){
            value = value.substring(0, value.length() - 1);
            updateKeys();
            formatDuration(value);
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

        // The bottom-left key has no role here. INVISIBLE keeps its space so the grid stays
        // aligned.
        keyFourLeft.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void updateKeys() {
        // Five digits fill H:MM:SS; after that, delete is the only numpad key that still works.
        if(value.length()>=5){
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
     * Right-aligns the digits into "0:00:00" and tints from start to the end. For example, "530"
     * gives "0:05:30" with start 3, so "5:30" is blue-grey and "0:0" stays grey-dark. Any length
     * above five returns without touching the display.
     */
    private void formatDuration(String value) {
        String format = "";
        int start = 7;
        switch(value.length()){


            case 0:
                format = "0:00:00";
                break;
            case 1:
                format = "0:00:0" + value;
                start=6;
                break;
            case 2:
                format = "0:00:" + value;
                start = 5;
                break;
            case 3:
                format = "0:0" + value.substring(0,1) + ":" + value.substring(1,3);
                start = 3;
                break;
            case 4:
                format = "0:" + value.substring(0,2) + ":" + value.substring(2,4);
                start = 2;
                break;
            case 5:
                format = value.substring(0,1) + ":" + value.substring(1,3) + ":" + value.substring(3, 5);
                start = 0;
                break;
            default:
                return;

        }

        valueView.setTextColor(context.getResources().getColor(R.color.loox_grey_dark));
        Spannable spannable = new SpannableString(format);
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.loox_blue_grey_dark)), start, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        valueView.setText(spannable);

    }

}
