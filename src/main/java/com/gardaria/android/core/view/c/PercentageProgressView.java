/*
 * Builds a progress widget from the inflated title bar progress layout, a circle placed inside it
 * and a "NN%" label. Callers chain setPercentage and refresh; refresh passes the value to the
 * circle, draws the arc at once without animation and updates the label, so
 * setPercentage(25).refresh() gives a 90 degree arc labelled "25%".
 */
package com.gardaria.android.core.view.c;

import android.widget.RelativeLayout;

import com.gardaria.android.R;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.util.DeviceUtil;

public class PercentageProgressView extends BaseWidget<RelativeLayout> {

    private int percentage;

    private CircleProgressView circleView;
    private CustomFontTextView percentageText;

    /**
     * circleSize is in dp and is converted to pixels, with 2 dp of padding. backgroundColor
     * becomes the color of the dashed circle, and textSize is in scaled pixels.
     */
    public PercentageProgressView(int circleSize, int backgroundColor, int textColor, int textSize, CircleProgressView.LineWidth lineWidth) {
        view = inflateView(R.layout.docu_titlebar_progress_view, null);

        setTextStyle(textColor, textSize);

        circleView = new CircleProgressView(context, DeviceUtil.dpToPixelsBoxed(circleSize), DeviceUtil.dpToPixelsBoxed(2), lineWidth, backgroundColor);
        view.addView(circleView);

    }

    /**
     * Uses a 40 dp circle with the thin line.
     */
    public PercentageProgressView(int backgroundColor, int textColor) {
        view = inflateView(R.layout.docu_titlebar_progress_view, null);

        setTextColor(textColor);

        circleView = new CircleProgressView(context, DeviceUtil.dpToPixelsBoxed(40), DeviceUtil.dpToPixelsBoxed(2), CircleProgressView.LineWidth.THIN_LINE, backgroundColor);
        view.addView(circleView);


    }

    private void setTextStyle(int color, int size) {
        bindPercentageText();
        percentageText.setTextColor(color);
        percentageText.setTextSize(size);
    }

    private void setTextColor(int color) {
        bindPercentageText();
        percentageText.setTextColor(color);
    }

    /**
     * Both constructors call this before the circle is added, so the label is bound before
     * updateView writes to it.
     */
    private void bindPercentageText() {
        percentageText = (CustomFontTextView) view.findViewById(R.id.docu_progresscircle_percentage_text);
    }

    public PercentageProgressView refresh() {
        updateView(false);
        return this;
    }

    public PercentageProgressView setPercentage(int percentage) {
        this.percentage = percentage;
        return this;
    }

    /**
     * Copies the stored percentage into the circle first, because its reset and animate methods
     * read that value.
     */
    private void updateView(boolean animate) {
        if (circleView != null) {
            circleView.setPercentage(percentage);

            if (animate)
                circleView.animateProgress();
            else
                circleView.resetProgress();
        }
        if (view != null) {
            percentageText.setText(percentage+"%");
        }
    }

}
