/*
 * Wraps an inflated side menu row whose text comes from a string resource and is kept so click
 * handlers can read it back.
 */
package com.gardaria.android.menu;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gardaria.android.R;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.util.TranslationUtil;

/**
 * Plain side menu button with a text label.
 */
public class SideMenuButton extends BaseWidget<LinearLayout> {

    private String label;

    public SideMenuButton(ViewGroup container) {
        view = inflateView(R.layout.sidemenu_left_button, container);
    }

    public void setLabel(int resId) {
        label = TranslationUtil.getStringMaybeUpper(resId, true);
        // Rewrites one all-caps token to its mixed-case spelling after the string may have been
        // upper-cased, and keeps that result as the label.
        label = label.replace("LOOXPLUS", "LOOXplus");
        final CustomFontTextView text = (CustomFontTextView) view.findViewById(R.id.sidemenu_left_button_text);
        text.setText(label);
    }

    protected String getLabel() {
        return label;
    }

}
