/*
 * Builds the line view once in the constructor; create and getView return that same view, with
 * LinearLayout parameters, so the parent is expected to be a LinearLayout.
 */
package com.gardaria.android.core.view.element;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gardaria.android.R;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.util.DeviceUtil;

/**
 * A thin full-width line between the rows of a list or a page, indented on both sides (15 dp
 * unless given). The caller adds getView() (or create()) to the parent.
 */
public class DividerView extends BaseWidget<View> {

    private static final int DEFAULT_MARGIN_DP = 15;

    public DividerView(ViewGroup parent) {
        this(parent, DEFAULT_MARGIN_DP, DEFAULT_MARGIN_DP);
    }

    /**
     * The margins are in dp, left and right.
     */
    public DividerView(ViewGroup parent, int marginLeftDp, int marginRightDp) {
        view = new View(parent != null ? parent.getContext() : context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, DeviceUtil.dpToPixels(0.5f)));
        // Only the sides are indented; the margins are converted from dp here.
        params.setMargins(DeviceUtil.dpToPixelsBoxed(marginLeftDp), 0, DeviceUtil.dpToPixelsBoxed(marginRightDp), 0);
        view.setLayoutParams(params);
        view.setBackgroundColor(view.getResources().getColor(R.color.loox_grey));
    }

    public View create() {
        return getView();
    }
}
