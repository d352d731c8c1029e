/*
 * Gives the two generated attribute index arrays stable names so view code can read its custom
 * attributes by index; the class cannot be instantiated.
 */
package com.gardaria.android;

/**
 * The attribute arrays that StyleFactory and ArrowShapeView read by index (values/attrs.xml).
 */
public final class AttrStyleables {

    /**
     * looxStyle, looxRemoveVerticalPadding, looxPlacement, looxStrokeWidth, looxPressable, looxStyled.
     */
    public static final int[] Loox = R.styleable.Loox;

    /**
     * arrowDirection, arrowFillColor.
     */
    public static final int[] ArrowShapeView = R.styleable.ArrowShapeView;

    private AttrStyleables() {
    }
}
