/*
 * Lets the user enter a duration by swiping over four columns: the hour digit, the tens of
 * minutes, the units of minutes, and seconds in steps of five. Each column's current pick lives in
 * digits, indexed the same way as cellRows and valueViews from the base class. applyValue parses
 * an incoming "0H:MM:SS" string into digits, handleTouch maps a touch to a column and a band
 * within it and passes the result to setDigit, and getValue rebuilds the string. The constructor
 * must add the rows, heading and value views before updateValueViews runs, and leaves
 * size-dependent setup to observeLayout.
 */
package com.gardaria.android.core.input.swipe;

import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.documentation.training.callback.GestureCallback;
import com.gardaria.android.numpad.ValueType;

import java.util.ArrayList;
import java.util.List;

public class DurationInputView extends SwipeInputBase {

    private static final String TAG = "b";

    public DurationInputView(final ViewGroup container, final String defaultValue, final GestureCallback tracker) {

        // Four columns; the reset value "0:00:00" has seven characters, so applyValue turns it
        // into all zeros through its length check rather than by parsing.
        super(container, 4, defaultValue, "0:00:00", ValueType.DURATION, tracker);

        contentView = inflateView(R.layout.inputview_input_swipe_duration, this.container);
        this.container.addView(contentView);

        addRowViews();

        final LinearLayout heading = inflateView(R.layout.inputview_general_duration_values, valueContainer);
        valueContainer.addView(heading);

        addValueViews();

        ((TextView) view.findViewById(R.id.inputview_values_title)).setTextColor(context.getResources().getColor(R.color.loox_blue_grey_dark));

        // Order matters: list index n is column n, matching digits[n] and the x bands in
        // handleTouch.
        cellRows.add(createDigitCells((ViewGroup) view.findViewById(R.id.inputview__row1), false));
        cellRows.add(createTensCells((ViewGroup) view.findViewById(R.id.inputview__row2)));
        cellRows.add(createDigitCells((ViewGroup) view.findViewById(R.id.inputview__row3), false));
        cellRows.add(createMinuteCells((ViewGroup) view.findViewById(R.id.inputview__row4)));

        updateValueViews();
        // -1 matches no column, so no column is skipped.
        showSelectedSnapLines(-1);

        // Row height, canvas setup and the touch listener all wait until layout has completed.
        observeLayout(contentView);
    }

    private List<SwipeButton> createMinuteCells(final ViewGroup viewGroup) {

        final List<SwipeButton> cells = new ArrayList<>();

        // j runs 0, 5, ..., 55, giving the labels "00", "05" up to "55" for the seconds column.
        for (int i = 0, j = 0; i < 12; i++, j += 5) {

            final SwipeButton swipeButton = new SwipeButton(viewGroup, (j < 10 ? "0" : "") + String.valueOf(j));
            TableRow.LayoutParams params;

            // Weights sum to 12: the two end cells get 1.2 each (10% of the height) and the ten
            // middle cells 0.96 each (8%).
            if (i == 0 || i == 11) {
                params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 0, 10f / (100f / 12f));

            } else {
                params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 0, 80f / 10f / (100f / 12f));
            }

            swipeButton.getView().setLayoutParams(params);

