/*
 * Both the drawing and the measuring pass call applyTypeface, so text is laid out with the same
 * font and fake styles it is drawn with.
 */
package com.gardaria.android.core.view.element;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A typeface span for a Typeface object (the framework span only takes a family name). The family
 * name is kept for the parent; the text is drawn and measured with the given typeface.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    /**
     * Keeps the bold and italic of the text's own style that the typeface cannot give, by fake bold
     * and skew.
     */
    private static void applyTypeface(Paint paint, Typeface typeface) {
        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        // Example: text already BOLD_ITALIC with a bold-only typeface leaves ITALIC missing, so
        // only the skew is added; with no previous typeface nothing is faked.
        int missing = oldStyle & ~typeface.getStyle();
        if ((missing & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((missing & Typeface.ITALIC) != 0) {
            // The negative skew slants the glyphs to the right, like italic.
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }
}
