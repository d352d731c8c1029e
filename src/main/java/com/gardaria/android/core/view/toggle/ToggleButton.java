/*
 * A single text button for a toggle bar, built from a label, its index in the bar and a position
 * constant. It shows selected and deselected states by applying one of two styles held in a
 * StylePair, and the position picks a left, centre or right placement style passed into that pair.
 * A click hands the button itself to one ClickListener, and the bar decides which button becomes
 * selected.
 */
package com.gardaria.android.core.view.toggle;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.element.CustomTextButton;
import com.gardaria.android.ui.buttons.ButtonPalette;
import com.gardaria.android.ui.buttons.Placement;
import com.gardaria.android.ui.styles.StylePair;
import com.gardaria.android.ui.styles.ViewStyle;
import com.gardaria.android.util.DeviceUtil;

import java.util.Locale;

/**
 * A single button inside a {@link ToggleBar}.
 */
public class ToggleButton extends BaseWidget<CustomTextButton> implements View.OnClickListener {
    /**
     * Position constants taken by the constructor; ToggleBar gives LEFT to the first button, RIGHT
     * to the last and CENTER to the rest.
     */
    public static final int CENTER = 1;
    public static final int RIGHT = 2;
    public static final int LEFT = 0;

    /**
     * Stored as passed, not upper-cased, so getLabel returns the original text while the button
     * displays it in capitals.
     */
    private String label;

    private int index;
    /**
     * styles for selected and deselected buttons
     */
    private StylePair style;

    private ClickListener clickListener;

    public ToggleButton(String label, int index, int position) {
        this.label = label;
        this.index = index;
        // Built before the view exists, since the deselect call at the end of the constructor
        // applies it.
        this.style = createStyle(position);

        view = new CustomTextButton(context);


        view.setText(label.toUpperCase(Locale.getDefault()));

        // The dimension resource is already resolved to pixels, hence COMPLEX_UNIT_PX; a unit such
        // as sp would scale it again.
        float size = LooxApplication.getContext()
                .getResources().getDimension(R.dimen.loox_copy);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        view.setTypeface(null, Typeface.BOLD);
        view.setPadding(0, DeviceUtil.dpToPixelsBoxed(2), 0, 0);
        view.setGravity(Gravity.CENTER);

        // Weight 1 with MATCH_PARENT lets the buttons in the container share its space; the height
        // is fixed at 40dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DeviceUtil.dpToPixelsBoxed(40), 1f);

        view.setLayoutParams(layoutParams);

        view.setOnClickListener(this);

        //deselect by default
        deselect();

        // The description carries the index, e.g. the third button gets ui_test_toggle_button_2,
        // so tests can find each button.
        view.setContentDescription("ui_test_toggle_button_" + index);
    }


    /**
     * Only the displayed text changes; label and index stay as built, so getLabel still returns
     * the constructor label.
     */
    public void setText(String text){
       view.setText(text.toUpperCase(Locale.getDefault()));
    }


    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }

    public void select() {
        // The first style of the pair is the pressed white button style and the second, used by
        // deselect, the plain white one.
        style.getFirst().applyTo(view);
    }

    public void deselect() {
        style.getSecond().applyTo(view);
    }

    @Override
    public void onClick(View v) {
        // Passes this button so a single listener can read its index and label.
        clickListener.onButtonClick(this);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }


    private StylePair createStyle(int position) {
        ViewStyle selectedStyle = ButtonPalette.WHITE_BUTTON_PRESSED.createStyle();
        ViewStyle defaultStyle = ButtonPalette.WHITE_BUTTON.createStyle();

        ViewStyle positionStyle;

        switch (position) {
            case LEFT:
                positionStyle = Placement.LEFT.createStyle();
                break;
            case RIGHT:
                positionStyle = Placement.RIGHT.createStyle();
                break;
            // Any unknown position value falls through default into CENTER.
            default:
            case CENTER:
                positionStyle = Placement.CENTER.createStyle();
                break;
        }


        return new StylePair(
                selectedStyle,
                defaultStyle,
                positionStyle);

    }


    public abstract static class ClickListener {
        public abstract void onButtonClick(ToggleButton button);
    }
}
