/*
 * Every style change goes through setStyle, which stores the style and applies it to the button.
 * The constructors apply the style built from the layout attributes, and the outline switch builds
 * a fresh style from fixed colors plus the current corners. The font is forced in setTypeface.
 */
package com.gardaria.android.core.view.element;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.gardaria.android.f.font.FontCache;
import com.gardaria.android.ui.buttons.ButtonPalette;
import com.gardaria.android.ui.styles.PressableStyle;
import com.gardaria.android.ui.styles.StyleFactory;
import com.gardaria.android.ui.styles.ViewStyle;

/**
 * A text button in the app font whose look is a style read from its attributes; the outline style
 * switches it to a white button with a blue border.
 */
public class CustomTextButton extends AppCompatButton {

    private ViewStyle style;

    public CustomTextButton(Context context) {
        this(context, null);
    }

    public CustomTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // If the factory returns null, the field stays null and the button keeps its default look.
        setStyle(StyleFactory.createFromAttributes(context, attrs));
    }

    public CustomTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStyle(StyleFactory.createFromAttributes(context, attrs));
    }

    public ViewStyle getStyle() {
        return style;
    }

    /**
     * A null style is ignored, so the previous style stays.
     */
    public void setStyle(ViewStyle style) {
        if (style == null) {
            return;
        }
        this.style = style;
        this.style.applyTo(this);
    }

    /**
     * With outline on, the button gets the white look with a blue border; off, the default blue
     * look. The corners of the current style are kept.
     */
    public void setOutLineButtonStyle(boolean outline) {
        PressableStyle colors = outline
                ? new PressableStyle(ButtonPalette.WHITE_BUTTON_BLUE_BORDER, ButtonPalette.WHITE_BUTTON_BLUE_BORDER_PRESSED)
                : new PressableStyle(ButtonPalette.BLUE_BUTTON, ButtonPalette.BLUE_BUTTON_PRESSED);
        PressableStyle newStyle = new PressableStyle();
        // Only the colors are taken from the palette pair, so the corners come from the old style
        // alone.
        newStyle.copyColorsFrom(colors);
        // With no style yet, the new one keeps whatever corners a fresh PressableStyle has.
        if (style != null) {
            newStyle.copyCornersFrom(style);
        }
        setStyle(newStyle);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // Same fonts as CustomFontTextView: only an exact BOLD style picks the bold font.
        if (!isInEditMode()) {
            // The style parameter shadows the field and holds typeface flags; in the layout editor
            // none of this runs, so the font is left unchanged there.
            if (style == Typeface.BOLD) {
                super.setTypeface(FontCache.getTypeface("fonts/Gesta-Bold.otf", getContext()));
            } else {
                super.setTypeface(FontCache.getTypeface("fonts/Gesta-Regular.otf", getContext()));
            }
        }
    }
}
