/*
 * Maps integer placement codes to corner templates. Each constant holds a ViewStyle whose
 * CornerRadii carries four corner radii and a stroke width, and createStyle hands out copies of it
 * for ViewStyle.applyPlacement and StyleFactory.
 */
package com.gardaria.android.ui.buttons;

import com.gardaria.android.ui.styles.CornerRadii;
import com.gardaria.android.ui.styles.ViewStyle;

public enum Placement {

	CENTER(0, 0,0,0,0, 0.5f),
	TOP(1, 0,0,0,0, 0.5f),
	LEFT(2, 0,0,0,0, 0.5f),
	RIGHT(3, 0,0,0,0, 0.5f),
	BOTTOM(4, 0,0,0,0, 0.5f),
	TOP_LEFT(5, 0,0,0,0, 0.5f),
	TOP_RIGHT(6, 0,0,0,0, 0.5f),
	BOTTOM_LEFT(7, 0,0,0,0, 0.5f),
	BOTTOM_RIGHT(8, 0,0,0,0, 0.5f),
	ROUNDED(9, 0,0,0,0, 0.5f);


	/**
	 * Unknown codes fall back to CENTER.
	 */
	public static Placement fromCode(int code) {
		for (Placement placement : values()) {
			if (placement.code == code) {
				return placement;
			}
		}
		return CENTER;
	}

	private final int code;
	private final ViewStyle style;

	/**
	 * Radii are given clockwise from top-left; borderSize becomes the stroke width, which
	 * ViewStyle later converts and rounds up to whole pixels.
	 */
	private Placement(int code, float tl, float tr, float br, float bl, float borderSize) {
		this.code = code;
		style = new ViewStyle();
		CornerRadii corners = style.getCorners();
		corners.setCorners(tl, tr, br, bl);
		corners.setStrokeWidth(borderSize);
	}

	public ViewStyle createStyle() {
	    return style.clone();
    }
	
}
