/*
 * Stores four corner radii and a border stroke width, and builds from them the eight-value radius
 * array that GradientDrawable.setCornerRadii takes, converting each radius through
 * DeviceUtil.dpToPixels.
 */
package com.gardaria.android.ui.styles;

import com.gardaria.android.util.DeviceUtil;

public class CornerRadii {

	private float topLeft;
	private float topRight;
	private float bottomRight;
	private float bottomLeft;
	/**
	 * Defaults to 0, so a fresh instance gets a zero-width stroke until a width is set.
	 */
	protected float strokeWidth = 0;

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public float getBottomRight() {
		return bottomRight;
	}

	/**
	 * GradientDrawable expects an x and a y radius for each corner, in the order top-left,
	 * top-right, bottom-right, bottom-left, so each radius is written twice: a top-left radius of
	 * 4 fills indices 0 and 1 with its converted value.
	 */
	public float[] toCornerArray() {
		return new float[] { 
				DeviceUtil.dpToPixels(getTopLeft()), 
				DeviceUtil.dpToPixels(getTopLeft()),
				DeviceUtil.dpToPixels(getTopRight()), 
				DeviceUtil.dpToPixels(getTopRight()),
				DeviceUtil.dpToPixels(getBottomRight()), 
				DeviceUtil.dpToPixels(getBottomRight()),
				DeviceUtil.dpToPixels(getBottomLeft()),
				DeviceUtil.dpToPixels(getBottomLeft()),
			};
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public float getTopLeft() {
		return topLeft;
	}

	public float getTopRight() {
		return topRight;
	}

	public void setCorners(float tl, float tr, float br, float bl) {
		this.topLeft = tl;
		this.topRight = tr;
		this.bottomRight = br;
		this.bottomLeft = bl;
	}

	@Override
	public CornerRadii clone() {
		CornerRadii copy = new CornerRadii();
		copy.copyFrom(this);
		return copy;
	}

	public float getBottomLeft() {
		return this.bottomLeft;
	}

	/**
	 * Copies the stroke width as well as the radii; setCorners alone would leave the old width in
	 * place.
	 */
	public void copyFrom(CornerRadii other) {
		setCorners(other.getTopLeft(), other.getTopRight(),
				other.getBottomRight(), other.getBottomLeft());
		setStrokeWidth(other.getStrokeWidth());
	}

}
