/*
 * Builds a view's style from its layout attributes in the AttrStyleables.Loox set.
 * createFromAttributes reads a few flags and picks a PressableStyle, a plain ViewStyle or no style
 * at all, then applies the optional stroke width and the padding flag. The two read methods turn
 * attribute codes into palette or button-style colors plus placement corners, and fall back to the
 * defaults below when an attribute is absent.
 */
package com.gardaria.android.ui.styles;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.gardaria.android.AttrStyleables;
import com.gardaria.android.ui.buttons.ButtonPalette;
import com.gardaria.android.ui.buttons.ButtonStyle;
import com.gardaria.android.ui.buttons.Placement;

public class StyleFactory {
	
	public static final ButtonStyle DEFAULT_BUTTON_STYLE = ButtonStyle.BLUE_BUTTON;
	public static final ButtonPalette DEFAULT_PALETTE = ButtonPalette.BLUE_BUTTON;
	public static final Placement DEFAULT_PLACEMENT = Placement.ROUNDED;

	public static ViewStyle createFromAttributes(
		Context context, AttributeSet attrs) {
        ViewStyle style;
        // A TypedArray must be recycled once it has been read; the finally block does this even
        // when reading throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
        		attrs, AttrStyleables.Loox, 0, 0);
        try {
        	// When the attribute at index 5 is false the method returns null, so callers must
        	// handle a null style. The flags at indices 5 and 4 both default to true, so a view
        	// that sets neither gets a pressable style.
        	boolean shouldStyleView = typedArray.getBoolean(5, true);
        	if (! shouldStyleView) {
        		style = null;
        	} else {
        		boolean isPressable = typedArray.getBoolean(4, true);
        		if (isPressable) {
        			style = readPressableStyle(typedArray);
        		} else {
        			style = readViewStyle(typedArray);
        		}
        		// Only an explicitly set value replaces the stroke width that the placement
        		// supplied, which is 0.5 for every Placement constant.
        		if (typedArray.hasValue(3)) {
        			float strokeWidth = typedArray.getFloat(3, 0.f);
        			style.getCorners().setStrokeWidth(strokeWidth);
        		}
        		// The boolean at index 1, default true, is passed straight through as the style's
        		// removeVerticalPadding flag.
        		boolean setPadding = typedArray.getBoolean(1, true);
        		style.setRemoveVerticalPadding(setPadding);
        	}
        } finally {
            typedArray.recycle();
        }
        return style;
	}

	/**
	 * Index 0 is read as a ButtonPalette code here but as a ButtonStyle code in
	 * readPressableStyle, so the same value can pick different looks: 8 gives RED_BUTTON here but
	 * falls back to WHITE_BUTTON there.
	 */
	public static ViewStyle readViewStyle(
			TypedArray typedArray) {
		ButtonPalette palette = DEFAULT_PALETTE;
		Placement placement = DEFAULT_PLACEMENT;
		 if (typedArray.hasValue(0)) {
			palette = ButtonPalette.fromCode(typedArray.getInt(0, 0));
		}
		if (typedArray.hasValue(2)) {
			placement = Placement.fromCode(typedArray.getInt(2, 0));
		}
		ViewStyle viewStyle = new ViewStyle();
		viewStyle.copyColorsFrom(palette.createStyle());
		viewStyle.copyCornersFrom(placement.createStyle());
		return viewStyle;
	}

	public static PressableStyle readPressableStyle(
			TypedArray typedArray) {
		ButtonStyle buttonStyle = DEFAULT_BUTTON_STYLE;
		// The getInt default of 0 is never used, because hasValue is checked first.
		if (typedArray.hasValue(0)) {
			buttonStyle = ButtonStyle.fromCode(typedArray.getInt(0, 0));
		}
		Placement placement = DEFAULT_PLACEMENT;
        if (typedArray.hasValue(2)) {
        	placement = Placement.fromCode(typedArray.getInt(2, 0));
        }
		PressableStyle pressableStyle = new PressableStyle();
		// Copies values out of the ButtonStyle's stored styles rather than referencing them, so
		// this style can later change without affecting the enum.
		pressableStyle.getNormalColors().copyFrom(buttonStyle.getNormalStyle().getNormalColors());
		pressableStyle.getPressedColors().copyFrom(buttonStyle.getPressedStyle().getNormalColors());
		pressableStyle.applyPlacement(placement);
		return pressableStyle;
	}
}
