/*
 * Wraps an inflated label that shows a prefix followed by its value and keeps a selected flag,
 * colouring the text white when selected, blue otherwise, or grey through greyOut.
 */
package com.gardaria.android.core.input.swipe;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.core.view.BaseWidget;

public class SwipeButton extends BaseWidget<RelativeLayout> {

    private final TextView textView;
    private boolean selected;
    private String value;

    public SwipeButton(final ViewGroup container, final String value) {
        this(container, value, "");
    }

    public void setSelected(final boolean isSelected) {
        if (isSelected) {
            textView.setTextColor(context.getResources().getColor(R.color.loox_white));
            this.selected = true;
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.loox_blue));
            this.selected = false;
        }
    }

    public TextView getTextView() {
        return textView;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    /*
     * colours the button grey to mark it as unavailable.
     */
    public void greyOut() {
        // Only the colour changes; the selected flag keeps its value.
        textView.setTextColor(context.getResources().getColor(R.color.loox_blue_grey));
    }


    public SwipeButton(final ViewGroup container, final String value, final String prefix) {
        this.value = value;
        view = inflateView(R.layout.inputview_input_swipe_buttontext, container);
        textView = view.findViewById(R.id.inputview_value_element__text);
        // The prefix is only displayed: prefix "." with value "125" reads ".125" while getValue
        // returns "125".
        textView.setText(prefix + value);
    }


}
