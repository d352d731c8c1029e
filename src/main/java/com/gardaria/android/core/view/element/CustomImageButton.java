/*
 * Image button that builds its look from its XML attributes through StyleFactory and applies it in
 * the constructor; setStyle stores and applies a later style.
 */
package com.gardaria.android.core.view.element;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.gardaria.android.ui.styles.StyleFactory;
import com.gardaria.android.ui.styles.ViewStyle;

/**
 * An image button whose look is set by a style read from its attributes.
 */

public class CustomImageButton extends AppCompatImageButton {

    private ViewStyle style;

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setStyle(StyleFactory.createFromAttributes(context, attrs));

    }


    public ViewStyle getStyle() {
        return style;
    }

    public void setStyle(ViewStyle style) {
        // A null style is ignored and the field keeps its earlier value, which is still null if
        // the constructor got null from the factory.
        if(style == null) {
            return;
        }
        this.style = style;
        this.style.applyTo(this);
    }
}
