package com.gardaria.android.core.view.toggle;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gardaria.android.R;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

/**
 * A toggle bar with buttons that can be set to selected and deselected state, so that one button is always
 * active and selected.
 * Therefore one button is always highlighted and the content of that button is what is selected.
 */
public class ToggleBar extends BaseWidget<RelativeLayout> {

    private ToggleButton[] buttons;

    private SelectionListener selectionListener;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public ToggleBar(final String[] labels, ViewGroup parent) {
        view = inflateView(R.layout.togglebar_layout, parent);

        final ViewGroup buttonContainer = (ViewGroup) view.findViewById(R.id.togglebar_layout__buttoncontainer);
        buttonContainer.removeAllViews();

        buttons = new ToggleButton[labels.length];

        for (int i = 0; i < labels.length; i++) {
            // With a single label, index 0 is also the last index, and that button gets LEFT
            // placement.
            int position = computePosition(i, labels.length);
            final ToggleButton toggleButton = new ToggleButton(labels[i], i, position);
            // The match is on the translated favorites string, so a label in another language or
            // wording gets no icon. Only users who are not plus users get it.
            if (toggleButton.getLabel().equals(TranslationUtil.getString(R.string.favorites))
                    && !AppContextHolder.getActivity().isPlusUser()) {

                // The cast assumes this drawable resource is a bitmap.
                Bitmap icon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_loox_plus_black)).getBitmap();

                // The base unit is 4dp, so the icon is drawn at 16dp by 12dp. At density 2, res is
                // 8 px and the bitmap is 32 by 24 px.
                int res = DeviceUtil.dpToPixelsBoxed(4);

                BitmapDrawable scaled = new BitmapDrawable(
                        context.getResources(),
                        Bitmap.createScaledBitmap(
                                icon,
                                res * 4,
                                res * 3,
                                true
                        )

                );

                // The right padding is four times the left (24dp against 6dp), which offsets the
                // icon drawn on the left.
                int buttonPadding = DeviceUtil.dpToPixelsBoxed(6);
                toggleButton.getView().setPadding(
                        buttonPadding,
                        0,
                        buttonPadding * 4,
                        0
                );
                toggleButton.getView().setCompoundDrawablesWithIntrinsicBounds(scaled,null,null,null);
                // setTextAlignment only exists from API 17, so older devices keep the gravity set
                // by ToggleButton.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    toggleButton.getView().setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
            }


            // Separators sit between buttons, so the container holds 2n - 1 children. A child's
            // index is not the button index.
            buttonContainer.addView(toggleButton.getView());
            buttons[i] = toggleButton;
            toggleButton.setClickListener(new ToggleButton.ClickListener() {
                @Override
                public void onButtonClick(ToggleButton button) {
                    // The highlight changes before the listener runs, so the listener sees the new
                    // selection.
                    selectButton(button);
                    // Not null-checked: setSelectionListener must be called before the first
                    // click.
                    selectionListener.onSelect(button.getIndex(), button.getLabel());
                }
            });
            // don't add separator after last item
            if (i < labels.length - 1) {
                buttonContainer.addView(createSeparator());
            }
        }

        // first button is always selected by default
        buttons[0].select();
    }

    /**
     * @return a view providing a vertical line separator
     */
    private View createSeparator() {
        // 0.5dp is rounded up so the line is never 0 px wide. At density 1.5 it is 0.75, which
        // gives 1 px.
        int width = (int) Math.ceil(DeviceUtil.dpToPixelsFloat(0.5f));
        View separator = new View(context);

        separator.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));

        separator.setBackgroundColor(context.getResources().getColor(R.color.loox_grey_dark));
        return separator;
    }

    /**
     * Highlights only; the selection listener is not called. The index must be in range.
     */
    public void select(int index) {
        selectButton(buttons[index]);
    }

    /**
     * Every button is cleared first, so exactly one stays highlighted.
     */
    private void selectButton(ToggleButton selectedButton) {
        for (ToggleButton button : buttons) {
            button.deselect();
        }
        selectedButton.select();
    }

    /**
     * Changes only the shown text. getLabel and onSelect still report the label given at
     * construction.
     */
    public void setButtonText(int index, String text) {
        buttons[index].setText(text);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Computes the position of the button in the bar by using the index
     *
     * @param idx   the index of the button in the bar
     * @param total total number of buttons
     * @return the position constant of the button
     */
    private int computePosition(int idx, int total) {
        // Index 0 is checked first, so LEFT wins over RIGHT when there is only one button.
        if (idx == 0) {
            return ToggleButton.LEFT;
        } else if (idx == total - 1) {
            return ToggleButton.RIGHT;
        } else {
            return ToggleButton.CENTER;
        }
    }


    public abstract static class SelectionListener {
        public abstract void onSelect(int index, String label);
    }
}
