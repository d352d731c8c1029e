/*
 * Provides the shared machinery for full-screen swipe pickers where each of up to four columns
 * holds one part of a value, chosen by touching or dragging vertically. The constructor inflates
 * the shell, sizes it to the screen, wires the reset and switch buttons and calls the subclass's
 * applyValue to fill digits. The subclass then adds its cells and calls observeLayout, which after
 * layout records the row height, sets up the snap line canvas, attaches the touch listener and
 * draws the current selection. During a gesture handleTouch picks a column and value and calls
 * setDigit, which updates the value texts, cell selection and canvas. Lifting the finger restores
 * styles and may confirm through the OK button.
 */
package com.gardaria.android.core.input.swipe;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.DocumentationEvents;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.element.GlobalLayoutListener;
import com.gardaria.android.documentation.training.callback.GestureCallback;
import com.gardaria.android.numpad.ValueType;
import com.gardaria.android.numpad.contract.NumpadInput;
import com.gardaria.android.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class SwipeInputBase extends BaseWidget<LinearLayout> implements NumpadInput {

    protected final ViewGroup container;
    protected final ViewGroup valueContainer;
    protected final InputSnapLineCanvasView snapLineCanvas;

    protected final float cellCenterOffset;
    /**
     * Screen width in pixels; subclasses split it into equal column bands.
     */
    protected final int width;
    /**
     * Integer division drops leftover pixels, e.g. 1082 / 4 = 270.
     */
    protected final int columnWidth;
    /**
     * Content height, zero until observeLayout runs; touch handling divides it into bands, and the
     * touch listener is only attached after it is set.
     */
    protected int rowHeight;

    private final int valueCount;

    private final GestureCallback tracker;
    /**
     * One entry per column, filled by applyValue and indexed like cellRows and valueViews.
     */
    protected int[] digits;
    /**
     * Computed by the subclass from digits; zero means an empty value and selects the grey text
     * colour.
     */
    protected float currentValue;

    /**
     * Restored by the reset button, instead of the value passed for display.
     */
    private String initialValue;

    protected ArrayList<TextView> valueViews;
    protected ArrayList<LinearLayout> rowViews;

    /**
     * Window position of the snap line canvas, used to turn raw touch coordinates into canvas
     * coordinates.
     */
    protected int[] location = new int[2];
    protected List<List<SwipeButton>> cellRows;

    protected View contentView;

    private NumpadInput.ModeListener modeListener;

    /**
     * Set by setTouchStart; a positive value at release, together with swiped, triggers the OK
     * button.
     */
    private long touchStartTime;
    /**
     * Set when a digit changes during the current gesture; cleared on release, cancel, a down
     * event outside the area, or any move outside it.
     */
    private boolean swiped = false;
    /**
     * Keeps the swipe gesture to one report per instance, since nothing clears it.
     */
    private boolean reportedSwipe = false;

    private Vibrator vibrator;

    public SwipeInputBase(final ViewGroup container,
                          final int valueCount,
                          final String value,
                          final String initialValue,
                          final ValueType valueType,
                          final GestureCallback tracker) {

        this.valueCount = valueCount;
        this.initialValue = initialValue;
        this.tracker = tracker;

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        view = inflateView(R.layout.inputview_input_base, container);
        view.setPadding(0, DeviceUtil.getStatusBarHeight(), 0, 0);

        valueViews = new ArrayList<>();
        rowViews = new ArrayList<>();
        cellRows = new ArrayList<>();

        this.container = (ViewGroup) view.findViewById(R.id.inputview__container);
        final ViewGroup.LayoutParams params = this.container.getLayoutParams();
        // Screen height minus 130 dp and the status bar, e.g. 1920 - 390 - 72 = 1458 px at density
        // 3 with a 72 px status bar.
        params.height = DeviceUtil.getScreenHeightPx() - DeviceUtil.dpToPixelsBoxed(130) - DeviceUtil.getStatusBarHeight();
        this.container.setLayoutParams(params);

        this.valueContainer = (ViewGroup) view.findViewById(R.id.inputview__valuecontainer);

        this.snapLineCanvas = (InputSnapLineCanvasView) this.container.findViewById(R.id.inputview__snaplinecanvas);

        this.width = DeviceUtil.getScreenWidthPx();
        this.columnWidth = this.width / valueCount;
        this.cellCenterOffset = DeviceUtil.dpToPixelsBoxed(41) * .5f;

        view.findViewById(R.id.inputview_button_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DocumentationEvents.resetInput(valueType);
                reset();
            }
        });

        view.findViewById(R.id.inputview_button_switchview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DocumentationEvents.switchInput(valueType);
                switchView();
            }
        });

        // Runs inside the base constructor, before the subclass constructor body, so a subclass's
        // applyValue cannot rely on its own instance fields or on views it has not yet added.
        applyValue(value);
    }

    abstract void applyValue(final String value);

    abstract void handleTouch(final MotionEvent event);

    abstract void refreshCells();

    abstract void updateValueViews();

    /**
     * Order matters: clear the canvas, deselect every button, parse the initial value, refresh the
     * texts (which sets currentValue), reselect cells and snap points, grey all value boxes, then
     * recolour using the currentValue computed just before.
     */
    private void reset() {

        this.snapLineCanvas.reset();

        for (List<SwipeButton> buttons : cellRows) {
            for (SwipeButton button : buttons) {
                button.setSelected(false);
            }
        }

        applyValue(initialValue);
        updateValueViews();
        refreshCells();
        setValuesInactive();
        updateValueColors();
    }

    protected void addRowViews() {
        // Lists are indexed by column, so rows and value views are added in column order and only
        // up to valueCount, at most four.
        if (valueCount >= 1) {
            rowViews.add((LinearLayout) this.view.findViewById(R.id.inputview__row1));
        }

        if (valueCount >= 2) {
            rowViews.add((LinearLayout) this.view.findViewById(R.id.inputview__row2));
        }

        if (valueCount >= 3) {
            rowViews.add((LinearLayout) this.view.findViewById(R.id.inputview__row3));
        }

        if (valueCount >= 4) {
            rowViews.add((LinearLayout) this.view.findViewById(R.id.inputview__row4));
        }
    }

    protected void addValueViews() {

        if (valueCount >= 1) {
            valueViews.add((TextView) valueContainer.findViewById(R.id.inputview_values__value_1));
        }

        if (valueCount >= 2) {
            valueViews.add((TextView) valueContainer.findViewById(R.id.inputview_values__value_2));
        }

        if (valueCount >= 3) {
            valueViews.add((TextView) valueContainer.findViewById(R.id.inputview_values__value_3));
        }

        if (valueCount >= 4) {
            valueViews.add((TextView) valueContainer.findViewById(R.id.inputview_values__value_4));
        }

    }

    protected void updateValueColors() {

        if (currentValue == 0) {
            for (TextView valueView : valueViews) {
                valueView.setTextColor(context.getResources().getColor(R.color.loox_grey));
            }
        } else {
            for (TextView valueView : valueViews) {
                valueView.setTextColor(context.getResources().getColor(R.color.loox_blue_grey_dark));
            }
        }
    }

    /**
     * The first selected cell's index is mirrored before placing the point: with ten cells, a
     * selection at index 3 places the point at row 6, and placeSnapLine mirrors the position back.
     */
    protected void snapToSelection() {

        for (int columnIndex = 0; columnIndex < valueCount; columnIndex++) {

            final int cellCount = cellRows.get(columnIndex).size();

            for (int rowIndex = 0; rowIndex < cellCount; rowIndex++) {
                if (cellRows.get(columnIndex).get(rowIndex).isSelected()) {
                    placeSnapLine(columnIndex, cellCount - rowIndex - 1);
                    break;
                }
            }
        }
    }

    public View getContentView() {
        return contentView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void resetValueStyles() {
        for (TextView valueView : valueViews) {
            valueView.setTextColor(context.getResources().getColor(R.color.loox_blue_grey_dark));

            // View.setBackground exists from API 16; older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                valueView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_thin_border__white));
            } else {
                valueView.setBackground(context.getResources().getDrawable(R.drawable.background_thin_border__white));
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void setValuesInactive() {
        for (TextView valueView : valueViews) {
            valueView.setTextColor(context.getResources().getColor(R.color.loox_grey));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                valueView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_thin_border__white));
            } else {
                valueView.setBackground(context.getResources().getDrawable(R.drawable.background_thin_border__white));
            }
        }
    }

    protected void switchView() {
        // setListener must have been called first, otherwise modeListener is null when the switch
        // button is tapped.
        modeListener.onModeChange(SwipeInputController.InputMode.SWIPE);
    }

    protected void vibrateOnChange() {
        swiped = true;
        // Marks the gesture as swiped so the release can trigger the OK button; vibrates for 20
        // ms.
        vibrator.vibrate(20);
    }

    protected void setDigit(final int col, final int digit) {

        // Vibrates only when the value changes, so dragging within one band does not buzz
        // repeatedly.
        if (digits[col] != digit) {
            vibrateOnChange();
        }

        digits[col] = digit;

        // updateCellStates adds the touched column's cell with an outline circle, while
        // showSelectedSnapLines re-adds the other columns' selected cells as filled ones.
        updateValueViews();
        updateCellStates(col, digit);
        showSelectedSnapLines(col);
    }

    @Override
    public void onHide() {
        // Clears the drawn circles and lines, then rebuilds them from the current digits.
        snapLineCanvas.reset();
        refreshCells();
    }

    protected void observeLayout(final View onView) {

        onView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(onView) {

            @Override
            public void onLayoutReady() {

                // Canvas setup must come before refreshCells and snapToSelection, because those
                // write into the arrays it allocates.
                rowHeight = onView.getHeight();
                snapLineCanvas.setup(valueCount, columnWidth);

                attachTouchListener(onView);

                refreshCells();
                snapToSelection();

                snapLineCanvas.getLocationInWindow(location);
            }
        });
    }

    @Override
    public void setOkListener(final View.OnClickListener listener) {
        view.findViewById(R.id.inputview_button_ok).setOnClickListener(listener);
    }

    protected void updateCellStates(final int col, final int digit) {

        for (SwipeButton swipeButton : cellRows.get(col)) {

            // "-" counts as 0; other labels are parsed, so "05" matches digit 5.
            final Integer value = "-".equals(swipeButton.getValue()) ? 0 : Integer.valueOf(swipeButton.getValue());

            if (value == digit) {
                swipeButton.setSelected(true);
                // Added with the selected flag false, so the canvas draws an outline circle until
                // the finger lifts.
                snapLineCanvas.addSnapLine(new SwipeCell(swipeButton, col, false));

            } else {
                swipeButton.setSelected(false);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void highlightColumn(final int column) {

        snapLineCanvas.setHighlightColumn(column);

        // All value boxes return to the normal style first so only the touched column stays
        // highlighted.
        resetValueStyles();

        final TextView valueView = valueViews.get(column);
        valueView.setTextColor(context.getResources().getColor(R.color.loox_white));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            valueView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background__blue_grey));
        } else {
            valueView.setBackground(context.getResources().getDrawable(R.drawable.background__blue_grey));
        }
    }

    protected void showSelectedSnapLines(final int column) {
        // A column of -1 matches none, so every column's selected cells are added as filled
        // circles.
        for (int i = 0; i < cellRows.size(); i++) {
            if (i == column) {
                continue;
            } else {
                for (SwipeButton swipeButton : cellRows.get(i)) {
                    if (swipeButton.isSelected()) {
                        snapLineCanvas.addSnapLine(new SwipeCell(swipeButton, i, true));
                    }
                }
            }
        }
    }

    protected void placeSnapLine(final int col, final int row) {
        // Mirrors the cell's centre about the content height: with ten equal cells stacked in
        // order in a 1000 px column, cell 6 starts at 600, so y = 1000 - 600 - 50 = 350; a touch
        // at y 350 sets digit 3 and row 6, so the point sits where the finger is.
        final int y = rowHeight - (int) cellRows.get(col).get(row).getView().getY() - cellRows.get(col).get(row).getView().getMeasuredHeight() / 2;
        snapLineCanvas.setPoint(col, new Point(columnCenter(col), y));
    }

    public void setTouchStart(final long touchStart) {
        this.touchStartTime = touchStart;
    }

    protected void attachTouchListener(final View onView) {

        onView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {

                // Ignore touches within 500 ms after the touch start time
                if (touchStartTime > System.currentTimeMillis() - 500) {
                    return false;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A touch above or below the content, measured from the canvas top, clears
                        // the pending start time and the swipe flag without changing a digit.
                        if (event.getRawY() - location[1] < 0.0f || event.getRawY() - location[1] > v.getMeasuredHeight()) {
                            touchStartTime = 0;
                            swiped = false;
                            break;
                        }
                        handleTouch(event);
                        // Clearing the start time here means a gesture beginning with a down event
                        // in this view never confirms automatically; only a gesture whose start
                        // came through setTouchStart can.
                        touchStartTime = 0;
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:

                        // On release: restore styles, fill every stored circle, remove the column
                        // shading, and press OK if a digit changed while a start time was still
                        // set.
                        resetValueStyles();
                        snapLineCanvas.updateSnapLines();
                        snapLineCanvas.setHighlightColumn(-1);
                        if (touchStartTime > 0 && swiped) {
                            view.findViewById(R.id.inputview_button_ok).performClick();
                        }
                        touchStartTime = 0;
                        swiped = false;

                        updateValueColors();
                        break;

                    case MotionEvent.ACTION_MOVE:

                        if (event.getRawY() - location[1] < 0.0f || event.getRawY() - location[1] > v.getMeasuredHeight()) {
                            touchStartTime = 0;
                            swiped = false;
                            break;
                        }

                        // The swipe gesture is reported only on the first move inside the content.
                        if (!reportedSwipe) {
                            tracker.onGesture(GestureCallback.Gesture.SWIPE);
                            reportedSwipe = true;
                        }
                        handleTouch(event);
                        break;

                    default:
                        break;
                }

                return false;
            }
        });
    }

    protected int columnCenter(final int col) {
        // Middle of column col, e.g. columnWidth 270 and col 2 give 135 + 540 = 675.
        return (int) (.5f * columnWidth) + col * columnWidth;
    }

    @Override
    public void setListener(final ModeListener modeListener) {
        this.modeListener = modeListener;
    }
}
