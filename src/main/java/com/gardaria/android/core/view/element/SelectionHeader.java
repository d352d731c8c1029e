/*
 * Sets up a single TextView in the constructor with a fixed height, colors and centered text; the
 * title and the click action are set afterwards, and both act directly on that view.
 */
package com.gardaria.android.core.view.element;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.util.DeviceUtil;

/**
 * A full-width 50 dp row at the top of a selection screen showing one action title; a tap on the
 * row runs the action. The caller adds getView() to the parent and keeps its own content below
 * the row.
 */
public class SelectionHeader extends BaseWidget<TextView> {

    public SelectionHeader(ViewGroup parent) {
        view = new TextView(parent != null ? parent.getContext() : context);
        // Plain ViewGroup parameters, so the row fits any parent type; the 50 dp are converted to
        // pixels once here.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.dpToPixelsBoxed(50)));
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(view.getResources().getColor(R.color.loox_grey_light));
        view.setTextColor(view.getResources().getColor(R.color.loox_blue));
        // Without a unit the size is taken as sp.
        view.setTextSize(16);
    }

    public void setTitle(String title) {
        view.setText(title);
    }

    public void setOnActionClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }
}
