/*
 * Holds the cutout drawn around a coachmark target: its shape, radius, offset and the paint for
 * its outline. Only the constructor that takes a shape alone picks a default radius, and only for
 * circles.
 */
package com.gardaria.android.coachmarks.model;

import android.graphics.Paint;
import android.graphics.PointF;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.coachmarks.CoachmarkConfig;
import com.gardaria.android.util.DeviceUtil;

/**
 * The Mask
 * 
 */
public class Mask {
	private PointF offset = new PointF();
	private int radius;
	private Shape shape;
	/**
	 * An anonymous Paint subclass sets itself up in an initializer, so each Mask reads its colour
	 * from the application resources when it is created and needs LooxApplication.getInstance() to
	 * return the running application.
	 */
	private Paint strokePaint = new Paint() {
		{
			setColor(LooxApplication.getInstance().getResources()
					.getColor(R.color.loox_blue));
			setStrokeWidth(DeviceUtil.pxToDp(0.5f));
			setAntiAlias(true);
		}
	};

	/**
	 * Constructor
	 * 
	 * @param shape the {@link Mask#getShape()}
	 * @param radius the {@link Mask#getRadius()}
	 */
	public Mask(Shape shape, int radius) {
		this.shape = shape;
		this.radius = radius;
	}

	/**
	 * Constructor
	 * 
	 * @param shape
	 *            the {@link Mask#getShape()}
	 */
	public Mask(Shape shape) {
		this.shape = shape;

		// A SQUARE mask made here keeps radius 0, the int default, until setRadius is called.
		if (shape == Shape.CIRCLE) {
			this.radius = CoachmarkConfig.MARGIN_LARGE;
		}
	}

	public PointF getOffset() {
		return offset;
	}

	public int getRadius() {
		return radius;
	}

	/**
	 * @return the shape of this mask
	 */
	public Shape getShape() {
		return shape;
	}

	public Paint getStrokePaint() {
		return strokePaint;
	}

	public void setOffset(PointF offset) {
		this.offset = offset;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setShape(Shape shape) {
		this.shape = shape;
	}

	public void setStrokePaint(Paint strokePaint) {
		this.strokePaint = strokePaint;
	}

	/**
	 * The Shape
	 */
	public static enum Shape {
		CIRCLE, SQUARE;
	}

}
