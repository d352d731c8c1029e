/*
 * Wraps an inflated side menu row that holds a text label and an image. Click handlers read the
 * label back, and setImage both assigns the drawable and forces the image visible.
 */
package com.gardaria.android.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardaria.android.R;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.util.TranslationUtil;

/**
 * Side menu button with a text label and an image.
 */
public class SideMenuImageButton extends BaseWidget<LinearLayout> {

    private String label;
    private int imageRes;

    public SideMenuImageButton(ViewGroup container) {
        view = inflateView(R.layout.sidemenu_left_image_button, container);
    }

    public void setLabel(int resId) {
        label = TranslationUtil.getStringMaybeUpper(resId, true);
        final CustomFontTextView text = (CustomFontTextView) view.findViewById(R.id.sidemenu_left_image_button_text);
        text.setText(label);
    }

    protected String getLabel() {
        return label;
    }

    public void setImage(int imageRes) {
        this.imageRes = imageRes;
        final ImageView image = (ImageView) view.findViewById(R.id.sidemenu_left_image_button_image);
        image.setImageResource(this.imageRes);
        image.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the height of the text for the image and sets its width.
     * @param width the image width
     */
    public void setImageWidth(int width) {
        final CustomFontTextView text = (CustomFontTextView) view.findViewById(R.id.sidemenu_left_image_button_text);
        // Passing 0 for both specs equals MeasureSpec.UNSPECIFIED with size 0, so the text reports
        // its natural height whatever the parent allows.
        text.measure(0, 0);
        final ImageView image = (ImageView) view.findViewById(R.id.sidemenu_left_image_button_image);
        // Edits the existing LayoutParams in place without calling setLayoutParams, so the sizes
        // apply on the next layout pass. The side menu calls this before adding the view to its
        // container.
        image.getLayoutParams().height = text.getMeasuredHeight();
        image.getLayoutParams().width = width;
    }


}
