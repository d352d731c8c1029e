/*
 * Holds three color resource ids (fill, border and text) and turns them into color ints against
 * Resources on demand. A value of -1 marks a color as unset; resolving an unset id or a missing
 * resource yields black, and a missing resource is also reported through TrackingLogger.
 */
package com.gardaria.android.ui.styles;

import android.content.res.Resources;
import android.graphics.Color;

import com.gardaria.android.analytics.TrackingLogger;

public class ColorSet {

	private int fillColor = -1;
	private int borderColor = -1;
	private int textColor = -1;

	public int getFillColor() {
		return fillColor;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	@Override
	public ColorSet clone() {
		ColorSet copy = new ColorSet();
		copy.copyFrom(this);
		return copy;
	}

	public int resolveFillColor(Resources resources) {
		return resolveColor(getFillColor(), resources);
	}

	public int resolveBorderColor(Resources resources) {
		return resolveColor(getBorderColor(), resources);
	}

	public int resolveTextColor(Resources resources) {
		return resolveColor(getTextColor(), resources);
	}

	/**
	 * Any id of -1 or lower skips the lookup. A NotFoundException is reported and swallowed, so
	 * drawing carries on with Color.BLACK instead of failing.
	 */
	private int resolveColor(int id, Resources resources) {
		if (id > -1) {
			try {
				return resources.getColor(id);
			} catch (Resources.NotFoundException e) {
				TrackingLogger.reportException(e);
			}
		}
		return Color.BLACK;
	}

	/**
	 * Copies all three ids, including -1 unset markers, so the target ends up equal to the source.
	 * A null source throws NullPointerException at the first getter.
	 */
	public void copyFrom(ColorSet normalColors) {
		setFillColor(normalColors.getFillColor());
		setBorderColor(normalColors.getBorderColor());
		setTextColor(normalColors.getTextColor());
	}

}
