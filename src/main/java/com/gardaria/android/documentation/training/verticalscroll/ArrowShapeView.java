/*
 * Draws a filled box with a V-shaped notch cut from it. The two-argument constructor reads the
 * notch direction and fill color from XML attributes, and the outline is built once from the
 * view's size on the first draw.
 */
package com.gardaria.android.documentation.training.verticalscroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.gardaria.android.AttrStyleables;
import com.gardaria.android.R;

public class ArrowShapeView extends View {
	private String direction;
	private int fillColor;

	private Paint paint;
	private Path path;

	public ArrowShapeView(Context context) {
		super(context);
	}

	public String getDirection() {
		return direction;
	}

	public int getFillColor() {
		return fillColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The path is cached, so size changes after the first draw don't reshape it. For "down"
		// with width 100 and height 20, the fill lies below the lines (0,0)-(50,20)-(100,0) and
		// reaches y 21, one pixel past the bottom, leaving a downward V empty at the top. Any
		// other value leaves an upward V empty from the bottom corners to the top middle.
		if (this.path == null) {
			int contentWidth = this.getWidth();
			int contentHeight = this.getHeight();

			path = new Path();

			if (this.direction.equals("down")) {
				path.moveTo(0, 0);
				path.lineTo(contentWidth / 2, contentHeight);
				path.lineTo(contentWidth, 0);
				path.lineTo(contentWidth, contentHeight + 1);
				path.lineTo(0, contentHeight + 1);
				path.lineTo(0, 0);
			} else {
				path.moveTo(0, 0);
				path.lineTo(contentWidth, 0);
				path.lineTo(contentWidth, contentHeight);
				path.lineTo(contentWidth / 2, 0);
				path.lineTo(0, contentHeight);
				path.lineTo(0, 0);
			}

			path.close();
		}

		canvas.drawPath(path, paint);
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	public ArrowShapeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ArrowShapeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attribute index 0 is the direction string and index 1 the fill color, which defaults to
		// the loox_grey resource. recycle releases the TypedArray once both are read.
		TypedArray a = context.obtainStyledAttributes(attrs,
				AttrStyleables.ArrowShapeView);
		CharSequence dirValue = a
				.getString(0);
		if (dirValue != null) {
			direction = dirValue.toString();
		}
		fillColor = a.getColor(1, getResources().getColor(R.color.loox_grey));
		a.recycle();

		// The paint takes the color read here; setFillColor changes only the field.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(fillColor);
	}
}
