/*
 * Provides a two-column swipe pad for a repetition count from 0 to 99, with ten digit buttons for
 * the tens and ten for the units. applyValue splits the incoming string into the digits array.
 * handleTouch sets one digit per touch. updateValueViews rebuilds currentValue from the digits and
 * writes each digit into its label.
 */
package com.gardaria.android.core.input.swipe;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.documentation.training.callback.GestureCallback;
import com.gardaria.android.numpad.ValueType;

import java.util.ArrayList;
import java.util.List;

public class RepetitionInput extends SwipeInputBase {


    public RepetitionInput(final ViewGroup container, final String value, final GestureCallback modeListener) {
        super(container, 2, value, "0", ValueType.REPETITION, modeListener);
        contentView = inflateView(R.layout.inputview_input_swipe_repetition, this.container);
        this.container.addView(contentView);
        super.addRowViews();
        LinearLayout inputViews = inflateView(R.layout.inputview_general_repetition_values, valueContainer);
        valueContainer.addView(inputViews);
        super.addValueViews(); // init our values
        // set the title color for the panel
        TextView tv = view.findViewById(R.id.inputview_values_title);
        tv.setTextColor(context.getResources().getColor(R.color.loox_blue_grey_dark));
        // create the buttons
        cellRows.add(createDigitButtons(view.findViewById(R.id.inputview__row1), false));
        cellRows.add(createDigitButtons(view.findViewById(R.id.inputview__row2), false));
        // after creating and laying out the buttons, update the values, e.g. their state
        updateValueViews();
        // line up on the selection
        showSelectedSnapLines(-1);
        observeLayout(contentView);
    }


    @Override
    protected void applyValue(String value) {
        // Right-aligns the string into two digits: "" gives {0,0}, "7" gives {0,7}, "42" gives
        // {4,2}. Three or more characters match no case and leave digits as they were, and a
        // non-digit character makes Integer.valueOf throw NumberFormatException.
        switch (value.length()) {
            case 0:
                digits = new int[]{0, 0};
                break;
            case 1:
                digits = new int[]{0, Integer.valueOf(String.valueOf(value.charAt(0)))};
                break;
            case 2:
                digits = new int[]{Integer.valueOf(String.valueOf(value.charAt(0))), Integer.valueOf(String.valueOf(value.charAt(1)))};
        }
    }

    @Override
    public String getValue() {
        // The int cast drops any fraction of currentValue, so the text never has a decimal point.
        return String.valueOf((int) currentValue);
    }


    /**
     * after having been styled and applied the desired values to the index, update the snaplines
     */
    @Override
    protected void refreshCells() {
        updateCellStates(0, digits[0]);
        updateCellStates(1, digits[1]);
        snapToSelection();


    }

    /**
     * called after input changes via touch events to refresh the value's views like styles and text.
     */
    @Override
    protected void updateValueViews() {
        // Joins and parses the digit texts, e.g. {0,7} becomes "07" and then 7; styles are reset
        // only above zero, so a zero keeps its current styling.
        currentValue = Integer.valueOf(String.valueOf(digits[0]) + String.valueOf(digits[1]));
        valueViews.get(0).setText(String.valueOf(digits[0]));
        valueViews.get(1).setText(String.valueOf(digits[1]));
        if (currentValue > 0) {
            resetValueStyles();
        }
    }

    /**
     * will invoke finger click/touch.
     *
     * @param event MotionEvent
     */
    @Override
    protected void handleTouch(MotionEvent event) {
        int column;
        // X is taken relative to the pad's screen origin in location; the left half is column 0,
        // the right half column 1, and anything else is ignored.
        float touchX = event.getRawX() - location[0];
        float columnHeight = rowHeight / 10f;
        float columnWidth = width / 2;
        if (touchX >= 0 && touchX < columnWidth) column = 0;
        else if (touchX >= columnWidth && touchX <= width) column = 1;
        else return;
        highlightColumn(column);
        int touchY = (int) event.getRawY() - location[1];
        // Ten cells of rowHeight / 10 are counted from the top, so the digit set equals actualPos:
        // with rowHeight 500 a touch at y 130 gives actualPos 2, selectedCell 7 and digit 2.
        // Touches below the pad give a negative selectedCell and are dropped.
        int actualPos = (int) (touchY / columnHeight);
        int selectedCell = 9 - actualPos; // 9 because it's inverted
        if (selectedCell >= 0 && selectedCell <= 9) {
            setDigit(column, 9 - selectedCell);
            placeSnapLine(column, selectedCell);
        }
    }

    private List<SwipeButton> createDigitButtons(final ViewGroup container, boolean negative) {
        List<SwipeButton> buttons = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            final String text = negative && i == 0 ? "-" : String.valueOf(i);
            final SwipeButton swipeButton = new SwipeButton(container, text);
            container.addView(swipeButton.getView());
            buttons.add(swipeButton);
        }
        return buttons;
    }


}
