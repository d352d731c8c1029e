package com.gardaria.android.coachmarks.model;

import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A Coachmark consists of an image and a text. It can optionally have a
 * {@link Mask} and a {@link Line.Mode} for the line connecting them.
 * 
 */
public class Coachmark {

	/**
	 * Extra horizontal margin, in pixels; 0 leaves the layout margin unchanged.
	 */
	private int extraMarginX = 0;
	private BitmapDrawable imageDrawable;
	/**
	 * Point inside the image, in image pixels, that is placed on the anchor. Replaced whenever an
	 * image is set.
	 */
	private PointF imagePivot = new PointF();
	private Line.Mode lineMode = Line.Mode.HORIZONTAL_FIRST;
	private Mask mask = null;
	private String text;
	private boolean textAbove;
	private PointF textOffset = new PointF();

	public int getExtraMarginX() {
		return extraMarginX;
	}

	public BitmapDrawable getImage() {
		return imageDrawable;
	}

	public PointF getImagePivot() {
		return imagePivot;
	}

	public Line.Mode getLineMode() {
		return lineMode;
	}

	public Mask getMask() {
		return mask;
	}

	public String getText() {
		return text;
	}

	public PointF getTextOffset() {
		return textOffset;
	}

	public boolean isTextAbove() {
		return textAbove;
	}

	public void setExtraMarginX(int extraMarginX) {
		this.extraMarginX = extraMarginX;
	}

	public void setImage(Drawable image) {
		// Only BitmapDrawable is accepted. Any other Drawable fails here with ClassCastException.
		setImage((BitmapDrawable) image, true);
	}

	public void setImagePivot(PointF imagePivot) {
		this.imagePivot = imagePivot;
	}

	public void setLineMode(Line.Mode lineMode) {
		this.lineMode = lineMode;
	}

	public void setMask(Mask mask) {
		this.mask = mask;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextAbove(boolean textAbove) {
		this.textAbove = textAbove;
	}

	public void setTextOffset(PointF textOffset) {
		this.textOffset = textOffset;
	}

	/**
	 * Modes for computing the image pivot automatically.
	 */
	public static enum AutoPivotMode {
		CENTER;
	}

	/**
	 * Sets the image
	 * 
	 * @param image
	 *            The {@link BitmapDrawable} to be used.
	 */
	public void setImage(BitmapDrawable image) {
		setImage(image, true);
	}

	/**
	 * The image pivot
	 * 
	 * @param pivotMode
	 *            the pivot mode
	 */
	public void setImagePivot(AutoPivotMode pivotMode) {

		// With no image set, the current pivot is kept. So setImage(null, true) leaves the
		// previous pivot in place.
		if (imageDrawable != null) {
			switch (pivotMode) {
			case CENTER:
				// The pivot is truncated to whole pixels. For example, a 101x50 image gives a
				// pivot of (50, 25).
				int imagePivotX = (int) (0.5 * imageDrawable
						.getIntrinsicWidth());
				int imagePivotY = (int) (0.5 * imageDrawable
						.getIntrinsicHeight());
				setImagePivot(new PointF(imagePivotX, imagePivotY));
				break;
			}
		}
	}

	/**
	 * Sets the image with the specified options
	 * 
	 * @param image
	 *            The {@link BitmapDrawable} to be used.
	 * @param autoPivot
	 *            if true the pivot is set to the image center, otherwise to (0, 0).
	 */
	public void setImage(BitmapDrawable image, boolean autoPivot) {
		// The image is stored before the pivot is computed, because the CENTER pivot reads this
		// field.
		imageDrawable = image;
		if (autoPivot) {
			setImagePivot(AutoPivotMode.CENTER);
		} else {
			setImagePivot(new PointF(0, 0));
		}
	}

}