            viewGroup.addView(swipeButton.getView());
            cells.add(swipeButton);
        }

        return cells;
    }

    @Override
    protected void applyValue(final String value) {

        // Only an eight-character string such as "01:23:45" is parsed: char 1 is the hour digit,
        // chars 3 and 4 the minutes, chars 6 and 7 the seconds.
        if (value.length() == 8) {
            try {
                final Double unitSeconds = Double.valueOf(String.valueOf(value.charAt(7)));
                Double seconds = Double.valueOf(String.valueOf(value.charAt(6))) * 10 + unitSeconds;

                // Round the seconds down to a multiple of five
                if (unitSeconds != 0) {
                    // Example: 47 gives floor(4.7) * 10 = 40, then 45 because the unit 7 is at
                    // least 5; 43 gives 40; a unit of 0, as in 30, skips this block and keeps the
                    // value.
                    seconds = Math.floor(seconds / 10) * 10;

                    if (unitSeconds >= 5) {
                        seconds += 5;
                    }
                }

                digits = new int[]{
                        Integer.valueOf(String.valueOf(value.charAt(1))),
                        Integer.valueOf(String.valueOf(value.charAt(3))),
                        Integer.valueOf(String.valueOf(value.charAt(4))),
                        seconds.intValue()
                };

            } catch (Exception e) {
                // Any non-digit character makes a parse throw; the input is logged and every
                // column falls back to zero.
                TrackingLogger.logMessage(Log.WARN, TAG, "Initial value was: " + value);
                TrackingLogger.reportException(e);

                digits = new int[]{0, 0, 0, 0};
            }

        } else {
            digits = new int[]{0, 0, 0, 0};
        }
    }

    @Override
    public String getValue() {
        // The hour gets a fixed leading "0" and seconds are padded to two digits, e.g. digits {1,
        // 2, 3, 5} give "01:23:05".
        return new StringBuilder()
                .append("0")
                .append(digits[0])
                .append(":")
                .append(digits[1])
                .append(digits[2])
                .append(":")
                .append(digits[3] < 10 ? "0" : "")
                .append(digits[3])
                .toString();
    }

    @Override
    protected void refreshCells() {
        updateCellStates(0, digits[0]);
        updateCellStates(1, digits[1]);
        updateCellStates(2, digits[2]);
        updateCellStates(3, digits[3]);
        // Runs after all four columns are reselected so each column's snap point follows its
        // selected cell.
        snapToSelection();
    }

    @Override
    protected void updateValueViews() {

        final String digits0 = String.valueOf(digits[0]);
        final String digits1 = String.valueOf(digits[1]);
        final String digits2 = String.valueOf(digits[2]);
        final String digits3 = String.valueOf(digits[3]);

        // Concatenated digits read as a number, e.g. {1, 2, 3, 45} give 12345; it is zero only
        // when every column is zero, which is all the colour logic checks.
        currentValue = Integer.valueOf(digits0 + digits1 + digits2 + digits3);
        valueViews.get(0).setText(digits0);
        valueViews.get(1).setText(digits1);
        valueViews.get(2).setText(digits2);

        // Seconds below 10 are shown with a leading zero, e.g. "05".
        if (digits3.length() == 1) {
            valueViews.get(3).setText("0" + digits3);

        } else {
            valueViews.get(3).setText(digits3);
        }

        if (currentValue > 0) {
            resetValueStyles();
        }
    }

    @Override
    protected void handleTouch(final MotionEvent event) {

        int col = 0;
        // Raw screen coordinates are made relative to the snap line canvas position stored in
        // location.
        final int x = (int) event.getRawX() - location[0];

        // Columns are quarters of the width; with width 1080 the bands are 1–269, 270–539, 540–809
        // and 810–1079, and x of 0 or less, or width and above, returns without highlighting.
        final int startX = width / 4;

        if (x > 0 && x < startX) {
            col = 0;

        } else if (x >= startX && x < width / 2) {
            col = 1;

        } else if (x >= width / 2 && x < startX * 3) {
            col = 2;

        } else if (x >= startX * 3 && x < width) {
            col = 3;

        } else {
            return;
        }

        highlightColumn(col);

        final int y = (int) event.getRawY() - location[1];

        switch (col) {
            case 0:
            case 2:
                // Ten equal bands: with rowHeight 1000, y = 50 yields index 9 and digit 0, y = 950
                // yields index 0 and digit 9; y at or past the bottom gives a negative index and
                // is ignored.
                final int numberRowIndex = 10 - (int) (y / ((float) rowHeight / 10.0f)) - 1;
                if (numberRowIndex >= 0 && numberRowIndex <= 9) {
                    setDigit(col, 9 - numberRowIndex);
                    placeSnapLine(col, numberRowIndex);
                }
                break;

            case 1:
                // Six equal bands for the tens of minutes with digit 5 - rowIndex, so the top band
                // selects 0 and the bottom band 5.
                final int rowIndex = 6 - (int) (y / ((float) rowHeight / 6.0f)) - 1;
                if (rowIndex >= 0 && rowIndex <= 5) {
                    setDigit(col, 5 - rowIndex);
                    placeSnapLine(col, rowIndex);
                }
                break;

            case 3:
                // Twelve equal bands; with rowHeight 1200, y = 1150 gives offset 0 and 55 seconds,
                // y = 10 gives offset 11 and 0.
                final int offset = 12 - (int) (y / ((float) rowHeight / 12.0f)) - 1;
                if (offset >= 0 && offset <= 11) {
                    setDigit(col, (11 - offset) * 5);
                    placeSnapLine(col, offset);
                }
                break;

            default:
                break;
        }
    }

    /**
     * With dash true the first cell shows "-", which updateCellStates counts as 0; this class
     * always passes false.
     */
    private List<SwipeButton> createDigitCells(final ViewGroup row, final boolean dash) {

        final List<SwipeButton> cells = new ArrayList<>();
        String value;

        for (int i = 0; i < 10; i++) {
            value = dash && i == 0 ? "-" : String.valueOf(i);
            final SwipeButton button = new SwipeButton(row, value);
            row.addView(button.getView());
            cells.add(button);
        }

        return cells;
    }

    private List<SwipeButton> createTensCells(final ViewGroup row) {

        final List<SwipeButton> cells = new ArrayList<>();

        for (int i = 0; i < 6; i++) {
            final SwipeButton button = new SwipeButton(row, String.valueOf(i));
            TableRow.LayoutParams params;

            // Weights sum to 6: the two end cells get 0.6 each (10% of the height) and the four
            // middle cells 1.2 each (20%).
            if (i == 0 || i == 5) {
                params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 0, 10f / (100f / 6f));

            } else {
                params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 0, 80f / 4f / (100f / 6f));
            }

            button.getView().setLayoutParams(params);

            row.addView(button.getView());
            cells.add(button);
        }

        return cells;
    }
}
