/*
 * Provides a four-column swipe pad for a weight with up to three whole digits and a fraction.
 * applyValue splits the incoming "whole.fraction" string into three digits plus a fraction in
 * thousandths. handleTouch maps a touch to one column and cell. updateValueViews rebuilds
 * currentValue and the labels from the digits. The first three columns hold ten buttons each for
 * hundreds, tens and units; the fourth holds eight buttons from .000 to .875 in steps of 125.
 */
package com.gardaria.android.core.input.swipe;

import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.documentation.training.callback.GestureCallback;
import com.gardaria.android.numpad.ValueType;

import java.util.ArrayList;
import java.util.List;

public class WeightInput extends SwipeInputBase {


    public WeightInput(final ViewGroup container, final String value, final GestureCallback modeListener) {
        super(container, 4, value, "0", ValueType.WEIGHT, modeListener);
        contentView = inflateView(R.layout.inputview_input_swipe_weight, this.container);
        this.container.addView(contentView);
        super.addRowViews();
        LinearLayout inputViews = inflateView(R.layout.inputview_general_weight_values, valueContainer);
        valueContainer.addView(inputViews);
        super.addValueViews(); // init our values
        // set the title color for the panel
        TextView tv = view.findViewById(R.id.inputview_values_title);
        tv.setTextColor(context.getResources().getColor(R.color.loox_blue_grey_dark));
        // create the buttons
        cellRows.add(createDigitButtons(view.findViewById(R.id.inputview__row1), false));
        cellRows.add(createDigitButtons(view.findViewById(R.id.inputview__row2), false));
        cellRows.add(createDigitButtons(view.findViewById(R.id.inputview__row3), false));
        // Rows are added in digits order: hundreds, tens, units, then the fraction column.
        cellRows.add(createDecimalButtons(view.findViewById(R.id.inputview__row4)));
        // after creating and laying out the buttons, update the values, e.g. their state
        updateValueViews();
        // line up on the very first selected value
        showSelectedSnapLines(-1);
        observeLayout(contentView);
    }

    @Override
    protected void applyValue(String value) {
        // The fraction is scaled to thousandths by its length: "2.5" gives 500, "2.25" gives 250
        // and "2.125" stays 125.
        int thousandth = 0;
        if (value.split("\\.").length > 1) {
            thousandth = Integer.valueOf(value.split("\\.")[1]);
            switch (value.split("\\.")[1].length()) {
                case 1:
                    thousandth = thousandth * 100;
                    break;
                case 2:
                    thousandth = thousandth * 10;
                    break;
            }
        }
        // The whole part is right-aligned into three digits, e.g. "82.5" gives {0,8,2,500} and
        // ".5", with an empty whole part, gives {0,0,0,500}. Whole parts longer than three
        // characters match no case and leave digits as they were.
        value = value.split("\\.")[0];

        switch (value.length()) {
            case 0:
                this.digits = new int[]{0, 0, 0, thousandth};
                break;
            case 1:
                digits = new int[]{0, 0, Integer.valueOf(String.valueOf(value.charAt(0))), thousandth};
                break;
            case 2:
                digits = new int[]{0, Integer.valueOf(String.valueOf(value.charAt(0))), Integer.valueOf(String.valueOf(value.charAt(1))), thousandth};
                break;
            case 3:
                digits = new int[]{Integer.valueOf(String.valueOf(value.charAt(0))), Integer.valueOf(String.valueOf(value.charAt(1))), Integer.valueOf(String.valueOf(value.charAt(2))), thousandth};
        }
    }

    @Override
    public String getValue() {
        String[] s = String.valueOf(currentValue).split(".");
        return String.valueOf(currentValue).length() > 1 ? String.valueOf(currentValue) : s[0];
    }


    /**
     * after having been styled and applied the desired values to the index, update the snaplines
     */
    @Override
    protected void refreshCells() {
        updateCellStates(0, digits[0]);
        updateCellStates(1, digits[1]);
        updateCellStates(2, digits[2]);
        updateCellStates(3, digits[3]);
        snapToSelection();
    }

