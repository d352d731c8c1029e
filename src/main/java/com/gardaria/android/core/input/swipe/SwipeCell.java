package com.gardaria.android.core.input.swipe;

/**
 * POJO for a cell in the swipe input with number as well as selected state and pointer to the button
 */
public class SwipeCell {
    /**
     * A cell keeps its own selected flag, which setSelected does not sync with the button.
     */
    private final SwipeButton button;
    private final int index;
    private boolean selected;

    public SwipeCell(final SwipeButton button, int index, boolean selected) {
        this.button = button;
        this.index = index;
        this.selected = selected;
    }

    public void setSelected(final boolean isSelected) {
        selected = isSelected;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The button view's Y is relative to its parent and is truncated to whole pixels.
     */
    public int getTop() {
        return (int) getButton().getView().getY();
    }

    public boolean isSelected() {
        return selected;
    }

    public SwipeButton getButton() {
        return button;
    }
}