    /**
     * called after input changes via touch events to refresh the value's views like styles and text.
     */
    @Override
    protected void updateValueViews() {
        // For {0,8,2,500}, "082" parses to 82 and 500 * 0.001 adds 0.5, giving 82.5; a zero
        // fraction adds nothing and its label shows "000" to match the first fraction button.
        currentValue = Integer.valueOf(String.valueOf(digits[0]) + String.valueOf(digits[1]) + String.valueOf(digits[2]));
        if (digits[3] != 0) {
            currentValue = (float) (currentValue + digits[3] * 0.001);
        }
        valueViews.get(0).setText(String.valueOf(digits[0]));
        valueViews.get(1).setText(String.valueOf(digits[1]));
        valueViews.get(2).setText(String.valueOf(digits[2]));
        valueViews.get(3).setText(digits[3] == 0 ? "000" : String.valueOf(digits[3]));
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
        // Column bounds are 0 up to columnWidth, 1 up to half the width, 2 up to three times
        // columnWidth and 3 up to the full width; touches outside them return before any column is
        // highlighted.
        int absTouchX = (int) event.getRawX() - location[0];
        float touchX = absTouchX;
        if (touchX > 0 && absTouchX < columnWidth) column = 0;
        else if (absTouchX >= columnWidth && absTouchX < width / 2) column = 1;
        else if (absTouchX >= width / 2 && absTouchX < columnWidth * 3) column = 2;
        else if (absTouchX >= columnWidth * 3 && absTouchX < width) column = 3;
        else return; // bail
        highlightColumn(column);
        int absTouchY = (int) event.getRawY() - location[1];
        float columnHeight = rowHeight / 10f;
        float center = columnCenter(column);
        // Digit columns have ten cells of rowHeight / 10 counted from the top, so the digit equals
        // actualPos: with rowHeight 400 a touch at y 130 gives actualPos 3 and digit 3. The digit
        // is set only when the touch also lies within cellCenterOffset of the column centre, so a
        // touch near a column edge highlights without changing the value.
        if (column >= 0 && column < 3) {
            int actualPos = (int) (absTouchY / columnHeight);
            int selectedCell = 9 - actualPos; // 9 because it's inverted
            if (selectedCell >= 0 && selectedCell <= 9) {
                if (touchX > center - cellCenterOffset && touchX < center + cellCenterOffset) {
                    setDigit(column, 9 - selectedCell);
                    placeSnapLine(column, selectedCell);
                }
            }
        } else if (column == 3) {
            // The fraction column splits rowHeight into eight equal parts from the top at 125 per
            // step: with rowHeight 400 a touch at y 130 gives actualPos 2, selectedCell 5 and 250.
            int actualPos = (int) (absTouchY / (rowHeight / 8f));
            int selectedCell = 7 - actualPos; // 7 because it's inverted
            if (selectedCell >= 0 && selectedCell <= 7) {
                setDigit(column, ((7 - selectedCell) * 125));
                placeSnapLine(column, selectedCell);
            }
        }
    }

    private List<SwipeButton> createDigitButtons(final ViewGroup container, boolean createPlusOrMinus) {
        List<SwipeButton> buttons = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // True would label the first button "-"; every call here passes false.
            final String text = createPlusOrMinus && i == 0 ? "-" : String.valueOf(i);
            final SwipeButton swipeButton = new SwipeButton(container, text);
            container.addView(swipeButton.getView());
            buttons.add(swipeButton);
        }
        return buttons;
    }

    private List<SwipeButton> createDecimalButtons(final ViewGroup container) {
        List<SwipeButton> buttons = new ArrayList<>();
        int r = 0;
        for (int i = 0; i < 8; i++) {
            // Labels run .000, .125, .250 up to .875, each drawn with a "." prefix in 13sp text.
            final String text = r == 0 ? "000" : String.valueOf(r);
            final SwipeButton button = new SwipeButton(container, text, ".");
            button.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            TableRow.LayoutParams params;
            // The weights sum to 8: the two end rows get 0.8 each, 10% of the height, and the six
            // inner rows (80/6)/12.5 each, about 13.3%.
            if (i == 0 || i == 7) {
                params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 0, 10f / (100f / 8));
            } else {
                params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 0, (80f / 6) / (100f / 8));
            }
            button.getView().setLayoutParams(params);
            container.addView(button.getView());
            buttons.add(button);
            r += 125;
        }
        return buttons;
    }


}
